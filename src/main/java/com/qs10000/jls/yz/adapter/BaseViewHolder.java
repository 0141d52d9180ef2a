/*
 * A RecyclerView holder that caches child views by id after the first lookup and passes taps on
 * the whole row to BaseAdapter's item-click listener with the row's layout position. Every typed
 * getter goes through retrieveView, so an id that exists in the row is searched with findViewById
 * only once per holder.
 */
package com.qs10000.jls.yz.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/*
 *
 * BaseViewHolder 快速通用的ViewHolder
 */

public class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * The cache stays valid for the holder's life because a holder always wraps the same itemView.
     */
    private SparseArray<View> views;        //存放控件的集合，提升查找效率
    private BaseAdapter.OnItemClickListener onItemClickListener;

    public BaseViewHolder(View itemView, BaseAdapter.OnItemClickListener onItemClickListener) {
        super(itemView);
        // Registering the holder here makes the whole row report taps through onClick below, even
        // when convert sets no listeners of its own.
        itemView.setOnClickListener(this);
        this.onItemClickListener = onItemClickListener;
        views = new SparseArray<>();
    }

    //获取TextView
    public TextView getTextView(int viewId) {
        return retrieveView(viewId);
    }

    //获取Button
    public Button getButton(int viewId) {
        return retrieveView(viewId);
    }

    //获取ImageView
    public ImageView getImageView(int viewId) {
        return retrieveView(viewId);
    }

    //获取自定义View
    public View getView(int viewId) {
        return retrieveView(viewId);
    }

    //查询效率的提升，通过避免重新搜索，缓存已经搜索到的view
    protected <T extends View> T retrieveView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            //如果没有储存过该组件，则通过findViewById寻找
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // This is an unchecked cast: the type the caller asks for must match the view the id
        // names, or a ClassCastException is thrown at the caller's assignment.
        return (T) view;
    }


    @Override
    public void onClick(View v) {
        // A null listener is allowed; the tap is then simply ignored.
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(v, getLayoutPosition());
        }
    }

}
