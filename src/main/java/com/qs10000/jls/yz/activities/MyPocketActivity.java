/*
 * Shows the user's wallet. It posts the encrypted user id and token to load the balance and
 * deposit flag, then routes taps to the bill list, to withdrawal carrying the balance, or to a
 * deposit dialog. Paying the deposit asks the server for a prepay order and passes it either to
 * Alipay on a worker thread, whose result returns through mPayHandler, or to WeChat, whose result
 * is read from TempDataUtil.WX_PAY_RESULT in onResume. The pay button stays disabled from the tap
 * until an outcome arrives; setPayButtonEnable then re-enables it and closes the dialog. A
 * successful payment reloads the wallet data.
 */
package com.qs10000.jls.yz.activities;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.NiceDialog;
import com.othershe.nicedialog.ViewConvertListener;
import com.othershe.nicedialog.ViewHolder;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.base.BaseActivity;
import com.qs10000.jls.yz.base.BaseBean;
import com.qs10000.jls.yz.bean.MoneyInfoBean;
import com.qs10000.jls.yz.bean.OrderPrePayBean;
import com.qs10000.jls.yz.config.UrlConstant;
import com.qs10000.jls.yz.netframe.JsonCallBack;
import com.qs10000.jls.yz.pay.AuthResult;
import com.qs10000.jls.yz.pay.PayResult;
import com.qs10000.jls.yz.utils.RSAUtils;
import com.qs10000.jls.yz.utils.SPUtils;
import com.qs10000.jls.yz.utils.StatusBarUtil;
import com.qs10000.jls.yz.utils.TempDataUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

