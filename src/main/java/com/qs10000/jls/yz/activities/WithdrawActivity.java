/*
 * Runs a withdrawal screen: it reads the available balance from the launching intent, prefills
 * bank, name and card number from a history request, and lets the user pick a bank, request an SMS
 * code and submit a cash withdrawal. Click handling sends each button to its own routine, and
 * getMoney checks the inputs in a fixed order before posting. The bank list and picker are built
 * again on every bank tap. The countdown created in initView is started by getVc and cancelled in
 * onDestroy, so initView must run before either of those.
 */
package com.qs10000.jls.yz.activities;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.orhanobut.logger.Logger;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.base.BaseActivity;
import com.qs10000.jls.yz.base.BaseBean;
import com.qs10000.jls.yz.bean.HistoryInfoBean;
import com.qs10000.jls.yz.config.Constant;
import com.qs10000.jls.yz.config.UrlConstant;
import com.qs10000.jls.yz.netframe.DialogCallback;
import com.qs10000.jls.yz.netframe.JsonCallBack;
import com.qs10000.jls.yz.netframe.NetExceptionToast;
import com.qs10000.jls.yz.utils.ExpressionInputFilter;
import com.qs10000.jls.yz.utils.MoneyValueInputFilter;
import com.qs10000.jls.yz.utils.PhoneInfoUtil;
import com.qs10000.jls.yz.utils.RSAUtils;
import com.qs10000.jls.yz.utils.SPUtils;
import com.qs10000.jls.yz.utils.TimeCountUtil;
import com.qs10000.jls.yz.view.ClearableEditTextWithIcon;

import java.util.Arrays;
import java.util.List;

public class WithdrawActivity extends BaseActivity {

