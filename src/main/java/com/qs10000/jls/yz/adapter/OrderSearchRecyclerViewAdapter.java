/*
 * Shows order search results in two row styles chosen from each order's orderStatus. Status "3"
 * produces the exception layout; all other values, including null, produce the ongoing layout.
 * onBindViewHolder fills each row according to its holder class. An ongoing row loads the goods
 * image through Glide, opens ImageViewPagerActivity with that single image when tapped, and
 * derives its status label from the numeric type. The list is held by reference, and getItemCount
 * reads its current size.
 */
package com.qs10000.jls.yz.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SpanUtils;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.activities.ImageViewPagerActivity;
import com.qs10000.jls.yz.bean.OrderInfo;
import com.qs10000.jls.yz.config.GlideApp;

import java.util.ArrayList;
import java.util.List;

public class OrderSearchRecyclerViewAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<OrderInfo.Order> data;
    /**
     * These are the type ids that getItemViewType returns.
     */
    private final int NORMAL = 1;
    private final int ABNORMAL = 2;
    private final int COMPLETE = 3;

    public OrderSearchRecyclerViewAdapter(Context context, List<OrderInfo.Order> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every type other than NORMAL gets the exception layout.
        if (viewType == NORMAL)
            return new NormalViewHolder(LayoutInflater.from(context).inflate(R.layout.item_rv_ongoing_order, parent, false));
        else
            return new AbnormalViewHolder(LayoutInflater.from(context).inflate(R.layout.item_rv_exception, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof NormalViewHolder) {
            NormalViewHolder normalViewHolder = (NormalViewHolder) holder;
            normalViewHolder.tv_id.setText("包裹码: ".concat(data.get(position).mainOrderId));
            GlideApp.with(context).load(data.get(position).goodsInfoImg)
                    .placeholder(R.drawable.zhanwei_icon).into(normalViewHolder.iv);
            // The listener is set again on each bind and reads the holder's adapter position when
            // clicked, so it uses the row's current place rather than the position captured at
            // bind time.
            normalViewHolder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //跳转到 查看图片
                    Bundle bundle = new Bundle();
                    ArrayList<String> imgPaths = new ArrayList<>();
                    imgPaths.add(data.get(holder.getAdapterPosition()).goodsInfoImg);
                    // The activity receives a one-element list under the key "img".
                    bundle.putStringArrayList("img", imgPaths);
                    Intent intent = new Intent(context, ImageViewPagerActivity.class);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
            // Type 1 shows 待交接 and type 2 shows 待收件. Any other value clears the status text of
            // the recycled row.
            if (data.get(position).type == 1)
                normalViewHolder.tv_status.setText("待交接");
            else if (data.get(position).type == 2)
                normalViewHolder.tv_status.setText("待收件");
            else
                normalViewHolder.tv_status.setText("");

            // Both the 30 sp size and the text_253 colour apply to the profit append alone.
            normalViewHolder.tv_money.setText(new SpanUtils()
                    .append("预计收益 : ")
                    .append(data.get(position).profit).setFontSize(30, true).setForegroundColor(ContextCompat.getColor(context, R.color.text_253))
                    .append("元").create());

        } else if (holder instanceof AbnormalViewHolder) {
            AbnormalViewHolder abnormalViewHolder = (AbnormalViewHolder) holder;
            abnormalViewHolder.tv_id.setText("包裹码: ".concat(data.get(position).mainOrderId));
            // Exception rows show orderStatus as raw text, for example "3".
            abnormalViewHolder.tv_status.setText(data.get(position).orderStatus);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The literal is the receiver of equals, so a null orderStatus falls through to NORMAL.
        // For example, "2" gives NORMAL, "3" gives ABNORMAL and "5" gives NORMAL.
        if ("1".equals(data.get(position).orderStatus) || "2".equals(data.get(position).orderStatus)) {
            //进行中
            return NORMAL;
        } else if ("3".equals(data.get(position).orderStatus)) {
            //异常单
            return ABNORMAL;
        } else {
            //其他状态
            return NORMAL;
        }
    }

    //进行中
    class NormalViewHolder extends RecyclerView.ViewHolder {
        TextView tv_id;
        TextView tv_time;
        TextView tv_index;
        TextView tv_status;
        TextView tv_money;
        Button bt;
        ImageView iv;

        /**
         * Only four views are looked up here; the remaining fields stay null.
         */
        NormalViewHolder(View itemView) {
            super(itemView);
            tv_id = itemView.findViewById(R.id.tv_item_rv_ongoing_time);
            tv_status = itemView.findViewById(R.id.tv_item_rv_ongoing_status);
            tv_money = itemView.findViewById(R.id.tv_item_rv_ongoing_money);
            iv = itemView.findViewById(R.id.iv_item_rv_ongoing);
        }

    }

    //异常
    class AbnormalViewHolder extends RecyclerView.ViewHolder {
        TextView tv_id;
        TextView tv_status;
        TextView tv_content;
        TextView tv_date;

        AbnormalViewHolder(View itemView) {
            super(itemView);
            tv_id = itemView.findViewById(R.id.tv_item_rv_exception_id);
            tv_status = itemView.findViewById(R.id.tv_item_rv_exception_status);
            tv_content = itemView.findViewById(R.id.tv_item_rv_exception_content);
            tv_date = itemView.findViewById(R.id.tv_item_rv_exception_date);
        }
    }

    //已完成
    class CompleteViewHolder extends RecyclerView.ViewHolder {
        TextView tv_id;
        TextView tv_status;
        TextView tv_content;
        TextView tv_date;
        TextView tv_money;

        CompleteViewHolder(View itemView) {
            super(itemView);
            tv_id = itemView.findViewById(R.id.tv_item_rv_completed_id);
            tv_status = itemView.findViewById(R.id.tv_item_rv_completed_status);
            tv_content = itemView.findViewById(R.id.tv_item_rv_completed_content);
            tv_date = itemView.findViewById(R.id.tv_item_rv_completed_date);
            tv_money = itemView.findViewById(R.id.tv_item_rv_completed_money);
        }
    }

}
