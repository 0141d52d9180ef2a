/*
 * Shared base for the app's activities. onCreate builds the params map that requests send, with
 * userId and token read from SPUtils and encrypted by RSAUtils, and onResume overwrites those two
 * entries. Subclasses send taps through setOnclick to their own onClick and move between screens
 * with the readyGo helpers. They set up the title bar with initTitle and the error/loading panel
 * with initErrorAndLoading before calling the panel's show and hide methods. Permission results
 * come back through permissionListener, which calls the sucListener a screen registered.
 */
package com.qs10000.jls.yz.base;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.model.HttpParams;
import com.qs10000.jls.yz.BuildConfig;
import com.qs10000.jls.yz.Interface.OnPermissionSucListener;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.utils.RSAUtils;
import com.qs10000.jls.yz.utils.SPUtils;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

/**
 * Base for the app's activities, the twin of BaseFragment: per-user request params, navigation,
 * title bar, error/no-data panel and permission-callback helpers.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    protected Context mContext;
    /**
     * Created in onCreate, so subclasses can use it only after super.onCreate; requests add it
     * whole with .params(params).
     */
    protected HttpParams params;
    protected String VERSION = BuildConfig.VERSION_NAME;
    protected String SOURCE = "ANDROID";
    protected ImageButton ib_back;
    protected TextView tv_base_title;
    protected TextView tv_base_title_right;
    private TextView tv_error;
    private LinearLayout ll_error;
    private RelativeLayout rl_no_data;
    /**
     * Set through setPermissionListener. While it is null, a grant is not acted on.
     */
    public OnPermissionSucListener sucListener;

    /**
     * 300 is used for the settings dialog after a permanent denial, 100 and 101 are the codes
     * permissionListener acts on, and 102 is used for location.
     */
    private static final int REQUEST_CODE_SETTING = 300;
    protected static final int REQUEST_CODE_PERMISSION_SINGLE = 100;
    private static final int REQUEST_CODE_PERMISSION_MULTI = 101;
    private static final int REQUEST_CODE_LOCATION = 102;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored so anonymous callbacks and subclasses have a Context without writing
        // BaseActivity.this.
        mContext = this;
        params = new HttpParams();
        params.put("userId", RSAUtils.encryptData(SPUtils.getUserID(mContext)));
        params.put("token", RSAUtils.encryptData(SPUtils.getToken(mContext)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so every activity is counted
        // under one page in the analytics.
        MobclickAgent.onPageStart("actScreen");
        // Read again on every resume, so a login or logout made on another screen is used.
        params.put("userId", RSAUtils.encryptData(SPUtils.getUserID(mContext)));
        params.put("token", RSAUtils.encryptData(SPUtils.getToken(mContext)));
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("actScreen");
    }

    /**
     * Empty by default. Subclasses override it and call super, as GoodCodeActivity does.
     */
    @Override
    public void onClick(View v) {

    }

    public void setOnclick(View... views) {
        for (View view : views) {
            // Every view goes to this activity's single onClick, which must tell them apart by id.
            view.setOnClickListener(this);
        }
    }

    protected void readyGo(Class<?> clz) {
        startActivity(new Intent(this, clz));
    }

    protected void readyGo(Class<?> clz, Bundle bundle) {
        Intent intent = new Intent(this, clz);
        // A null bundle starts the screen with no extras.
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    protected void readyGoThenKill(Class<?> clz) {
        readyGo(clz);
        // Finished right after startActivity, so back from the new screen skips this one.
        finish();
    }

    protected void readyGoForResult(Class<?> clz, int code) {
        startActivityForResult(new Intent(this, clz), code);
    }

    protected void readyGoForResult(Class<?> clz, int code, Bundle bundle) {
        Intent intent = new Intent(this, clz);
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, code);
    }

    /**
     * Replaces the fragment in the container and adds the change to the back stack.
     */
    protected void skip2Fragment(int layoutId, Fragment fragment) {
        // Back then pops the transaction and shows the fragment it replaced.
        getSupportFragmentManager().beginTransaction().replace(layoutId, fragment).addToBackStack(null).commit();
    }

    protected void skip2FragmentWithoutBS(int layoutId, Fragment fragment) {
        // With no back-stack entry, back leaves the activity instead of restoring the replaced
        // fragment.
        getSupportFragmentManager().beginTransaction().replace(layoutId, fragment).commit();
    }

    /**
     * The layout must include include_title. An empty rightTitle hides the right label.
     */
    protected void initTitle(String title, String rightTitle, View.OnClickListener listener) {
        // The base initTitle hides the right label first, so the label shows again only when
        // rightTitle has text.
        initTitle(title);
        if (!TextUtils.isEmpty(rightTitle)) {
            tv_base_title_right.setVisibility(View.VISIBLE);
            tv_base_title_right.setText(rightTitle);
            tv_base_title_right.setOnClickListener(listener);
        }
    }

    /**
     * Variant with an icon in place of the right label.
     */
    protected void initTitle(String title, @DrawableRes int rightIcon, View.OnClickListener listener) {
        initTitle(title);
        // The icon goes on the label's right side, and no text is set.
        tv_base_title_right.setVisibility(View.VISIBLE);
        tv_base_title_right.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mContext, rightIcon), null);
        tv_base_title_right.setOnClickListener(listener);
    }

    /**
     * Looks up the title views on every call, so it must run after setContentView with a layout
     * containing ib_back, tv_base_title and tv_base_title_right.
     */
    protected void initTitle(String title) {
        ib_back = findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed, so a fragment back stack is popped before the
                // activity closes.
                onBackPressed();
            }
        });
        tv_base_title = findViewById(R.id.tv_base_title);
        tv_base_title.setText(title);
        tv_base_title_right = findViewById(R.id.tv_base_title_right);
        tv_base_title_right.setVisibility(View.GONE);
    }

    /**
     * Must run before the panel's show/hide methods. A null listener makes the error text inert.
     */
    protected void initErrorAndLoading(final OnErrorListener listener) {
        // The views are looked up even with a null listener, so the show and hide methods still
        // work in that case.
        ll_error = findViewById(R.id.ll_error);
        rl_no_data = findViewById(R.id.rl_no_data);
        tv_error = findViewById(R.id.tv_error);
        if (listener == null) {
            return;
        }
        tv_error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text gives way to the loading view, and the listener runs 1000 ms later on
                // the main thread, so the reload starts with the spinner already visible.
                tv_error.setVisibility(View.GONE);
                ll_error.setVisibility(View.VISIBLE);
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
        // The network-error look is the no-data panel with the nonetwork image and a tap-to-reload
        // text.
        showNoData(R.drawable.nonetwork, "网络不好，点击重新加载");
    }

    protected void showNoData(@DrawableRes int imgRes, String noTest) {
        // Container shown, message shown, loading hidden. Each show or hide method sets all three
        // views so no earlier state stays on screen.
        rl_no_data.setVisibility(View.VISIBLE);
        tv_error.setVisibility(View.VISIBLE);
        tv_error.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(mContext, imgRes), null, null);
        tv_error.setText(noTest);
        ll_error.setVisibility(View.GONE);
    }

    protected void showLoading() {
        // Same container, but with only the loading view showing.
        rl_no_data.setVisibility(View.VISIBLE);
        tv_error.setVisibility(View.GONE);
        ll_error.setVisibility(View.VISIBLE);
    }

    protected void hideErrorAndLoading() {
        // All three are hidden, so the content under the panel shows again.
        rl_no_data.setVisibility(View.GONE);
        tv_error.setVisibility(View.GONE);
        ll_error.setVisibility(View.GONE);
    }

    public interface OnErrorListener {
        void onClick();
    }

    protected void setPermissionListener(OnPermissionSucListener sucListener) {
        this.sucListener = sucListener;
    }

    /**
     * Asks for the location permissions the map fix needs, when they are not granted yet.
     */
    protected void getLocationPermission() {
        // Only fine location is checked. If it is missing, both fine and coarse are requested
        // under code 102.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_LOCATION);
        }
    }

    /**
     * Whether the app may use Bluetooth, which printing needs.
     */
    protected boolean isPermissionBluetooth() {
        // Both BLUETOOTH and BLUETOOTH_ADMIN must be granted for this to return true.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests 100 and 101 both run sucListener when the screen set one (the scanner only needs
     * the grant); a denial marked "never ask again" offers the settings dialog.
     */
    public PermissionListener permissionListener = new PermissionListener() {

        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
            // Other request codes, such as 102, are ignored here.
            if ((requestCode == REQUEST_CODE_PERMISSION_SINGLE || requestCode == REQUEST_CODE_PERMISSION_MULTI) && sucListener != null) {
                sucListener.suc();
            }
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
            // The failure toast shows on every denial, whether or not the dialog below follows.
            Toast.makeText(mContext, R.string.failure, Toast.LENGTH_SHORT).show();
            if (AndPermission.hasAlwaysDeniedPermission(mContext, deniedPermissions)) {
                // The dialog is tied to request code 300, which is kept apart from the permission
                // request codes.
                AndPermission.defaultSettingDialog(BaseActivity.this, REQUEST_CODE_SETTING)
                        .setTitle("权限申请失败")
                        .setMessage("我们需要的一些权限被您拒绝或者系统发生错误申请失败，请您到设置页面手动授权，否则功能无法正常使用！")
                        .setPositiveButton("好，去设置")
                        .show();
            }
        }
    };
}
