/*
 * Shows the outcome of the user's identity audit and sends them to the next step. getStatus posts
 * the RSA-encrypted user id and token to the status endpoint, and on a status-1 reply setImg acts
 * on auditState. Depending on that value it shows a pending or rejected screen, swaps in
 * ExaminationSuccessFragment, or launches AuthenticationActivity. The rejection reason is kept for
 * the re-submit button, which opens InfoAuthenticationActivity with request 200. onActivityResult
 * and both back paths use the isChange flag to decide whether the host activity finishes with
 * RESULT_OK.
 */
package com.qs10000.jls.yz.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.activities.AuthenticationActivity;
import com.qs10000.jls.yz.activities.CustomerServiceActivity;
import com.qs10000.jls.yz.activities.ExaminationResultActivity;
import com.qs10000.jls.yz.activities.InfoAuthenticationActivity;
import com.qs10000.jls.yz.base.BaseFragment;
import com.qs10000.jls.yz.bean.AuthenticationInfoBean;
import com.qs10000.jls.yz.config.GlideApp;
import com.qs10000.jls.yz.config.UrlConstant;
import com.qs10000.jls.yz.netframe.JsonCallBack;
import com.qs10000.jls.yz.netframe.NetExceptionToast;
import com.qs10000.jls.yz.utils.RSAUtils;
import com.qs10000.jls.yz.utils.SPUtils;

public class ExaminationResultFragment extends BaseFragment {
    private ImageView iv_info_authentication;
    private TextView tv_info_authentication, tv_result_contact;
    private Button bt_info_ensure;
    /**
     * Stays empty when the reply has no responseContent, so the re-submit intent then carries an
     * empty "reason" extra.
     */
    private String reason="";
    private String auditState = "";
    /**
     * Set to true only after a re-submission reports isAuthenticate; both the title back button
     * and the back key read it to return RESULT_OK to the caller.
     */
    private boolean isChange = false;
    @Override
    protected int inflateView() {
        return R.layout.fragment_examination_result;
    }
    @Override
    protected void initView(View view) {
        initTitle("审核结果");
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isChange) {
                    getActivity().setResult(Activity.RESULT_OK);
                }
                getActivity().finish();
            }
        });
        // The retry action on the error view repeats the same status request.
        initErrorAndLoading(view, new OnErrorListener() {
            @Override
            public void onClick() {
                getStatus();
            }
        });
        iv_info_authentication = view.findViewById(R.id.iv_info_authentication);
        tv_info_authentication = view.findViewById(R.id.tv_info_authentication);
        tv_result_contact = view.findViewById(R.id.tv_result_contact);
        bt_info_ensure = view.findViewById(R.id.bt_info_ensure);
        setOnclick(tv_result_contact, bt_info_ensure);
        // Runs once per created view, so each new view fetches a fresh status.
        getStatus();
    }

    private void getStatus() {
        showLoading();
        Logger.i(SPUtils.getUserID(mContext));
        // The user id and token are RSA-encrypted separately, and tag(this) groups the request
        // under this fragment.
        OkGo.<AuthenticationInfoBean>post(UrlConstant.AUTHENTICATION_STATUS)
                .params("userId", RSAUtils.encryptData(SPUtils.getUserID(mContext)))
                .params("token",RSAUtils.encryptData(SPUtils.getToken(mContext)))
                .tag(this)
                .execute(new JsonCallBack<AuthenticationInfoBean>(AuthenticationInfoBean.class) {
            @Override
            public void onSuccess(Response<AuthenticationInfoBean> response) {
                hideErrorAndLoading();
                AuthenticationInfoBean bean = response.body();
                if(bean != null ){
                    // Called before the data and status checks, so a token message can appear even
                    // when data is null.
                    NetExceptionToast.TokenExceptionToast(bean, mContext);
                    if(bean.data != null){
                        // Only replies with status 1 change the screen; any other reply just hides
                        // the loading view.
                        if(bean.status == 1){
                            // An empty auditState skips setImg and leaves the layout's default
                            // content in place.
                            if(!TextUtils.isEmpty(bean.data.auditState)) {
                                auditState = bean.data.auditState;
                                setImg(auditState);
                            }
                            if(!TextUtils.isEmpty(bean.data.responseContent)) {
                                reason = bean.data.responseContent;
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Response<AuthenticationInfoBean> response) {
                showError();
            }
        });
    }
    private void setImg(String auditState) {
        // Values other than "0" to "3" match no case and leave the view unchanged.
        switch (auditState) {
            case "0":
                GlideApp.with(mContext).load(R.drawable.review).into(iv_info_authentication);
                tv_info_authentication.setText("您的信息正在审核");
                bt_info_ensure.setVisibility(View.GONE);
                break;
            case "1":
                // The new fragment is stored on the host activity's esf field and then replaces
                // this one in fl_examination.
                ExaminationSuccessFragment esf=new ExaminationSuccessFragment();
                ((ExaminationResultActivity) getActivity()).esf = esf;
                skip2FragmentWithoutBS(R.id.fl_examination,esf);
                break;
            case "2":
                GlideApp.with(mContext).load(R.drawable.nopass).into(iv_info_authentication);
                tv_info_authentication.setText("您的审核未通过");
                tv_result_contact.setVisibility(View.VISIBLE);
                bt_info_ensure.setVisibility(View.VISIBLE);
                bt_info_ensure.setText("重新审核");
                break;
            case "3":
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                intent.setClass(mContext, AuthenticationActivity.class);
                bundle.putString("status_auth", "exam");
                intent.putExtras(bundle);
                // The activity can be null when the reply arrives after the fragment is detached,
                // so the launch is skipped.
                if (getActivity() != null) {
                    getActivity().startActivityForResult(intent, 300);
                    getActivity().overridePendingTransition(0, 0);
                }
                break;
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_result_contact:
                readyGo(CustomerServiceActivity.class);
                break;
            case R.id.bt_info_ensure:
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                // The button only does something for state "2", the only branch that makes it
                // visible.
                if("2".equals(auditState)) {
                    intent.setClass(mContext, InfoAuthenticationActivity.class);
                    bundle.putString("reason", reason);
                    intent.putExtras(bundle);
                    getActivity().startActivityForResult(intent, 200);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 200 refreshes the status only when the returned intent reports isAuthenticate,
        // and it also marks the screen as changed.
        if(resultCode == Activity.RESULT_OK && requestCode == 200){
            boolean isAuthenticate = data.getBooleanExtra("isAuthenticate",false);
            if (isAuthenticate) {
                getStatus();
                isChange = true;
            }
        }
        // For request 300, OK passes RESULT_OK up and finishes, CANCELED finishes without a
        // result, and any other code is ignored.
        if(requestCode==300){
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Logger.i("RESULT_CANCELED");
                getActivity().finish();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused to receive key events; reacting only on
        // ACTION_UP handles each back press once.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view,int keyCode,KeyEvent event){
                if(event.getAction()==KeyEvent.ACTION_UP&&keyCode==KeyEvent.KEYCODE_BACK){
                    if (isChange) {
                        getActivity().setResult(Activity.RESULT_OK);
                    }
                    getActivity().finish();
                    return true;
                }
                return false;
            }
        });
    }
}
