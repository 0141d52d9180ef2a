/*
 * Shows up to five identity-verification images in a fixed slot order: ID front, ID back, handheld
 * ID, shop photo and business licence. The label, placeholder drawable and change hint for each
 * slot come from parallel arrays indexed by position. The image itself comes from img_path, whose
 * size sets the row count. setChangeStatus toggles the change overlay for every row through a full
 * refresh. A tap on an image goes to the listener with the row position.
 */
package com.qs10000.jls.yz.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.orhanobut.logger.Logger;
import com.qs10000.jls.yz.Interface.OnItemClickListener;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.config.GlideApp;

import java.util.ArrayList;
import java.util.List;

public class UserInfoRVAdapter extends RecyclerView.Adapter<UserInfoRVAdapter.ViewHolder> {
    private Context mContext;
    private OnItemClickListener listener;
    /**
     * text, img and hint are parallel five-entry arrays, so index 2 is always the handheld-ID
     * slot, and their order must stay aligned.
     */
    private String[] text = new String[]{"身份证信息页", "身份证国徽页", "手持身份证正面照", "门店照片", "营业执照"};
    private int[] img = new int[]{R.drawable.cardfront_icon, R.drawable.cardback_icon, R.drawable.shouchi_icon,
            R.drawable.paibian_icon, R.drawable.zhizhao_icon};

    private int[] hint = new int[]{R.string.change_hint_1, R.string.change_hint_2, R.string.change_hint_3,
            R.string.change_hint_4, R.string.change_hint_5};
    /**
     * Its size drives getItemCount, so more than five paths would index past the slot arrays.
     */
    private List<String> img_path = new ArrayList<>();
    private boolean isChange = false;

    public UserInfoRVAdapter() {
    }

    public UserInfoRVAdapter(Context context, List<String> img_path) {
        this.img_path = img_path;
        this.mContext = context;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_item_business_license;
        ImageView iv_item_rv;
        TextView tv_authentication_hint;
        RelativeLayout rl_item_rv_change;
        TextView tv_item_rv_change;

        ViewHolder(View view) {
            super(view);
            tv_item_business_license = view.findViewById(R.id.tv_item_business_license);
            iv_item_rv = view.findViewById(R.id.iv_item_rv);
            tv_authentication_hint = view.findViewById(R.id.tv_authentication_hint);
            rl_item_rv_change = view.findViewById(R.id.rl_item_rv_change);
            tv_item_rv_change = view.findViewById(R.id.tv_item_rv_change);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The no-argument constructor leaves the context to the list the adapter is attached to.
        if (mContext == null) {
            mContext = parent.getContext();
        }
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_rv_identity_verification, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        //直接加载
        Logger.i(String.valueOf(position));
        // position selects the slot: position 4 shows the licence label, licence placeholder and
        // hint 5.
        holder.tv_item_business_license.setText(text[position]);
        // The authentication hint is hidden on every bind.
        holder.tv_authentication_hint.setVisibility(View.GONE);
        // Skipping both the disk and memory caches makes each bind reload the image, so a new
        // picture saved under the same path still shows.
        GlideApp.with(mContext).load(img_path.get(position)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                .placeholder(img[position]).into(holder.iv_item_rv);
        holder.iv_item_rv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener must be set before images can be tapped, since it is used without a
                // check.
                listener.onItemClick(view, holder.getAdapterPosition());
            }
        });

        // The overlay and its slot-specific hint appear only in change mode; otherwise they are
        // hidden, so recycled rows do not keep a stale overlay.
        if (isChange) {
            holder.rl_item_rv_change.setVisibility(View.VISIBLE);
            holder.tv_item_rv_change.setText(hint[position]);
        } else holder.rl_item_rv_change.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return img_path.size();
    }

    /**
     * 是否进入修改状态
     */
    public void setChangeStatus(boolean flag) {
        // A full refresh is needed because every row's overlay depends on this flag.
        this.isChange = flag;
        notifyDataSetChanged();
    }


    /**
     * RecyclerView  item点击事件
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setImgList(List<String> img_path) {
        // Replaces the list reference without notifying, so the caller must trigger a refresh for
        // the new paths and count to show.
        this.img_path = img_path;
    }
}
