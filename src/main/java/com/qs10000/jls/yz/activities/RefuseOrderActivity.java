/*
 * Lets the user choose between two kinds of reason for refusing an order or for being unable to
 * deliver it. The status extra (1 or 2) decides the title and the four tip texts. Either choice
 * opens RefuseReasonActivity with reasonType 0 or 1, forwarding the order ids, status and from
 * value received here.
 */
package com.qs10000.jls.yz.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.base.BaseActivity;

public class RefuseOrderActivity extends BaseActivity {

    private TextView tvTip1;
    private TextView tvTip2;
    private TextView tvTip3;
    private TextView tvTip4;
    private RelativeLayout layoutMyReason;
    private RelativeLayout layoutOtherReason;
    /**
     * The ids are read under "sonorderId" and "mainorderId" but forwarded under the all-lowercase
     * keys "sonorderid" and "mainorderid".
     */
    private String sonorderid;
    private String mainorderId;
    private int status = 1;//1为拒接订单 2为无法送达
    private int fromType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refuse_order);

        // This title stays only if status is neither 1 nor 2; in that case the tip views also keep
        // their layout texts.
        initTitle("拒收包裹");
        initView();
    }

    private void initView() {

        sonorderid = getIntent().getStringExtra("sonorderId");
        mainorderId = getIntent().getStringExtra("mainorderId");
        Logger.i("sonorderid:"+sonorderid+",mainOrderId-"+mainorderId);
        // A missing extra gives 1, so the refuse-order texts are the default.
        status = getIntent().getIntExtra("status", 1);
        fromType = getIntent().getIntExtra("from", 0);
        tvTip1 = findViewById(R.id.activity_refuse_order_tv_my_reason_detail);
        tvTip2 = findViewById(R.id.activity_refuse_order_tv_other_reason_detail);
        tvTip3 = findViewById(R.id.activity_refuse_order_tv_buchong1);
        tvTip4 = findViewById(R.id.activity_refuse_order_tv_buchong2);
        layoutMyReason = findViewById(R.id.activity_refuse_order_layout_my_reason);
        layoutOtherReason = findViewById(R.id.activity_refuse_order_layout_other_reason);

        if (status == 1) {
            initTitle("拒接订单");
            tvTip1.setText(R.string.refuse_order_tip1);
            tvTip2.setText(R.string.refuse_order_tip2);
            tvTip3.setText(R.string.refuse_order_tip3);
            tvTip4.setText(R.string.refuse_order_tip4);
        } else if (status == 2) {
            initTitle("无法送达");
            tvTip1.setText(R.string.order_cannot_arrive_tip1);
            tvTip2.setText(R.string.order_cannot_arrive_tip2);
            tvTip3.setText(R.string.order_cannot_arrive_tip3);
            tvTip4.setText(R.string.order_cannot_arrive_tip4);
        }
        setOnclick(layoutMyReason, layoutOtherReason);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Both branches send the same ids, status and from; only reasonType differs, 0 for
            // this layout and 1 for the other-reason layout.
            case R.id.activity_refuse_order_layout_my_reason:
                Bundle bundle = new Bundle();
                bundle.putInt("reasonType", 0);
                bundle.putString("sonorderid", sonorderid);
                bundle.putString("mainorderid",mainorderId);
                bundle.putInt("status", status);
                bundle.putInt("from", fromType);
                readyGo(RefuseReasonActivity.class, bundle);
                break;
            case R.id.activity_refuse_order_layout_other_reason://其他原因
                Bundle otherReasonBundle = new Bundle();
                otherReasonBundle.putInt("reasonType", 1);
                otherReasonBundle.putInt("status", status);
                otherReasonBundle.putString("sonorderid", sonorderid);
                otherReasonBundle.putString("mainorderid",mainorderId);
                otherReasonBundle.putInt("from", fromType);
                readyGo(RefuseReasonActivity.class, otherReasonBundle);
                break;
            default:
                break;
        }

    }
}
