/*
 * Shows the details of a single package fetched from UrlConstant.ORDERINFO and lets the user
 * refuse it, open the fee or handover rule pages, or take the package. The intent extras
 * sonorderId, mainorderId and type drive everything on this screen. When type is "codeInput", the
 * done button leads to PrintReceiveActivity to print the package code first. Otherwise it posts a
 * direct receive to UrlConstant.RECERVE and closes the screen. The views must be bound before the
 * detail response arrives, because setView writes into them from the network callback.
 */
package com.qs10000.jls.yz.activities;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SpanUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;
import com.qs10000.jls.yz.BaseApplication;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.base.BaseActivity;
import com.qs10000.jls.yz.base.BaseBean;
import com.qs10000.jls.yz.bean.PackageDetailBean;
import com.qs10000.jls.yz.config.GlideApp;
import com.qs10000.jls.yz.config.UrlConstant;
import com.qs10000.jls.yz.netframe.JsonCallBack;
import com.qs10000.jls.yz.utils.RSAUtils;

public class PakageDetailActivity extends BaseActivity {
    /**
     * Sent RSA-encrypted through RSAUtils in both requests, while mainOrderId is sent as plain
     * text.
     */
    private String sonOrderID;
    private String mainOrderId;
    /**
     * Only the value "codeInput" changes behaviour, in both setView and onClick.
     */
    private String type;
    /**
     * Null until the detail request succeeds; setView reads it and runs only from that success
     * callback.
     */
    private PackageDetailBean bean;

