/*
 * Shows one transaction record, received as the serializable extra "billbean", by mapping its
 * numeric code fields to fixed Chinese labels. The amount's sign comes from dealCategory, the
 * status from dealStatus, the purpose from dealType and the payment method from dealMode.
 */
package com.qs10000.jls.yz.activities;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.base.BaseActivity;
import com.qs10000.jls.yz.bean.BillInfoBean;

public class BillDetailActivity extends BaseActivity {
    private BillInfoBean.BillListBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_detail);
        // initView dereferences bean without a check, so callers must always supply this extra.
        bean = (BillInfoBean.BillListBean) getIntent().getSerializableExtra("billbean");
        initView();
    }

    private void initView() {
        initTitle("交易记录");
        TextView tv_transaction_record_money = findViewById(R.id.tv_transaction_record_money);
        TextView tv_transaction_record_state = findViewById(R.id.tv_transaction_record_state);
        TextView tv_transaction_record_num = findViewById(R.id.tv_transaction_record_num);
        TextView tv_transaction_record_type = findViewById(R.id.tv_transaction_record_type);
        TextView tv_transaction_record_order = findViewById(R.id.tv_transaction_record_order);
        // Category 1 prefixes "+" and 0 prefixes "-". For example, money "12.50" with category 0
        // shows "-12.50". Any other category leaves the layout's text. Both branches use
        // main_color, and concat needs a non-null money.
        if (bean.dealCategory==1){
            tv_transaction_record_money.setText("+".concat(bean.money));
            tv_transaction_record_money.setTextColor(ContextCompat.getColor(BillDetailActivity.this,R.color.main_color));
        }else if (bean.dealCategory==0){
            tv_transaction_record_money.setText("-".concat(bean.money));
            tv_transaction_record_money.setTextColor(ContextCompat.getColor(BillDetailActivity.this,R.color.main_color));
        }

        // Codes 0 to 3 mean applying, succeeded, failed and under appeal; an unmatched code leaves
        // the view's layout text unchanged.
        switch (bean.dealStatus){
            case 0:
                tv_transaction_record_state.setText("交易申请中");
                break;
            case 1:
                tv_transaction_record_state.setText("交易成功");
                break;
            case 2:
                tv_transaction_record_state.setText("交易失败");
                break;
            case 3:
                tv_transaction_record_state.setText("交易申诉中");
                break;
        }
        tv_transaction_record_num.setText(bean.dealNumbre);
        // The purpose labels (collection, tip, fine, reward, deposit, deposit refund, withdrawal
        // for codes 0 to 6) go into the "order" view, not the "type" view.
        switch (bean.dealType){
            case 0:
                tv_transaction_record_order.setText("收件");
                break;
            case 1:
                tv_transaction_record_order.setText("小费");
                break;
            case 2:
                tv_transaction_record_order.setText("罚款");
                break;
            case 3:
                tv_transaction_record_order.setText("奖励");
                break;
            case 4:
                tv_transaction_record_order.setText("交押金");
                break;
            case 5:
                tv_transaction_record_order.setText("退押金");
                break;
            case 6:
                tv_transaction_record_order.setText("提现");
                break;
        }
        // The payment mode goes into the "type" view: codes 0 and 1 are the two third-party
        // payment services and 2 is account balance.
        switch (bean.dealMode){
            case 0:
                tv_transaction_record_type.setText("支付宝支付");
                break;
            case 1:
                tv_transaction_record_type.setText("微信支付");
                break;
            case 2:
                tv_transaction_record_type.setText("余额支付");
                break;
        }
    }

}