    private ImageView ivWeixin;
    private ImageView ivAli;
    private TextView tvMoneyPath;
    private ClearableEditTextWithIcon etAccount;
    private EditText etName;
    private EditText etWithDrawlMoney;
    private TextView tvAllMoney;
    private TextView tvGetVc;
    private EditText etVc;
    private TextView tvWithDraw;
    private TimeCountUtil timeCountUtil;
    /**
     * Balance ceiling for a withdrawal. It stays 0 until initView parses the intent extra, and it
     * is used for the hint, the "all" button and the upper bound check.
     */
    private double allMoney=0;
    private TextView tvBanlanceShow;
    public TextView tv_withdraw_bank;
    public OptionsPickerView pvOptions;
    /**
     * Filled from the withdraw_bank string array when the picker opens, and indexed by the
     * picker's first-column position in the select callback.
     */
    public List<String> options1Items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        initTitle("提现");
        // The error view's click runs the history request again, so a failed prefill can be
        // retried without leaving the screen.
        initErrorAndLoading(new OnErrorListener() {
            @Override
            public void onClick() {
                getHistoryInfo();
            }
        });
        initView();
    }

    /**
     * 获得默认信息
     */
    private void getHistoryInfo() {
        showLoading();
        // Posts only the inherited params. Prefill happens only when the body's code is 200 and
        // data is present, and any other reply leaves the fields as they are.
        OkGo.<HistoryInfoBean>post(UrlConstant.HISTORY_INFO).params(params).execute(new JsonCallBack<HistoryInfoBean>(HistoryInfoBean.class) {
            @Override
            public void onSuccess(Response<HistoryInfoBean> response) {
                HistoryInfoBean historyInfoBean = response.body();
                // Loading and error views are hidden before the body is checked, so an empty or
                // non-200 reply still clears the spinner.
                hideErrorAndLoading();
                if (historyInfoBean != null&&historyInfoBean.code==200&&historyInfoBean.data!=null) {
                    tv_withdraw_bank.setText(historyInfoBean.data.yName);
                    etName.setText(historyInfoBean.data.name);
                    etAccount.setText(historyInfoBean.data.code1);
                }
            }

            @Override
            public void onError(Response<HistoryInfoBean> response) {
                NetExceptionToast.netExceptionToast(response.getException(), mContext);
                hideErrorAndLoading();
            }
        });
    }

    /**
     * 基本的控件初始化
     */
    private void initView() {
        // The launching screen must pass "money" as a numeric string, because Double.parseDouble
        // throws on null or on non-numeric text.
        allMoney= Double.parseDouble(getIntent().getStringExtra("money"));
        etAccount = findViewById(R.id.activity_withdrawl_et_account);
        etName = findViewById(R.id.activity_withdrawl_et_name);
        etName.setFilters(new InputFilter[]{new ExpressionInputFilter()});
        tv_withdraw_bank=findViewById(R.id.tv_withdraw_bank);
        etWithDrawlMoney = findViewById(R.id.activity_withdrawl_et_money);
        etWithDrawlMoney.setFilters(new InputFilter[]{
                new MoneyValueInputFilter()
                        .setDigits(1)});
        tvAllMoney = findViewById(R.id.activity_withdrawl_tv_allMoney);
        tvGetVc = findViewById(R.id.activity_withdrawl_tv_getVc);
        etVc = findViewById(R.id.activity_withdrawl_et_vc);
        tvWithDraw = findViewById(R.id.activity_withdrawl_tv_getMoney);
        // 60000 ms total with 1000 ms ticks gives a 60-step countdown shown on the get-code
        // button.
        timeCountUtil = new TimeCountUtil(60000L, 1000L, tvGetVc);
        tvMoneyPath = findViewById(R.id.activity_withdraw_tv_money_path);
        LinearLayout activity_withdrawl_bank = findViewById(R.id.activity_withdrawl_bank);
        //设置提示
        etWithDrawlMoney.setHint("本次最多可转出" + allMoney + "元");
        setOnclick(tvAllMoney, tvGetVc, tvWithDraw, activity_withdrawl_bank);
        // History is requested last, after every view it writes to has been found.
        getHistoryInfo();
    }


    private void bankPickView() {
        // Selecting a row writes the chosen bank name into tv_withdraw_bank, which getMoney later
        // reads as yName.
        pvOptions = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                tv_withdraw_bank.setText(options1Items.get(options1));
            }
        }).setLayoutRes(R.layout.pickerview_options, new CustomListener() {
            @Override
            public void customLayout(View v) {
                TextView ib_back = v.findViewById(R.id.ib_back);
                TextView tv_base_title_right = v.findViewById(R.id.tv_base_title_right);
                //取消按钮
                ib_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel closes the picker without reporting a selection, so the previous
                        // bank text stays.
                        pvOptions.dismiss();
                    }
                });
                //确定按钮
                tv_base_title_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // returnData hands the current wheel position to the select listener above
                        // before the picker closes.
                        pvOptions.returnData();
                        pvOptions.dismiss();
                    }
                });
            }
        }).setContentTextSize(18)
                .setTextColorCenter(ContextCompat.getColor(mContext, R.color.text_26))
                .setTextColorOut(ContextCompat.getColor(mContext, R.color.text_ad))
                .setDividerColor(ContextCompat.getColor(mContext, R.color.line_d6))
                .setLineSpacingMultiplier(2).setOutSideCancelable(true)
                .build();
        // options1Items is assigned here, before setPicker and show, so the select callback always
        // finds the list filled.
        options1Items = Arrays.asList(getResources().getStringArray(R.array.withdraw_bank));
        //选项1
        pvOptions.setPicker(options1Items);
        pvOptions.show();
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own clicks first, and then the view id picks the action here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.activity_withdrawl_tv_allMoney:
                showAllMoney();
                break;
            case R.id.activity_withdrawl_tv_getVc:
                getVc();
                break;
            case R.id.activity_withdrawl_tv_getMoney:
                getMoney();
                break;
            case R.id.activity_withdrawl_bank://银行选择
                // The keyboard is hidden first so it does not cover the picker.
                KeyboardUtils.hideSoftInput(this);
                bankPickView();
                break;
            case R.id.tv_base_title_right:

                break;
        }
    }

    /**
     * 显示全部金额
     */
    private void showAllMoney() {
        // Fills the amount with the whole balance in the same Double text form as the hint, for
        // example "100.0".
        etWithDrawlMoney.setText("" + allMoney);
    }

    private void getMoney() {
        final String name = etName.getText().toString().trim();
        final String account = etAccount.getText().toString().trim();
        final String money = etWithDrawlMoney.getText().toString().trim();
        final String vc = etVc.getText().toString().trim();
        String bank_name=tv_withdraw_bank.getText().toString().trim();

        // Checks run in the order name, bank, card number, amount, code, minimum, balance, and
        // only the first failure is shown. With a balance of 50.5, an amount of 9.5 gets the
        // minimum message and 60 gets the balance message.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShort("请输入您的真实姓名");
            return;
        }
        if (TextUtils.isEmpty(bank_name)) {
            com.qs10000.jls.yz.utils.ToastUtils.showToast(mContext,"请选择银行");
            return;
        }
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showShort("请输入您的卡号");
            return;
        }
        if (TextUtils.isEmpty(money)) {
            ToastUtils.showShort("请输入您要提现的金额");
            return;
        }
        if (TextUtils.isEmpty(vc)) {
            ToastUtils.showShort("请输入您收到的验证码");
            return;
        }
        // The empty check above has already passed, but Double.valueOf still throws if the
        // filtered text is not a number.
        if (Double.valueOf(money)<10) {
            com.qs10000.jls.yz.utils.ToastUtils.showToast(mContext, "提现金额不能小于10元");
            return;
        }
        if (Double.valueOf(money)>allMoney) {
            com.qs10000.jls.yz.utils.ToastUtils.showToast(mContext, "提现金额不能大于余额");
            return;
        }
        // The button stays disabled until one of the callbacks re-enables it, which blocks a
        // second submit while a request is in flight.
        tvWithDraw.setEnabled(false);
        // Only the amount is RSA-encrypted. Name, card number, bank name and code are sent as
        // plain parameters alongside the inherited params, and type "0" is sent as the withdrawal
        // method.
        OkGo.<BaseBean>post(UrlConstant.WITHDRAW_CASH)
                .params(params)
                .params("money", RSAUtils.encryptData(money))
                .params("type", "0")//提现方式
                .params("ip", PhoneInfoUtil.getIPAddress(mContext))
                .params("name", name)
                .params("payId",account)
                .params("yName",bank_name)
                .params("smsCode", vc)
                .execute(new DialogCallback<BaseBean>(BaseBean.class,this) {
                    @Override
                    public void onSuccess(Response<BaseBean> response) {
                        tvWithDraw.setEnabled(true);
                       BaseBean eventBean=response.body();
                        if(eventBean!=null) {
                            // Success is judged by status 1. Any other status shows the server's
                            // msg, and a null body does nothing further.
                            if (eventBean.status == 1) {
                                com.qs10000.jls.yz.utils.ToastUtils.showToast(mContext,"提现成功");
                                // The result is set before finish() so the caller receives WITHDRAW_SUC_RESULT.
                                // The success screen is opened after finish() and still uses the
                                // trimmed money and account captured above.
                                setResult(Constant.WITHDRAW_SUC_RESULT);
                                finish();
                                Bundle bundle = new Bundle();
                                bundle.putString("money", money);
                                bundle.putString("account", account);
                                bundle.putString("cashWay", "0");
                                // The same "0" passed as cashWay matches the type sent in the
                                // request.
                                readyGo(MyWithDrawSucActivity.class, bundle);
                            }else {
                                com.qs10000.jls.yz.utils.ToastUtils.showToast(mContext,eventBean.msg);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<BaseBean> response) {
                        tvWithDraw.setEnabled(true);
                        NetExceptionToast.netExceptionToast(response.getException(), mContext);
                    }
                });

    }

    private void getVc() {
        // The countdown starts before the request and whatever its result, so the button stays in
        // countdown even when sending fails.
        timeCountUtil.start();
        // The phone number comes from the saved preferences rather than from any field on this
        // screen.
        String phone = SPUtils.getPhone(mContext);
        Logger.i("doudou"+phone);
        // Every parameter, including the constant type, size and template values, is RSA-encrypted
        // before posting.
        OkGo.<BaseBean>post(UrlConstant.SMS_VERIFICATION)
                .params("phone",RSAUtils.encryptData(phone))
                .params("type",RSAUtils.encryptData("1"))
                .params("size",RSAUtils.encryptData("6"))
                .params("smsCode",RSAUtils.encryptData("SMS_105030002"))
                .execute(new JsonCallBack<BaseBean>(BaseBean.class) {
                    @Override
                    public void onSuccess(Response<BaseBean> response) {
                        BaseBean eventBean=response.body();
                        // A reply with a status other than 1 shows nothing. Only network errors
                        // reach the failure toast below.
                        if (eventBean!=null&&eventBean.status==1){
                            com.qs10000.jls.yz.utils.ToastUtils.showToast(mContext,"验证码发送成功");
                        }
                    }

                    @Override
                    public void onError(Response<BaseBean> response) {
                        com.qs10000.jls.yz.utils.ToastUtils.showToast(mContext,"验证码发送失败");
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The code countdown ends with the screen.
        timeCountUtil.cancel();
    }
}
