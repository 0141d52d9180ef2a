package com.qs10000.jls.yz.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic RecyclerView adapter over one row layout: subclasses bind a row in convert. The list
 * passed in is kept by reference, so callers change it and call notifyDataSetChanged.
 */
public abstract class BaseAdapter<T, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {

    protected Context context;
    private int layoutResId;
    private List<T> datas;

    public BaseAdapter(Context context, int layoutResId) {
        this(context, layoutResId, new ArrayList<T>());
    }

    public BaseAdapter(Context context, int layoutResId, List<T> datas) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.datas = datas;
    }

    /**
     * Binds one row; item is the list entry at the holder's position.
     */
    protected abstract void convert(VH holder, T item);

    @SuppressWarnings("unchecked")
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        // Rows bind their own click listeners in convert, so no whole-row listener is passed.
        return (VH) new BaseViewHolder(view, null);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        convert(holder, datas.get(position));
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    /**
     * Whole-row click, reported by BaseViewHolder with the row's layout position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
