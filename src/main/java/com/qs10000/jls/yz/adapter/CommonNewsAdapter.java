/*
 * Binds text-only news entries into rows showing the title, subhead and formatted time. Each row
 * is coloured by the entry's yl1 flag. Taps and long presses are reported by adapter position to
 * two separately typed callbacks, set through setOnClickListener and setOnLongClickLisetener. Both
 * callbacks need to be set before a row can be tapped.
 */
package com.qs10000.jls.yz.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.bean.NewsBean;
import com.qs10000.jls.yz.utils.DataUtil;

import java.util.List;

/*
 *我的消息 无图通用的
 */

public class CommonNewsAdapter extends BaseAdapter<NewsBean.ListBean, BaseViewHolder>{

    public CommonNewsAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    public CommonNewsAdapter(Context context, int layoutResId, List<NewsBean.ListBean> datas) {
        super(context, layoutResId, datas);
    }
    @Override
    protected void convert(final BaseViewHolder holder, NewsBean.ListBean item) {
        TextView tv_title = holder.getTextView(R.id.item_layout_news_no_img_tv_title);
        TextView tv_content = holder.getTextView(R.id.item_layout_news_no_img_tv_content);
        TextView tv_time = holder.getTextView(R.id.item_layout_news_no_img_tv_time);
        tv_title.setText(item.messageTitle);
        tv_content.setText(item.messageSubhead);
        tv_time.setText(DataUtil.time2Str(item.messageTime));
        // A yl1 of 0 gives the title text_26 and the content text_82, and a yl1 of 1 gives them
        // text_ad and line_d6. Any other value keeps the colours a recycled row already had.
        if (item.yl1 == 0) {
            tv_title.setTextColor(context.getResources().getColor(R.color.text_26));
            tv_content.setTextColor(context.getResources().getColor(R.color.text_82));
        } else if (item.yl1 == 1){
            tv_title.setTextColor(context.getResources().getColor(R.color.text_ad));
            tv_content.setTextColor(context.getResources().getColor(R.color.line_d6));
        }

        //条目点击事件
        holder.getView(R.id.item_layout_news_no_img_layout_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 is RecyclerView.NO_POSITION, which is returned while the row is being removed
                // or before the layout catches up; such taps are dropped.
                if (holder.getAdapterPosition() != -1) {
                    clickListener.click(holder.getAdapterPosition());
                }
            }
        });

        //条目长点击事件
        holder.getView(R.id.item_layout_news_no_img_layout_content).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long press passes the position on without the -1 filter, so the callback may
                // receive -1 during a removal.
                longClickListener.click(holder.getAdapterPosition());
                // Returning true consumes the long press, so a plain click does not follow it.
                return true;
            }
        });
    }


    private ItemLongClickListener longClickListener;
    /**
     * The plain-click callback has its own interface, although it has the same shape as the
     * long-click one.
     */
    private ItemClickListener clickListener;
    public interface ItemLongClickListener {
        void click(int position);
    }
    public void setOnLongClickLisetener(ItemLongClickListener listener) {
        this.longClickListener = listener;
    }
    public interface ItemClickListener {
        void click(int position);
    }
    public void setOnClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }


}
