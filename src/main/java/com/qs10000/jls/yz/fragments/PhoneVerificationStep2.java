/*
 * Second step of changing the bound phone number. The user types a new number, requests an SMS
 * code for it, then submits the number and code as step "2" to the change-phone endpoint. Both
 * requests are blocked locally unless MatchUtils.isMobileNO accepts the number, and submit also
 * needs a code of at least six characters. On status 1 the host activity finishes, the new number
 * is saved through SPUtils, and it is set as the JPush alias.
 */
package com.qs10000.jls.yz.fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.base.BaseBean;
import com.qs10000.jls.yz.base.BaseFragment;
import com.qs10000.jls.yz.config.UrlConstant;
import com.qs10000.jls.yz.netframe.DialogCallback;
import com.qs10000.jls.yz.netframe.JsonCallBack;
import com.qs10000.jls.yz.netframe.NetExceptionToast;
import com.qs10000.jls.yz.utils.MatchUtils;
import com.qs10000.jls.yz.utils.RSAUtils;
import com.qs10000.jls.yz.utils.SPUtils;
import com.qs10000.jls.yz.utils.TimeCountUtil;
import com.qs10000.jls.yz.utils.ToastUtils;

public class PhoneVerificationStep2 extends BaseFragment {

    private EditText et_phone_step_2;
    private EditText et_verification_step_2;
    private TimeCountUtil timeCountUtil;

    @Override
    protected void initView(View view) {
        initTitle("填写验证码");

        et_phone_step_2 = view.findViewById(R.id.et_phone_step_2);
        et_verification_step_2 = view.findViewById(R.id.et_verification_step_2);
        TextView tv_verification = view.findViewById(R.id.tv_verification_step_2);
        Button bt_save = view.findViewById(R.id.bt_verification_step_2);
        setOnclick(tv_verification, bt_save);
        // Same timer setup as step one: 60000 and 1000 with the resend view, cancelled in
        // onDestroyView.
        timeCountUtil=new TimeCountUtil(60000,1000,tv_verification);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_verification_step_2:
                // The code goes to whatever number is typed, so the number is checked before
                // requesting. Submit checks it again because the field can be edited after a code
                // was sent.
                if (!MatchUtils.isMobileNO(et_phone_step_2.getText().toString().trim())) {
                    ToastUtils.showToast(mContext, "手机号码格式不正确");
                    return;
                }
                getVerification();
                break;
            case R.id.bt_verification_step_2:
                if (!MatchUtils.isMobileNO(et_phone_step_2.getText().toString().trim())) {
                    ToastUtils.showToast(mContext, "手机号码格式不正确");
                    return;
                }
                // Same six-character minimum as step one, applied after trimming.
                if (et_verification_step_2.getText().toString().trim().length() < 6) {
                    ToastUtils.showToast(mContext, "验证码格式不正确");
                    return;
                }
                changePhone();
                break;
        }
    }

    private void saveAndNext() {
        // Finishing the activity ends the whole flow, step one included.
        getActivity().finish();
    }

    private void getVerification() {
        timeCountUtil.start();
        // Same request as step one, except the phone comes from the field being typed, not from
        // the activity.
        OkGo.<BaseBean>post(UrlConstant.SMS_VERIFICATION)
                .params("phone", RSAUtils.encryptData(et_phone_step_2.getText().toString().trim()))
                .params("type", RSAUtils.encryptData("1"))
                .params("size", RSAUtils.encryptData("6"))
                .params("smsCode", RSAUtils.encryptData("SMS_105030002"))
                .execute(new JsonCallBack<BaseBean>(BaseBean.class) {
                    @Override
                    public void onSuccess(Response<BaseBean> response) {
                        BaseBean bean = response.body();
                        if (bean != null && bean.status == 1) {
                            ToastUtils.showToast(mContext, "验证码发送成功");
                        }
                    }

                    @Override
                    public void onError(Response<BaseBean> response) {
                        ToastUtils.showToast(mContext, "验证码发送失败");
                    }
                });
    }

    private void changePhone() {
        OkGo.<BaseBean>post(UrlConstant.CHANGE_PHONE).params(params)
                .params("step", "2")
                .params("smsCode", RSAUtils.encryptData(et_verification_step_2.getText().toString().trim()))
                .params("newPhone", RSAUtils.encryptData(et_phone_step_2.getText().toString().trim()))
                .execute(new DialogCallback<BaseBean>(BaseBean.class,getActivity()) {

                    @Override
                    public void onSuccess(Response<BaseBean> response) {
                        BaseBean bean = response.body();
                        // Any non-null body has its server msg shown, whether or not the status is
                        // 1.
                        if (bean != null) {
                            ToastUtils.showToast(mContext, bean.msg);
                            if (bean.status == 1){
                                // finish() does not stop this callback, so the lines after it
                                // still run and read the number from the field.
                                saveAndNext();
                                SPUtils.setPhone(et_phone_step_2.getText().toString().trim(), mContext);
                                // The 1 is the sequence number JPush passes back with its result.
                                // The alias is the new number, so alias-targeted pushes follow the
                                // change.
                                JPushInterface.setAlias(mContext, 1, et_phone_step_2.getText().toString().trim());
                            }
                        }
                    }

                    @Override
                    public void onError(Response<BaseBean> response) {
                        // Errors without a body message toast the kind of failure.
                        if(response.body()!=null&&!TextUtils.isEmpty(response.body().msg)) {
                            NetExceptionToast.netExceptionToast(response.getException(), mContext, response.body().msg);
                        } else {
                            NetExceptionToast.netExceptionToast(response.getException(), mContext);
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the timer so it is not left running for a destroyed view. initView makes a new one
        // if the view is rebuilt.
        timeCountUtil.cancel();
    }

    @Override
    protected int inflateView() {
        return R.layout.fragment_verification_step_2;
    }
}
