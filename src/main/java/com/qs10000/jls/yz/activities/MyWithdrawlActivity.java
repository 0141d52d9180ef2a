/*
 * Lets the user withdraw their balance to WeChat or Alipay. The balance arrives as the "money"
 * intent extra; it is shown in the amount hint and the fill-all button copies it into the amount
 * field. Tapping one of two layouts picks the target and flips the isWeixin/isAli pair. Requesting
 * a code starts the countdown on its button and posts the stored phone number, RSA-encrypted with
 * the other fields, to the SMS endpoint. Submitting checks the four inputs in order, posts them
 * with the target mode, and on status 1 opens the success screen and closes this one.
 */
package com.qs10000.jls.yz.activities;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.base.BaseActivity;
import com.qs10000.jls.yz.base.BaseBean;
import com.qs10000.jls.yz.config.UrlConstant;
import com.qs10000.jls.yz.netframe.JsonCallBack;
import com.qs10000.jls.yz.utils.ExpressionInputFilter;
import com.qs10000.jls.yz.utils.RSAUtils;
import com.qs10000.jls.yz.utils.SPUtils;
import com.qs10000.jls.yz.utils.TimeCountUtil;
import com.qs10000.jls.yz.view.ClearableEditTextWithIcon;

//提现页面
public class MyWithdrawlActivity extends BaseActivity {

    private ImageView ivWeixin;
    private ImageView ivAli;
    private ClearableEditTextWithIcon etAccount;
    private EditText etName;
    private EditText etWithDrawlMoney;
    private TextView tvAllMoney;
    private TextView tvGetVc;
    private EditText etVc;
    private TextView tvWithDraw;
    private TimeCountUtil timeCountUtil;
    private TextView tvMoneyPath;
    private RelativeLayout layoutWeixin;
    private RelativeLayout layoutAli;
    private TextView tvBanlanceShow;
    /**
     * WeChat is the default target; both click branches always set the two flags to opposite
     * values, so exactly one is true.
     */
    private boolean isWeixin = true;  //是否选中微信
    private boolean isAli = false;  //是否选中支付宝

