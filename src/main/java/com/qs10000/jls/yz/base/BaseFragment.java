/*
 * Base fragment that subclasses extend by returning a layout id from inflateView and wiring views
 * in initView, which onCreateView calls on the freshly inflated root. onAttach stores the Context
 * in mContext before onCreateView uses it to fill params with userId and token, each read from
 * SPUtils and passed through RSAUtils.encryptData; onResume puts both again. The root is kept in a
 * private field that showTitle and the initTitle overloads search. initErrorAndLoading must run
 * before the overlay show and hide methods, which use the views it finds. Helpers for navigation,
 * one loading dialog and permission callbacks share mContext and the host activity.
 */
package com.qs10000.jls.yz.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.model.HttpParams;
import com.orhanobut.logger.Logger;
import com.qs10000.jls.yz.Interface.HometitleChangeListener;
import com.qs10000.jls.yz.Interface.OnPermissionSucListener;
import com.qs10000.jls.yz.Interface.SearchListener;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.utils.RSAUtils;
import com.qs10000.jls.yz.utils.SPUtils;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;


public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    protected ImageButton ib_back;
    protected TextView tv_base_title;
    protected TextView tv_base_title_right;
    protected Dialog dialog;
    /**
     * Root returned by onCreateView; showTitle and initTitle look views up in it, so calling them
     * before onCreateView throws NullPointerException.
     */
    private View view;
    private static final String STATE_SAVE_IS_HIDDEN = "fraState";
    protected String SOURCE = "ANDROID";
    /**
     * Created in onCreateView, so it is null before the first view is built; onResume relies on
     * that and puts its userId and token entries again.
     */
    protected HttpParams params;
    private TextView tv_error;
    private LinearLayout ll_error;
    private RelativeLayout rl_no_data;
    protected String TOKEN;

    protected abstract int inflateView();

    protected abstract void initView(View view);

    public SearchListener searchListener;
    public HometitleChangeListener titleChangeListener;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    protected Context mContext;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A fresh HttpParams is made on each view creation, so entries put on an earlier instance
        // are gone once the view is rebuilt.
        params = new HttpParams();
        params.put("userId", RSAUtils.encryptData(SPUtils.getUserID(mContext)));
        params.put("token", RSAUtils.encryptData(SPUtils.getToken(mContext)));
        // The container only supplies layout parameters; the fragment framework adds the returned
        // view itself, so attaching here would add it twice.
        view = inflater.inflate(inflateView(), container, false);
        initView(view);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }


    public void setTitleChangeListener(HometitleChangeListener titleChangeListener) {
        this.titleChangeListener = titleChangeListener;
    }


    @Override
    public void onClick(View view) {

    }


    protected void readyGo(Class<?> clz) {
        startActivity(new Intent(getActivity(), clz));
    }

    /**
     * A null bundle starts the activity with no extras instead of failing.
     */
    protected void readyGo(Class<?> clz, Bundle bundle) {
        Intent intent = new Intent(getActivity(), clz);
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * Starting through the fragment sends the result, tagged with code, to this fragment's
     * onActivityResult.
     */
    protected void readyGoForResult(Class<?> clz, int code) {
        startActivityForResult(new Intent(getActivity(), clz), code);
    }

    protected void readyGoForResult(Class<?> clz, int code, Bundle bundle) {
        Intent intent = new Intent(getActivity(), clz);
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, code);
    }

    /**
     * Replaces whatever fragment sits in container layoutId and records the change on the back
     * stack, so Back restores the previous fragment; commit applies it asynchronously.
     */
    protected void skip2Fragment(int layoutId, Fragment fragment) {
        getFragmentManager().beginTransaction().replace(layoutId, fragment).addToBackStack(null).commit();
    }

    protected void skip2FragmentWithoutBS(int layoutId, Fragment fragment) {
        getFragmentManager().beginTransaction().replace(layoutId, fragment).commit();
    }

    /**
     * permissionListener calls sucListener on success without a null check, so it must be set
     * before a permission request is made.
     */
    protected void setPermissionListener(OnPermissionSucListener sucListener) {
        this.sucListener = sucListener;
    }

    public OnPermissionSucListener sucListener;

    private static final int REQUEST_CODE_SETTING = 300;

    /**
     * Each call dismisses the dialog still showing, then builds a new Dialog into the field, the
     * one hideDialog dismisses.
     */
    public void showDialog() {
        hideDialog();
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 0xffffff has a zero alpha byte (0x00FFFFFF), so the window background is fully
        // transparent and only the loading layout shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xffffff));
        // Touches outside do not close the dialog; setCancelable is left alone, so the back key
        // can still cancel it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(mContext, R.layout.loading, null);
        TextView tv = view.findViewById(R.id.textView5);
        tv.setText("正在加载...");

        dialog.setContentView(view);

        dialog.show();
    }

    public void showDialog(String message) {
        hideDialog();
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xffffff));
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(mContext, R.layout.loading, null);
        TextView tv = view.findViewById(R.id.textView5);
        tv.setText(message);

        dialog.setContentView(view);

        dialog.show();
    }


    /**
     * Before the first showDialog, dialog is null and dismiss throws NullPointerException, which
     * the empty catch absorbs, so showDialog can call this whether or not a dialog exists.
     */
    public void hideDialog() {
        try {
            dialog.dismiss();
        } catch (Exception e) {
        }
    }


    protected void showTitle(boolean visibility) {
        RelativeLayout rl = view.findViewById(R.id.rl_guide_title);
        if (visibility)
            rl.setVisibility(View.VISIBLE);
        else
            rl.setVisibility(View.GONE);
    }

    /**
     * permissionListener handles this code and REQUEST_CODE_PERMISSION_MULTI the same way; any
     * other code gets no success call and no toast.
     */
    protected static final int REQUEST_CODE_PERMISSION_SINGLE = 100;
    private static final int REQUEST_CODE_PERMISSION_MULTI = 101;

    /**
     * Back goes through the host activity's onBackPressed; the right-hand text gets listener only
     * when rightTitle is non-empty.
     */
    protected void initTitle(String title, String rightTitle, View.OnClickListener listener) {

        ib_back = view.findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        tv_base_title = view.findViewById(R.id.tv_base_title);
        tv_base_title.setText(title);
        tv_base_title_right = view.findViewById(R.id.tv_base_title_right);
        // TextUtils.isEmpty treats null and an empty string alike, so either one hides the right
        // title and leaves listener unattached.
        if (TextUtils.isEmpty(rightTitle)) {
            tv_base_title_right.setVisibility(View.GONE);
        } else {
            tv_base_title_right.setVisibility(View.VISIBLE);
            tv_base_title_right.setText(rightTitle);
            tv_base_title_right.setOnClickListener(listener);
        }
    }

    protected void initTitle(String title) {
        initTitle(title, "", null);
    }

    /**
     * Back clicks go to backListener instead of onBackPressed; a null backListener leaves the back
     * button with no click handler.
     */
    protected void initTitle(String title, String rightTitle, View.OnClickListener listener, View.OnClickListener backListener) {
        ib_back = view.findViewById(R.id.ib_back);
        ib_back.setOnClickListener(backListener);
        tv_base_title = view.findViewById(R.id.tv_base_title);
        tv_base_title.setText(title);
        tv_base_title_right = view.findViewById(R.id.tv_base_title_right);
        if (TextUtils.isEmpty(rightTitle)) {
            tv_base_title_right.setVisibility(View.GONE);
        } else {
            tv_base_title_right.setVisibility(View.VISIBLE);
            tv_base_title_right.setText(rightTitle);
            tv_base_title_right.setOnClickListener(listener);
        }
    }


    /**
     * Looks the overlay views up in the given view, which need not be the root; showError,
     * showNoData, showLoading and hideErrorAndLoading dereference these fields, so this must run
     * first.
     */
    protected void initErrorAndLoading(View view, OnErrorListener listener) {
        ll_error = view.findViewById(R.id.ll_error);
        rl_no_data = view.findViewById(R.id.rl_no_data);
        tv_error = view.findViewById(R.id.tv_error);
        // A tap swaps the error text for ll_error and calls listener one second later, e.g. a tap
        // at t = 0 runs listener.onClick() at about t = 1000 ms.
        tv_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_error.setVisibility(View.GONE);
                ll_error.setVisibility(View.VISIBLE);
                // Handler() binds to the looper of the thread handling the click, the main thread,
                // so listener runs on the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onClick();
                    }
                }, 1000);
            }
        });
    }

    protected void showError() {
        rl_no_data.setVisibility(View.VISIBLE);
        tv_error.setVisibility(View.VISIBLE);
        tv_error.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(mContext, R.drawable.nonetwork), null, null);
        tv_error.setText("网络不好，点击重新加载");
        ll_error.setVisibility(View.GONE);
    }

    protected void showNoData(@DrawableRes int imgRes, String noTest) {
        rl_no_data.setVisibility(View.VISIBLE);
        tv_error.setVisibility(View.VISIBLE);
        tv_error.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(mContext, imgRes), null, null);
        tv_error.setText(noTest);
        ll_error.setVisibility(View.GONE);
    }

    protected void showNoData() {
        showNoData(R.mipmap.ic_launcher_round, "暂无数据");
    }

    /**
     * The container is visible with ll_error shown and the message hidden, the same state a retry
     * tap produces.
     */
    protected void showLoading() {
        rl_no_data.setVisibility(View.VISIBLE);
        tv_error.setVisibility(View.GONE);
        ll_error.setVisibility(View.VISIBLE);
    }

    protected void hideErrorAndLoading() {
        rl_no_data.setVisibility(View.GONE);
        tv_error.setVisibility(View.GONE);
        ll_error.setVisibility(View.GONE);
    }

    public interface OnErrorListener {
        void onClick();
    }

    protected void initVerti(boolean isnot) {

    }

    /**
     * Page tracking uses the fixed name fraScreen for every subclass, paired with onPageEnd in
     * onPause; userId and token are read from SPUtils again so values stored while paused reach
     * params.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("fraScreen");
        params.put("userId", RSAUtils.encryptData(SPUtils.getUserID(mContext)));
        params.put("token", RSAUtils.encryptData(SPUtils.getToken(mContext)));
        Logger.i("token", SPUtils.getUserID(mContext));
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("fraScreen");
    }

    /**
     * Registers this fragment as the click listener of each given view, routing taps to onClick,
     * which does nothing unless a subclass overrides it; a null element throws
     * NullPointerException.
     */
    public void setOnclick(View... views) {
        for (View view : views) {
            view.setOnClickListener(this);
        }
    }

    public PermissionListener permissionListener = new PermissionListener() {

        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
            switch (requestCode) {
                case REQUEST_CODE_PERMISSION_SINGLE:
                    sucListener.suc();
                    break;
                case REQUEST_CODE_PERMISSION_MULTI:
                    sucListener.suc();
                    break;
            }
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {

            switch (requestCode) {
                case REQUEST_CODE_PERMISSION_SINGLE:
                    Toast.makeText(mContext, R.string.failure, Toast.LENGTH_SHORT).show();
                    break;
                case REQUEST_CODE_PERMISSION_MULTI:
                    Toast.makeText(mContext, R.string.failure, Toast.LENGTH_SHORT).show();

                    break;
            }

            // Runs for any request code: if a denied permission is marked as always denied, the
            // system will not prompt again, so the settings dialog opens with
            // REQUEST_CODE_SETTING.
            if (AndPermission.hasAlwaysDeniedPermission(mContext, deniedPermissions)) {

                AndPermission.defaultSettingDialog(getActivity(), REQUEST_CODE_SETTING)
                        .setTitle("权限申请失败")
                        .setMessage("我们需要的一些权限被您拒绝或者系统发生错误申请失败，请您到设置页面手动授权，否则功能无法正常使用！")
                        .setPositiveButton("好，去设置")
                        .show();

            }
        }
    };


}
