/*
 * A RecyclerView adapter that lists completed orders, optionally preceded by a single header view
 * at position 0. When a header is set, getItemCount adds one and getItemViewType reports
 * TYPE_HEADER for position 0 only; getRealPosition then subtracts one so that later rows index
 * mDatas. onCreateViewHolder stores each freshly inflated row in layoutNormal just before building
 * a Holder. The Holder constructor chooses which text views to look up by comparing its item
 * view's reference with mHeaderView and layoutNormal. The Context captured during creation
 * supplies the colour used when binding.
 */
package com.qs10000.jls.yz.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.SpanUtils;
import com.orhanobut.logger.Logger;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.bean.OrderInfo;

import java.util.ArrayList;

public class MyHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    //header类型
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;
    /**
     * Grows only through addDatas; nothing in this adapter removes entries.
     */
    private ArrayList<OrderInfo.Order> mDatas = new ArrayList<>();

    private View mHeaderView;
    private View layoutNormal;
    private View layoutNone;
    private Context context;

    /**
     * The insertion notice at 0 matches getItemCount only when the header was previously null,
     * because the count rises by one once mHeaderView is non-null.
     */
    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        notifyItemInserted(0);
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    public MyHistoryAdapter() {
    }

    /**
     * Appends to the existing list and refreshes every row, header included.
     */
    public void addDatas(ArrayList<OrderInfo.Order> datas) {
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Kept for onBindViewHolder's colour lookup; a holder is always created before it is
        // bound, so the field is set by then.
        context = parent.getContext();

        if (mHeaderView != null && viewType == TYPE_HEADER) {
            return new Holder(mHeaderView);
        }

        // Assigned before the Holder is constructed because its constructor recognises a normal
        // row by reference equality with this field.
        layoutNormal = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv_completed, parent, false);
        return new Holder(layoutNormal);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header row only shows "0" in its money view, and the early return keeps it from
        // indexing mDatas.
        if (getItemViewType(position) == TYPE_HEADER) {
            Logger.i("header 头");
            if (holder instanceof Holder) {
                ((Holder) holder).tvMoney.setText("0");//header
            }
            return;
        }
        Logger.i("mDatas :" + mDatas.size() + "," + String.valueOf(mDatas.get(0)) + "," + mDatas.get(0).mainOrderId);
        // With a header, layout position 3 maps to mDatas index 2; without one it stays 3.
        final int pos = getRealPosition(holder);
        final OrderInfo.Order bean = mDatas.get(pos);
        if (holder instanceof Holder) {
            final Holder mHolder = (Holder) holder;
            // SpanUtils styles the most recent append, so only the profit value gets colour
            // text_253 and 30 sp, between the plain label and the 元 suffix.
            mHolder.tvDoneMoney.setText(new SpanUtils()
                    .append("预计收益 : ")
                    .append(bean.profit).setForegroundColor(ContextCompat.getColor(context, R.color.text_253))
                    .setFontSize(30, true)
                    .append("元").create());

            mHolder.tvDoneDate.setText(bean.antipateFetchTimes);
            mHolder.tvDoneStatus.setText("已完成");
            mHolder.tvDoneContent.setText("订单已完成,收益已存入钱包");
            mHolder.tvDoneId.setText("包裹码: ".concat(bean.mainOrderId));
        }
        return;
    }

    @Override
    public int getItemCount() {
        // For example, 5 orders plus a header give 6 rows.
        return mHeaderView == null ? mDatas.size() : mDatas.size() + 1;
    }


    /**
     * 去掉头布局后的数据位置
     *
     * @param holder
     * @return
     */
    public int getRealPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        return mHeaderView == null ? position : position - 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView == null) {
            //没有头布局，只有普通类型的item
            return TYPE_NORMAL;
        }
        if (position == 0) {
            //第一个item应该加载headerView
            return TYPE_HEADER;
        }
        return TYPE_NORMAL;
    }


    /**
     * One holder class serves both header and order rows; only the views of its own kind are
     * looked up, and the rest stay null.
     */
    class Holder extends RecyclerView.ViewHolder {
        TextView tvDoneId;
        TextView tvDoneContent;
        TextView tvDoneStatus;
        TextView tvDoneDate;
        TextView tvDoneMoney;
        TextView tvMoney;//header
        TextView tvNone;


        public Holder(View itemView) {
            super(itemView);
            if (itemView == mHeaderView) {
                tvMoney = itemView.findViewById(R.id.item_header_his_tv_money);
                return;
            }
            if (itemView == layoutNormal) {
                tvDoneId = itemView.findViewById(R.id.tv_item_rv_completed_id);
                tvDoneContent = itemView.findViewById(R.id.tv_item_rv_completed_content);
                tvDoneStatus = itemView.findViewById(R.id.tv_item_rv_completed_status);
                tvDoneDate = itemView.findViewById(R.id.tv_item_rv_completed_date);
                tvDoneMoney = itemView.findViewById(R.id.tv_item_rv_completed_money);
                return;
            }
            if (itemView == layoutNone) {
                tvNone = itemView.findViewById(R.id.tv_none);
                return;
            }

        }
    }
}
