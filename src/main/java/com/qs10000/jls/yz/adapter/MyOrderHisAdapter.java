/*
 * Fills completed-order rows through BaseAdapter's convert. Each row gets the package code, a
 * fixed completed status and message, the anticipated fetch time and an earnings line. The text
 * matches the order rows of MyHistoryAdapter.
 */
package com.qs10000.jls.yz.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.blankj.utilcode.util.SpanUtils;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.bean.OrderInfo;

import java.util.List;

public class MyOrderHisAdapter extends BaseAdapter<OrderInfo.Order, BaseViewHolder> {


    public MyOrderHisAdapter(Context context, int res) {
        super(context, res);
    }

    public MyOrderHisAdapter(Context context, int res, List<OrderInfo.Order> datas) {
        super(context, res, datas);
    }

    @Override
    protected void convert(BaseViewHolder holder, OrderInfo.Order bean) {

        holder.getTextView(R.id.tv_item_rv_completed_id).setText("包裹码: ".concat(bean.mainOrderId));
        holder.getTextView(R.id.tv_item_rv_completed_status).setText("已完成");
        holder.getTextView(R.id.tv_item_rv_completed_content).setText("订单已完成,收益已存入钱包");
        holder.getTextView(R.id.tv_item_rv_completed_date).setText(bean.antipateFetchTimes);
        // Only the appended profit takes colour text_253 and 30 sp, because SpanUtils applies
        // these setters to the latest append.
        holder.getTextView(R.id.tv_item_rv_completed_money).setText(new SpanUtils()
                .append("预计收益 : ")
                .append(bean.profit).setForegroundColor(ContextCompat.getColor(context, R.color.text_253))
                .setFontSize(30, true)
                .append("元").create());
    }

    /**
     * Delegates unchanged to the base class, so rows keep its view type.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }
}
