/*
 * Turns each bill record into a row showing its deal type, date, status and signed amount. Tapping
 * the row opens BillDetailActivity with the record passed as the "billbean" extra. The labels come
 * from switches on integer codes, so an unknown code leaves whatever text the recycled row showed
 * before.
 */
package com.qs10000.jls.yz.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.activities.BillDetailActivity;
import com.qs10000.jls.yz.bean.BillInfoBean;
import com.qs10000.jls.yz.utils.DataUtil;

import java.util.List;

public class MyBillAdapter extends BaseAdapter<BillInfoBean.BillListBean, BaseViewHolder> {

    public MyBillAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    public MyBillAdapter(Context context, int layoutResId, List<BillInfoBean.BillListBean> datas) {
        super(context, layoutResId, datas);
    }

    @Override
    protected void convert(BaseViewHolder holder, final BillInfoBean.BillListBean item) {
        TextView textView = holder.getTextView(R.id.activity_bill_title);
        // Codes 0 to 6 each map to a fixed label; any other code sets nothing.
        switch (item.dealType) {
            case 0:
                textView.setText("收件");
                break;
            case 1:
                textView.setText("小费");
                break;
            case 2:
                textView.setText("罚款");
                break;
            case 3:
                textView.setText("奖励");
                break;
            case 4:
                textView.setText("交押金");
                break;
            case 5:
                textView.setText("退押金");
                break;
            case 6:
                textView.setText("提现");
                break;
            default:
                break;
        }
        // DataUtil.date2time formats dealDate for the time field.
        holder.getTextView(R.id.activity_bill_time).setText(DataUtil.date2time(item.dealDate));
        TextView tv_info = holder.getTextView(R.id.activity_bill_info);
        // Status codes 0 to 3 map to labels; any other code leaves the previous text.
        switch (item.dealStatus) {
            case 0:
                tv_info.setText("交易申请中");
                break;
            case 1:
                tv_info.setText("交易成功");
                break;
            case 2:
                tv_info.setText("交易失败");
                break;
            case 3:
                tv_info.setText("交易申诉中");
                break;
            default:
                break;
        }
        // A dealCategory of 0 puts a minus sign before the amount and 1 puts a plus sign, so money
        // 12.5 with category 0 shows "-12.5". Other categories leave the amount text untouched.
        if (item.dealCategory == 0) {
            holder.getTextView(R.id.activity_bill_money).setText("-"+item.money);
        } else if (item.dealCategory == 1) {
            holder.getTextView(R.id.activity_bill_money).setText("+"+item.money);
        }
        holder.getView(R.id.activity_bill_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BillDetailActivity.class);
                // The whole record travels as an Intent extra, so BillListBean has to be a type
                // putExtra accepts, such as Serializable or Parcelable.
                intent.putExtra("billbean", item);
                context.startActivity(intent);
            }
        });
    }
}
