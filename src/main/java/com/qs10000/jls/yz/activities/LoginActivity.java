/*
 * Phone-and-code login screen. Tapping the get-code view starts a countdown of 60000 ms in 1000 ms
 * steps and posts a verification request. The login button checks the number with MatchUtils and
 * the trimmed code length before hiding the keyboard and calling login. Request errors are shown
 * through NetExceptionToast, and the countdown is cancelled in onDestroy.
 */
package com.qs10000.jls.yz.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.base.BaseActivity;
import com.qs10000.jls.yz.base.BaseBean;
import com.qs10000.jls.yz.netframe.JsonCallBack;
import com.qs10000.jls.yz.netframe.NetExceptionToast;
import com.qs10000.jls.yz.utils.MatchUtils;
import com.qs10000.jls.yz.utils.RSAUtils;
import com.qs10000.jls.yz.utils.TimeCountUtil;
import com.qs10000.jls.yz.utils.ToastUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_login_phone;
    private EditText et_login_code;
    private TimeCountUtil timeCountUtil;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_register);
        initView();
    }

    private void initView() {
        et_login_phone = findViewById(R.id.et_login_phone);
        et_login_code = findViewById(R.id.et_login_code);
        TextView tv_login_get_code = findViewById(R.id.tv_login_get_code);
        Button bt_login = findViewById(R.id.bt_login);
        TextView tv_login_agreement = findViewById(R.id.tv_login_agreement);
        timeCountUtil = new TimeCountUtil(60000, 1000, tv_login_get_code);

        setOnclick(tv_login_get_code, bt_login, tv_login_agreement);
    }

    /**
     * Does not call super.onClick, unlike the other screens. The agreement view is registered but
     * has no case, so its clicks do nothing here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login_get_code:
                // The countdown starts before the request and runs whatever the request returns.
                timeCountUtil.start();
                getVerification();
                break;
            case R.id.bt_login:// 登录
                if (!MatchUtils.isMobileNO(et_login_phone.getText().toString().trim())) {
                    ToastUtils.showToast(mContext, "请输入格式正确的手机号");
                    return;
                }
                // After trimming, the code must be exactly 6 characters; its content is not
                // checked.
                if (et_login_code.getText().toString().trim().length() != 6) {
                    ToastUtils.showToast(mContext, "请输入正确的验证码");
                    return;
                }
                hideSoftInput();
                login();
                break;
        }
    }

    private void login() {
    }

    /**
     * Uses the phone field's window token; the null check covers getSystemService returning no
     * manager.
     */
    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(et_login_phone.getWindowToken(), 0);
        }
    }

    public void getVerification() {
        // A successful response body is ignored; only errors are reported.
        OkGo.<BaseBean>post("www.baidu.com").execute(new JsonCallBack<BaseBean>(BaseBean.class) {
            @Override
            public void onSuccess(Response<BaseBean> response) {

            }

            @Override
            public void onError(Response<BaseBean> response) {
                NetExceptionToast.netExceptionToast(response.getException(), mContext);
            }
        });
    }

    /**
     * Encrypts a fixed string with RSAUtils, posts it as the "test" parameter and logs the
     * response body; exceptions from encryption or setup are only printed.
     */
    private void visitorLogin() {
        try {
            String encryptData = RSAUtils.encryptData("ASSASSIN");
            Logger.d(encryptData);

            OkGo.<String>post("http://203.0.113.10:8081/service/test/")
                    .params("test", encryptData)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            Logger.d(response.body());
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled so the countdown stops once the screen is destroyed.
        timeCountUtil.cancel();
    }
}