public class MyPocketActivity extends BaseActivity {
    private TextView tvMoney;
    private TextView tvDeposit;
    private RelativeLayout layout_withdraw;
    private RelativeLayout layout_deposit;
    /**
     * Balance text from the last successful load. It is null until then, which makes the withdraw
     * tap do nothing.
     */
    private String yue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_pocket);
        initView();
    }

    private void initView() {
        // Passing `this` as the listener sends right-title taps to onClick, where
        // tv_base_title_right opens the bill list.
        initTitle("我的钱包", "账单", this);
        // On Lollipop and later the window goes full screen and the title bar is pushed down by
        // the status bar height. Older versions instead color the status bar with main_color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StatusBarUtil.setWindowFullScreen(this);
            BarUtils.addMarginTopEqualStatusBarHeight(findViewById(R.id.rl_guide_title));
        } else {
            StatusBarUtil.setWindowStatusBarColor(this, R.color.main_color);
        }
        // Hides the divider and switches the back icon and both title texts to white so they sit
        // on the colored header.
        findViewById(R.id.view_line).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ib_back)).setImageResource(R.drawable.ico_back);
        ((TextView) findViewById(R.id.tv_base_title)).setTextColor(getResources().getColor(R.color.white));
        ((TextView) findViewById(R.id.tv_base_title_right)).setTextColor(getResources().getColor(R.color.white));
        tvMoney = findViewById(R.id.activity_pocket_tv_money);
        tvDeposit = findViewById(R.id.activity_pocket_tv_deposit);
        layout_withdraw = findViewById(R.id.activity_pocket_layout_withdraw);
        layout_deposit = findViewById(R.id.activity_pocket_layout_deposit);
        setOnclick(layout_withdraw, layout_deposit);
        // Runs after the views are found, because the success callback writes straight into
        // tvMoney and tvDeposit.
        initData();
    }

    private void initData() {
        OkGo.<MoneyInfoBean>post(UrlConstant.GET_MONEY_INFO)
                .params("userId", RSAUtils.encryptData(SPUtils.getUserID(this)))
                .params("token", RSAUtils.encryptData(SPUtils.getToken(this)))
                .execute(new JsonCallBack<MoneyInfoBean>(MoneyInfoBean.class) {
                    @Override
                    public void onSuccess(Response<MoneyInfoBean> response) {
                        MoneyInfoBean bean = response.body().data;
                        tvMoney.setText(bean.accountBalance);
                        yue = bean.accountBalance;
                        // A flag of "0" shows the no-deposit label and "1" shows the paid label.
                        // Any other value leaves the label unchanged. The deposit tap in onClick
                        // later branches on that label text.
                        if (bean.cashDepositFlag.equals("0")) {
                            tvDeposit.setText(R.string.deposit_no);
                        } else if (bean.cashDepositFlag.equals("1")) {
                            tvDeposit.setText(R.string.deposit_yes);
                        }
                    }

                    @Override
                    public void onError(Response<MoneyInfoBean> response) {
                        // Only the base error handling runs, so the labels and `yue` keep whatever
                        // the last load set.
                        super.onError(response);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_base_title_right:
                // 去账单页面
                readyGo(MyBillActivity.class);
                break;
            case R.id.activity_pocket_layout_withdraw:
                // Withdrawal opens only after a load has filled `yue`; the balance string travels
                // to WithdrawActivity under the key "money".
                if (!TextUtils.isEmpty(yue)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("money", yue);
                    readyGo(WithdrawActivity.class, bundle);
                }

                break;
            case R.id.activity_pocket_layout_deposit:
                // The pay dialog opens only when the label text equals 未交押金. Any other text,
                // including whatever the layout shows before data loads, opens the refund dialog
                // instead.
                if (tvDeposit.getText().equals("未交押金")) {
                    // Each opening of the pay dialog starts with WeChat selected, matching how
                    // isWeixin and isAli are initialised.
                    isWeixin = true;
                    isAli = false;
                    showDialogDeposit();
                } else {
                    showDialogBackDeposit();
                }
                break;
        }

    }

    /**
     * 押金已缴纳 提现 或者退押金
     */

    private NiceDialog niceDialog = NiceDialog.init();

    /**
     * Refund dialog, shown from the bottom. OK calls returnDeposit, which on success hides cancel
     * and OK and shows the tip and finish views in this same dialog. Finish then closes it and
     * reloads the wallet so the deposit label updates.
     */
    private void showDialogBackDeposit() {
        niceDialog.setLayoutId(R.layout.dialog_back_deposit)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    public void convertView(ViewHolder holder, BaseNiceDialog dialog) {
                        final TextView tvcancel = holder.getView(R.id.layout_back_deposit_dialog_tv_cancel);
                        final TextView tvOK = holder.getView(R.id.layout_back_deposit_dialog_tv_ok);
                        final TextView tvFinish = holder.getView(R.id.layout_back_deposit_dialog_tv_finish);
                        final LinearLayout layout_tip = holder.getView(R.id.dialog_back_deposit_layout_tip);
                        tvcancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                niceDialog.dismiss();
                            }
                        });
                        tvOK.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                returnDeposit(layout_tip, tvFinish, tvcancel, tvOK);
                            }
                        });
                        tvFinish.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                niceDialog.dismiss();
                                initData();
                            }
                        });
                        holder.getView(R.id.tv_dialog_deposit_rule).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                // Opens the deposit rules page (AGREEMENT with type=5) in
                                // WebViewActivity; the pay dialog uses the same link.
                                bundle.putString("url", UrlConstant.AGREEMENT + "?type=5");
                                bundle.putBoolean("isEnsure", false);//判断是订单详情 不是确认界面跳过来的
                                bundle.putBoolean("isXieyi", false);
                                bundle.putString("title", "押金规则");
                                readyGo(WebViewActivity.class, bundle);
                            }
                        });

                    }
                })
                .setDimAmount(0.3f)
                .setShowBottom(true)
                .show(getSupportFragmentManager());
    }

    /**
     * Receives the dialog's views so the server reply can switch the dialog into its finished
     * state in place, without rebuilding it.
     */
    private void returnDeposit(final LinearLayout layout, final TextView tvFinish,
                               final TextView tvcancel, final TextView tvOK) {
        // Sends the shared `params` with refundsMode fixed at "0". No onError override is given,
        // so a failed request leaves the dialog unchanged.
        OkGo.<BaseBean>post(UrlConstant.RETURNDEPOSIT)
                .params(params)
                .params("refundsMode", "0")
                .execute(new JsonCallBack<BaseBean>(BaseBean.class) {
                    @Override
                    public void onSuccess(Response<BaseBean> response) {
                        // A status of 1 counts as success. Any other status keeps the buttons as
                        // they are and shows the server's message.
                        if (response.body().status == 1) {
                            layout.setVisibility(View.VISIBLE);
                            tvFinish.setVisibility(View.VISIBLE);
                            tvcancel.setVisibility(View.GONE);
                            tvOK.setVisibility(View.GONE);
                        } else {
                            ToastUtils.showShort(response.body().msg);
                        }
                    }
                });
    }

    private NiceDialog dialogCash = NiceDialog.init();
    /**
     * Payment method chosen in the pay dialog. Each row tap sets one flag true and the other
     * false, and cashDeposit reads Alipay first.
     */
    private boolean isWeixin = true;
    private boolean isAli = false;

    /**
     * Bottom pay dialog. The two rows swap the choose and nochoose icons and the method flags, and
     * the pay text starts cashDeposit.
     */
    private void showDialogDeposit() {
        dialogCash.setLayoutId(R.layout.layout_dialog_deposit)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    public void convertView(ViewHolder holder, BaseNiceDialog dialog) {
                        final ImageView ivali = holder.getView(R.id.layout_deposit_dialog_rb_ali);
                        final ImageView ivweixin = holder.getView(R.id.layout_deposit_dialog_rb_weixin);
                        final RelativeLayout rlalipay = holder.getView(R.id.layout_deposit_dialog_layout_ali_pay);
                        final RelativeLayout rlweixIn = holder.getView(R.id.layout_deposit_dialog_layout_weixin_pay);
                        rlalipay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Glide.with(mContext).load(R.drawable.choose).into(ivali);
                                Glide.with(mContext).load(R.drawable.nochoose).into(ivweixin);
                                isAli = true;
                                isWeixin = false;
                            }
                        });
                        rlweixIn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Glide.with(mContext).load(R.drawable.nochoose).into(ivali);
                                Glide.with(mContext).load(R.drawable.choose).into(ivweixin);
                                isWeixin = true;
                                isAli = false;
                            }
                        });
                        // tv_pay is reassigned each time the dialog builds its view. It stays null
                        // until the dialog has been shown once, which setPayButtonEnable checks
                        // for.
                        tv_pay = holder.getView(R.id.layout_deposit_dialog_tv_pay);
                        tv_pay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Logger.i(isAli + ":::" + isWeixin);
                                cashDeposit();
                                // Disabled right after the request is sent so repeated taps cannot
                                // start a second order. It is re-enabled on a failed reply or in
                                // setPayButtonEnable.
                                tv_pay.setEnabled(false);
                            }
                        });
                        holder.getView(R.id.tv_dialog_deposit_rule).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putString("url", UrlConstant.AGREEMENT + "?type=5");
                                bundle.putBoolean("isEnsure", false);//判断是订单详情 不是确认界面跳过来的
                                bundle.putBoolean("isXieyi", false);
                                bundle.putString("title", "押金规则");
                                readyGo(WebViewActivity.class, bundle);
                            }
                        });

                    }
                })
                .setDimAmount(0.3f)
                .setShowBottom(true)
                .show(getSupportFragmentManager());
    }

    public TextView tv_pay;

    /**
     * Maps the chosen method to refundsMode: Alipay gives "0" and WeChat gives "1". With neither
     * flag set it sends an empty string.
     */
    private void cashDeposit() {
        String cashWay = "";
        if (isAli) {
            cashWay = "0";
        } else if (isWeixin) {
            cashWay = "1";
        }
        // A final copy lets the callback choose the payment SDK that matches the mode actually
        // sent.
        final String finalCashWay = cashWay;
        OkGo.<OrderPrePayBean>post(UrlConstant.CASHDEPOSIT)
                .params(params)
                .params("refundsMode", cashWay)
                .execute(new JsonCallBack<OrderPrePayBean>(OrderPrePayBean.class) {
                    @Override
                    public void onSuccess(Response<OrderPrePayBean> response) {
                        OrderPrePayBean bean = response.body();
                        if (bean != null) {
                            if (response.body().status == 1) {
                                // Only "0" goes to Alipay with data.sign; every other mode, empty
                                // included, goes to WXPay with data.
                                if (finalCashWay.equals("0")) {
                                    PayAli(bean.data.sign);
                                } else {
                                    WXPay(bean.data);
                                }
                            } else {
                                ToastUtils.showShort(response.body().msg);
                                tv_pay.setEnabled(true);
                            }
                        } else {
                            // An empty body shows a busy message and frees the button, since no
                            // payment was started.
                            com.qs10000.jls.yz.utils.ToastUtils.showToast(mContext, "系统繁忙,请稍后再试");
                            tv_pay.setEnabled(true);
                        }
                    }

                    @Override
                    public void onError(Response<OrderPrePayBean> response) {
                        super.onError(response);
                        // No payment started, so the button can be tried again.
                        tv_pay.setEnabled(true);
                    }
                });

    }

    /**
     * ============================微信支付========================================
     */

    //检查微信支付错误
    @Override
    protected void onResume() {
        super.onResume();
        // Reads the WeChat outcome that was left in TempDataUtil. All cases re-enable the button
        // and close the pay dialog. Code -1 also shows a failure toast, and 0 reloads the wallet
        // data.
        switch (TempDataUtil.WX_PAY_RESULT) {
            case -2:
                setPayButtonEnable();// 启用按钮
                break;
            case -1:
                com.qs10000.jls.yz.utils.ToastUtils.showToast(mContext, "支付失败");
                setPayButtonEnable();// 启用按钮
                break;
            case 0:
                setPayButtonEnable();// 启用按钮
                initData();
                break;
            default:
                setPayButtonEnable();
                break;
        }
        // Resetting to 10000 means a later resume with no new payment falls into the default case
        // and does not reload again.
        TempDataUtil.WX_PAY_RESULT = 10000;
    }

    // 微信支付
    private void WXPay(OrderPrePayBean bean) {
        // Copies the server's prepay fields into a PayReq and hands it to WeChat. No result is
        // returned here; onResume handles it instead.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", true);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        PayReq request = new PayReq();
        //微信支付
        request.appId = bean.appid;
        request.partnerId = bean.partnerid;
        request.prepayId = bean.prepayid;
        request.packageValue = bean.package1;
        request.nonceStr = bean.noncestr;
        request.timeStamp = bean.timestamp;
        request.sign = bean.sign;
        msgApi.sendReq(request);
    }

    // 支付宝支付
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    @SuppressLint("HandlerLeak")
    private Handler mPayHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
                        initData();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    // Runs after success and failure alike, so the button is enabled again and the
                    // dialog closes whatever the outcome.
                    setPayButtonEnable();//支付状态处理结束 设置按钮可用
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(mContext,
                                "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(mContext,
                                "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    }
                    setPayButtonEnable();//支付状态处理结束 设置按钮可用
                    break;
                }
                default:
                    break;
            }
        }
    };
    // 支付宝支付
    private void PayAli(final String sign) {
        //异步处理
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // payV2 blocks until the Alipay flow ends, so it runs on this new thread rather
                // than the main thread.
                PayTask alipay = new PayTask(MyPocketActivity.this);
                //调用SDK支付
                Map<String, String> result = alipay.payV2(sign, true);
                Log.i("msp", result.toString());

                // The result map is posted as SDK_PAY_FLAG, which mPayHandler casts back to a Map
                // for PayResult.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mPayHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    // 设置支付按钮可用
    private void setPayButtonEnable(){
        // Both checks are needed because onResume can run before the pay dialog has ever been
        // built; dismissAllowingStateLoss avoids a failure if state was already saved.
        if (dialogCash != null && tv_pay!=null) {
            tv_pay.setEnabled(true);
            dialogCash.dismissAllowingStateLoss();
        }
    }
}