    private TextView tvGood1;
    private TextView tvGood2;
    private TextView tvGood3;
    private TextView tvProfit;
    private TextView tvDiscount;
    private TextView tvAllMoney;
    private TextView tvFeeRule;
    private TextView tvCheckRule;
    private TextView tvDone;
    private ImageView goodIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pakage_detail);
        // The refuse action reads sonOrderID and mainOrderId when it is tapped, so the values
        // assigned just below are the ones passed to RefuseOrderActivity.
        initTitle("包裹详情", "拒收",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("sonorderId", sonOrderID);
                        bundle.putString("mainorderId", mainOrderId);
                        readyGo(RefuseOrderActivity.class, bundle);
                    }
                });
        // The extras are read before initData, because the request sends sonOrderID and setView
        // later reads type.
        sonOrderID = getIntent().getStringExtra("sonorderId");
        mainOrderId = getIntent().getStringExtra("mainorderId");
        type = getIntent().getStringExtra("type");
        Logger.i("sonorderid: " + sonOrderID + ",mainorderId:" + mainOrderId + ",type:" + type);
        // initView must run before initData, since the asynchronous success handler calls setView,
        // which writes to these views.
        initView();
        initData();
        BaseApplication.instance.addActivity(this);
        BaseApplication.instance.addTempActivity(this);
    }

    private void initData() {

        OkGo.<PackageDetailBean>post(UrlConstant.ORDERINFO)
                .params(params)
                .params("sonOrderId", RSAUtils.encryptData(sonOrderID))
                .execute(new JsonCallBack<PackageDetailBean>(PackageDetailBean.class) {
                    @Override
                    public void onSuccess(Response<PackageDetailBean> response) {
                        Logger.i("订单详情:" + response.body().toString());
                        // Only the data part of the response is kept; setView fills the screen
                        // from it.
                        bean = response.body().data;
                        setView();
                    }
                });
    }

    private void setView() {
        tvGood1.setText(bean.goodsType);
        tvGood2.setText(bean.goodsPrice);
        // Weight gets a kilogram suffix; the earnings fields are joined with "" so that any value
        // type becomes text, for example 12.5 shows as "12.5".
        tvGood3.setText(bean.goodsWeight + "公斤");
        tvProfit.setText(bean.earnings + "");//收益
        tvDiscount.setText(bean.companyAward + "");//折扣
        tvAllMoney.setText(bean.yzEarnings + "");
        // The response can arrive after the activity has started finishing, so the image load is
        // skipped then.
        if (!isFinishing()) {
            GlideApp.with(this)
                    .load(bean.goodsImg)
                    .placeholder(R.drawable.zhanwei_icon)
                    .into(goodIv);
        }
        // The button label matches what onClick will do: print then collect for "codeInput", a
        // direct confirm otherwise.
        if ("codeInput".equals(type))//输入包裹码进入时需先打印包裹码
        {
            tvDone.setText("打印包裹码，揽件");
        } else {
            tvDone.setText("已确认，收件");
        }
    }

    private void initView() {
        tvGood1 = findViewById(R.id.activity_package_detail_tv_item1);
        tvGood2 = findViewById(R.id.activity_package_detail_tv_item2);
        tvGood3 = findViewById(R.id.activity_package_detail_tv_item3);
        tvProfit = findViewById(R.id.activity_package_detail_tv_shouyi);
        tvDiscount = findViewById(R.id.activity_package_detail_tv_youhui);
        tvAllMoney = findViewById(R.id.activity_package_detail_tv_sum);
        tvFeeRule = findViewById(R.id.activity_package_detail_tv_fee_rule);
        tvCheckRule = findViewById(R.id.activity_package_detail_tv_rule);
        tvDone = findViewById(R.id.activity_package_detail_tv_done);
        goodIv = findViewById(R.id.activity_package_detail_iv);

        // Both rule links are drawn underlined in main_color so they look tappable.
        SpannableStringBuilder feeRuleLink = new SpanUtils().append("计费规则?")
                .setForegroundColor(ContextCompat.getColor(mContext, R.color.main_color))
                .setUnderline()
                .create();
        SpannableStringBuilder checkRuleLink = new SpanUtils().append("货物交接规则?")
                .setForegroundColor(ContextCompat.getColor(mContext, R.color.main_color))
                .setUnderline()
                .create();
        tvFeeRule.setText(feeRuleLink);
        tvCheckRule.setText(checkRuleLink);

        // These three views are exactly the ids handled in onClick below.
        setOnclick(tvDone, tvCheckRule, tvFeeRule);
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first so the views it manages keep working.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.activity_package_detail_tv_fee_rule:
                Bundle feeRuleBundle = new Bundle();
                // The two rule links open the same agreement page with different type queries, 3
                // here and 2 below, and the same two false flags.
                feeRuleBundle.putString("url", UrlConstant.AGREEMENT.concat("?type=3"));
                feeRuleBundle.putBoolean("isEnsure", false);
                feeRuleBundle.putBoolean("isXieyi", false);
                feeRuleBundle.putString("title", "计费规则");
                readyGo(WebViewActivity.class, feeRuleBundle);
                break;
            case R.id.activity_package_detail_tv_rule:
                Bundle bundle = new Bundle();
                bundle.putString("url", UrlConstant.AGREEMENT.concat("?type=2"));
                bundle.putBoolean("isEnsure", false);
                bundle.putBoolean("isXieyi", false);
                bundle.putString("title", "货物配送规则");
                readyGo(WebViewActivity.class, bundle);
                break;
            case R.id.activity_package_detail_tv_done:
                // A code-entry visit opens printing with both ids and leaves this screen open; any
                // other visit confirms receipt right away.
                if ("codeInput".equals(type))//输入包裹码进入时先去打印
                {
                    Bundle printBundle = new Bundle();
                    printBundle.putString("sonorderId", sonOrderID);
                    printBundle.putString("mainorderId", mainOrderId);
                    readyGo(PrintReceiveActivity.class, printBundle);
                } else {//直接确认收件
                    receivePack();
                }

                break;
        }
    }

    private void refusePack() {
    }

    private void receivePack() {
        // Posts the encrypted sonOrderId, the plain mainOrderId and type 0, then closes the screen
        // once the server answers successfully.
        OkGo.<BaseBean>post(UrlConstant.RECERVE)
                .params(params)
                .params("sonOrderId", RSAUtils.encryptData(sonOrderID))
                .params("mainOrderId", mainOrderId)
                .params("type", 0)
                .execute(new JsonCallBack<BaseBean>(BaseBean.class) {
                    @Override
                    public void onSuccess(Response<BaseBean> response) {
                        Logger.i("确认取包裹:" + response.body().toString());
                        finish();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Added to the application's lists in onCreate; a destroyed screen is let go.
        BaseApplication.instance.removeActivity(this);
    }
}
