/*
 * Lists rule entries by name through BaseAdapter. A tap on a title passes the clicked view and the
 * row's adapter position to the listener.
 */
package com.qs10000.jls.yz.adapter;

import android.content.Context;
import android.view.View;

import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.bean.RuleInfoBean;

import java.util.List;

public class RuleInfoAdapter extends BaseAdapter<RuleInfoBean.ListBean, BaseViewHolder> {
    private com.qs10000.jls.yz.Interface.OnItemClickListener listener;


    public RuleInfoAdapter(Context context, int resLayoutId) {
        super(context, resLayoutId);
    }

    public RuleInfoAdapter(Context context, int resLayoutId, List<RuleInfoBean.ListBean> mDatas) {
        super(context, resLayoutId, mDatas);
    }

    public void setListener(com.qs10000.jls.yz.Interface.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(final BaseViewHolder holder, RuleInfoBean.ListBean bean) {
        holder.getTextView(R.id.layout_rule_info_title).setText(bean.name);
        // setListener must be called before any tap, since the click handler uses the listener
        // without a check. The position is read when the tap happens, not at bind time.
        holder.getTextView(R.id.layout_rule_info_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(view, holder.getAdapterPosition());
            }
        });
    }
}
