/*
 * Binds news entries that carry a picture into list rows. convert fills the title and time and
 * colours the title by the entry's yl1 flag. It then loads the entry's image with a placeholder
 * and a corner transform, and routes row taps and long presses to two callbacks by adapter
 * position. Both callbacks must be set through the two setters before any row can be tapped,
 * because the handlers call them directly.
 */
package com.qs10000.jls.yz.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.bean.NewsBean;
import com.qs10000.jls.yz.utils.CornerTransFormation;
import com.qs10000.jls.yz.utils.DataUtil;
import com.qs10000.jls.yz.utils.DensityUtil;

import java.util.List;

/*
 *消息中心  活动消息 有图
 */

public class ActiveNewsAdapter extends BaseAdapter<NewsBean.ListBean, BaseViewHolder>{

    public ActiveNewsAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    public ActiveNewsAdapter(Context context, int layoutResId, List<NewsBean.ListBean> datas) {
        super(context, layoutResId, datas);
    }

    @Override
    protected void convert(final BaseViewHolder holder, NewsBean.ListBean item) {
        TextView tv_title = holder.getTextView(R.id.item_layout_news_have_img_tv_title);
        TextView tv_time = holder.getTextView(R.id.item_layout_news_have_img_tv_time);
        ImageView show_img = holder.getImageView(R.id.item_layout_news_have_img_iv_show);
        // DataUtil.time2Str turns messageTime into the text shown in the time field.
        tv_time.setText(DataUtil.time2Str(item.messageTime));
        tv_title.setText(item.messageTitle);
        // A yl1 of 0 colours the title text_26 and a yl1 of 1 colours it line_d6; any other value
        // keeps whatever colour the recycled row already had.
        if (item.yl1 == 0) {
            tv_title.setTextColor(context.getResources().getColor(R.color.text_26));
        } else if (item.yl1 == 1){
            tv_title.setTextColor(context.getResources().getColor(R.color.line_d6));
        }
        // The corner radius is 15 dp converted to pixels for the device's density, so corners look
        // the same size on every screen.
        CornerTransFormation cornerTransFormation = new CornerTransFormation(context, DensityUtil.
                dip2px(context, 15));
        cornerTransFormation.setCorner(false, false,true, true);

        // The placeholder shows while the image loads.
        RequestOptions placeholder = new RequestOptions().placeholder(R.drawable.messagecenter_zhanwei_icon);
        // Glide ties this request to show_img, so a recycled row's earlier load is replaced rather
        // than shown in the wrong row.
        Glide.with(context)
                .load(item.messageImg)
                .apply(placeholder)
                .apply(RequestOptions.bitmapTransform(cornerTransFormation))
                .into(show_img);

        //条目点击事件
        holder.getView(R.id.item_layout_news_have_img_layout_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not captured at bind time, so the
                // callback gets the row's current position even after rows above it were inserted
                // or removed.
                clickListener.click(holder.getAdapterPosition());
            }
        });

        //条目长点击事件
        holder.getView(R.id.item_layout_news_have_img_layout_content).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longClickListener.click(holder.getAdapterPosition());
                // Returning true consumes the long press, so the plain click handler does not also
                // fire when the finger lifts.
                return true;
            }
        });
    }
    private ItemLongClickListener longClickListener;
    /**
     * Holds the plain-click callback despite its type name; it is set through setOnClickListenr.
     */
    private ItemLongClickListener clickListener;

    /**
     * The same callback type serves both click and long click; clickListener holds the click one.
     */
    public interface ItemLongClickListener {
        /**
         * Receives the adapter position of the row that was touched.
         */
        void click(int position);
    }
    public void setItemLongClickListener(ItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    public void setOnClickListenr(ItemLongClickListener listener) {
        this.clickListener = listener;
    }

}