    /**
     * Balance text from the "money" extra, kept as a string and used unparsed for both the hint
     * and the fill-all button.
     */
    private String yue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_withdrawl);
        initTitle("提现");

        initView();
    }

    private void initView() {
        yue = getIntent().getStringExtra("money");
        Logger.i("money："+yue);
        ivWeixin = findViewById(R.id.activity_withdrawl_rb_weixin);
        ivAli = findViewById(R.id.activity_withdrawl_rb_ali);

        etAccount = findViewById(R.id.activity_withdrawl_et_account);
        // The account field gets only the expression filter with no length cap, while the name
        // field below is also cut to 5 characters.
        etAccount.setFilters(new InputFilter[]{new ExpressionInputFilter()});
        etName = findViewById(R.id.activity_withdrawl_et_name);
        etName.setFilters(new InputFilter[]{new ExpressionInputFilter(), new InputFilter.LengthFilter(5)});
        etWithDrawlMoney = findViewById(R.id.activity_withdrawl_et_money);
        tvAllMoney = findViewById(R.id.activity_withdrawl_tv_allMoney);
        tvGetVc = findViewById(R.id.activity_withdrawl_tv_getVc);
        etVc = findViewById(R.id.activity_withdrawl_et_vc);
        tvWithDraw = findViewById(R.id.activity_withdrawl_tv_getMoney);

        // Built once here with the code button, so getVc can start the same countdown on each tap.
        timeCountUtil = new TimeCountUtil(60000,1000,tvGetVc);

        tvMoneyPath = findViewById(R.id.activity_withdraw_tv_money_path);
        layoutWeixin = findViewById(R.id.activity_withdraw_layout_weixin);
        layoutAli = findViewById(R.id.activity_withdraw_layout_ali);

        etWithDrawlMoney.setHint("本次最多可转出" + yue + "元");

        // Only these five views get the click listener; the two check icons change only through
        // their surrounding layouts.
        setOnclick(tvAllMoney,tvGetVc,tvWithDraw,layoutAli,layoutWeixin);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.activity_withdrawl_tv_allMoney:
                showAllMoney();
                break;
            case R.id.activity_withdrawl_tv_getVc:
                getVc();
                break;
            case R.id.activity_withdrawl_tv_getMoney:
                getMoney();
                break;
            // Picking a target swaps the two check icons with Glide, flips both flags and relabels
            // the account prompt; the Alipay branch below mirrors it.
            case R.id.activity_withdraw_layout_weixin:
                Glide.with(mContext).load(R.drawable.nochoose).into(ivAli);
                Glide.with(mContext).load(R.drawable.choose).into(ivWeixin);
                isWeixin = true;
                isAli = false;
                tvMoneyPath.setText("提现到微信账号:");

                break;


            case R.id.activity_withdraw_layout_ali:
                Glide.with(mContext).load(R.drawable.choose).into(ivAli);
                Glide.with(mContext).load(R.drawable.nochoose).into(ivWeixin);
                isAli = true;
                isWeixin = false;
                tvMoneyPath.setText("提现到支付宝账号:");

                break;

        }
    }

    private void showAllMoney() {
        // Copies the passed-in balance text as it is, with no formatting or parsing.
        etWithDrawlMoney.setText(yue);
    }

    private void getMoney() {
        // Each input is trimmed, so text of only spaces counts as empty; the checks run name,
        // account, amount, code and stop at the first blank one with its own toast.
        String name = etName.getText().toString().trim();
        String account = etAccount.getText().toString().trim();
        String money = etWithDrawlMoney.getText().toString().trim();
        String vc = etVc.getText().toString().trim();
        if (TextUtils.isEmpty(name) || name == null || name.equals("")) {
            ToastUtils.showShort("请输入您的真实姓名");
            return;
        }
        if (TextUtils.isEmpty(account) || account == null || account.equals("")) {
            ToastUtils.showShort("请输入您的账户号");
            return;
        }
        if (TextUtils.isEmpty(money) || money == null || money.equals("")) {
            ToastUtils.showShort("请输入您要提现的金额");
            return;
        }
        if (TextUtils.isEmpty(vc) || vc == null || vc.equals("")) {
            ToastUtils.showShort("请输入您收到的验证码");
            return;
        }


        // Alipay maps to "0" and WeChat to "1"; because one flag is always true, the empty default
        // is never sent from the shown flows.
        String refundsMode = "";
        if (isAli)
            refundsMode = "0";
        else if (isWeixin)
            refundsMode = "1";

        // The name, account and SMS code go under the keys that WithdrawActivity sends them with.
        OkGo.<BaseBean>post(UrlConstant.EXTRACTCASH)
                .params(params)
                .params("refundsMode", refundsMode)
                .params("money", money)
                .params("name", name)
                .params("payId", account)
                .params("smsCode", vc)
                .execute(new JsonCallBack<BaseBean>(BaseBean.class) {
                    // Status 1 means success: the success screen opens and finish() removes this
                    // form so back does not return to it; any other status shows the server's msg.
                    @Override
                    public void onSuccess(Response<BaseBean> response) {
                        if (response.body().status == 1) {
                            ToastUtils.showShort("提现成功");
                            readyGo(MyWithDrawSucActivity.class);
                            finish();
                        }else {
                            ToastUtils.showShort(response.body().msg);
                        }
                    }
                });
    }

    private void getVc() {

        // The countdown starts before the request is sent, so it runs whether or not the code is
        // delivered.
        timeCountUtil.start();

        String phone = SPUtils.getPhone(mContext);
        Logger.i("doudou" + phone);
        // Every field, including the fixed type, size and template values, is encrypted with
        // RSAUtils.encryptData before posting.
        OkGo.<BaseBean>post(UrlConstant.SMS_VERIFICATION)
                .params("phone", RSAUtils.encryptData(phone))
                .params("type", RSAUtils.encryptData("1"))
                .params("size", RSAUtils.encryptData("6"))
                .params("smsCode", RSAUtils.encryptData("SMS_105030002"))
                .execute(new JsonCallBack<BaseBean>(BaseBean.class) {
                    @Override
                    public void onSuccess(Response<BaseBean> response) {
                        BaseBean body = response.body();
                        // A null body or a status other than 1 shows nothing; only onError shows
                        // the failure toast.
                        if (body != null) {
                            if (body.status == 1)
                                com.qs10000.jls.yz.utils.ToastUtils.showToast(mContext, "验证码发送成功");
                        }

                    }

                    @Override
                    public void onError(Response<BaseBean> response) {
                        com.qs10000.jls.yz.utils.ToastUtils.showToast(mContext, "验证码发送失败");
                    }
                });
    }

}
