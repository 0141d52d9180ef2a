/*
 * Shows the user's feedback entries as rows. Each row has the question, the answer or a blank, up
 * to three images loaded with rounded corners, and a divider that is hidden on the last row.
 * Tapping an image starts ImageViewPagerActivity with the row's non-empty image URLs in order and
 * the index of the tapped one. The data list is kept as the caller's own reference, so a caller
 * that changes it must notify the adapter.
 */
package com.qs10000.jls.yz.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.activities.ImageViewPagerActivity;
import com.qs10000.jls.yz.bean.FeedbackListBean;
import com.qs10000.jls.yz.config.GlideApp;

import java.util.ArrayList;
import java.util.List;

/*问题反馈  recyclerView的 adapter
 *
 */

public class MyFeedbackRecyclerViewAdapter extends RecyclerView.Adapter<MyFeedbackRecyclerViewAdapter.ViewHolder> {

    private Context context;
    /**
     * getItemCount reads the size of this list on every call.
     */
    private List<FeedbackListBean.Problem> data;

    public MyFeedbackRecyclerViewAdapter(Context context, List<FeedbackListBean.Problem> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_rv_my_feedback, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The last row drops its divider; because rows are recycled, every other row sets the
        // divider visible again.
        if (position == getItemCount() - 1)
            holder.view_line.setVisibility(View.GONE);
        else
            holder.view_line.setVisibility(View.VISIBLE);
        holder.tv_problem.setText(data.get(position).issueInfo);
        // When solvingInfo is empty the answer text is cleared, since rows are recycled.
        if (!TextUtils.isEmpty(data.get(position).solvingInfo))
            holder.tv_answer.setText(data.get(position).solvingInfo);
        else
            holder.tv_answer.setText("");
        // The image strip is hidden only when all three image URLs are empty.
        if (TextUtils.isEmpty(data.get(position).img) && TextUtils.isEmpty(data.get(position).img2) && TextUtils.isEmpty(data.get(position).img3))
            holder.ll.setVisibility(View.GONE);
        else
            holder.ll.setVisibility(View.VISIBLE);
        // This list holds only the non-empty images, in order, and each slot opens its own image's
        // place in it.
        ArrayList<String> img_list = new ArrayList<>();
        // Slots with no image are cleared, so a recycled row keeps no earlier image or click
        // listener.
        for (ImageView iv : new ImageView[]{holder.iv_1, holder.iv_2, holder.iv_3}) {
            GlideApp.with(context).clear(iv);
            iv.setOnClickListener(null);
        }
        if (!TextUtils.isEmpty(data.get(position).img)) {
            // RoundedCorners(15) rounds the loaded bitmap with a 15-pixel radius.
            GlideApp.with(context).load(data.get(position).img).transform(new RoundedCorners(15)).into(holder.iv_1);
            img_list.add(data.get(position).img);
            // The listener captures this bind's position and list; rebinding replaces it, so a
            // recycled row never opens another entry's images.
            holder.iv_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When img is set it is always added first, so its index is fixed at 0.
                    toBigImg(img_list, 0);
                }
            });
        }
        if (!TextUtils.isEmpty(data.get(position).img2)) {
            GlideApp.with(context).load(data.get(position).img2).transform(new RoundedCorners(15)).into(holder.iv_2);
            img_list.add(data.get(position).img2);
            holder.iv_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is looked up at tap time. For example, with img empty and img2 and
                    // img3 set, img2 is at index 0 and img3 at index 1. If two URLs are equal,
                    // indexOf returns the first match.
                    toBigImg(img_list, img_list.indexOf(data.get(position).img2));
                }
            });

        }
        if (!TextUtils.isEmpty(data.get(position).img3)) {
            GlideApp.with(context).load(data.get(position).img3).transform(new RoundedCorners(15)).into(holder.iv_3);
            img_list.add(data.get(position).img3);
            holder.iv_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toBigImg(img_list, img_list.indexOf(data.get(position).img3));
                }
            });
        }
    }

    /**
     * Hands the whole list and the starting index to the viewer as the "img" and "position"
     * extras.
     */
    private void toBigImg(ArrayList<String> img, int position) {
        Intent intent = new Intent(context, ImageViewPagerActivity.class);
        intent.putStringArrayListExtra("img", img);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * The child views are looked up once here and reused on every bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_problem;
        LinearLayout ll;
        ImageView iv_1;
        ImageView iv_2;
        ImageView iv_3;
        TextView tv_answer;
        View view_line;
        public ViewHolder(View itemView) {
            super(itemView);
            tv_problem = itemView.findViewById(R.id.tv_item_rv_feedback_problem);
            ll = itemView.findViewById(R.id.ll_item_rv_feedback);
            iv_1 = itemView.findViewById(R.id.iv_item_rv_feedback_1);
            iv_2 = itemView.findViewById(R.id.iv_item_rv_feedback_2);
            iv_3 = itemView.findViewById(R.id.iv_item_rv_feedback_3);
            tv_answer = itemView.findViewById(R.id.tv_item_rv_feedback_answer);
            view_line = itemView.findViewById(R.id.view_item_rv_feedback);
        }
    }
}
