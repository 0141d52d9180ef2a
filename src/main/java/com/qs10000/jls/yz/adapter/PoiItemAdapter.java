/*
 * Lists AMap POI search results, showing each item's title and snippet. A tap on a row container
 * passes that row's adapter position to the listener set through setListener.
 */
package com.qs10000.jls.yz.adapter;

import android.content.Context;
import android.view.View;

import com.amap.api.services.core.PoiItem;
import com.qs10000.jls.yz.Interface.OnPoiItemClickListener;
import com.qs10000.jls.yz.R;

import java.util.List;

public class PoiItemAdapter extends BaseAdapter<PoiItem, BaseViewHolder> {
    private OnPoiItemClickListener listener;

    public void setListener(OnPoiItemClickListener listener) {
        this.listener = listener;
    }

    public PoiItemAdapter(Context context, int res) {
        super(context, res);
    }

    public PoiItemAdapter(Context context, int res, List<PoiItem> datas) {
        super(context, res, datas);
    }

    @Override
    protected void convert(final BaseViewHolder holder, PoiItem poiItem) {
        holder.getTextView(R.id.tv_layout_poi_item_name).setText(poiItem.getTitle());
        holder.getTextView(R.id.tv_layout_poi_item_addr).setText(poiItem.getSnippet());
        // The listener is dereferenced when tapped, so setListener must run before the user can
        // tap. Reading the position at click time reflects any shifts after binding.
        holder.getView(R.id.layout_poi_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onclickItem(holder.getAdapterPosition());
            }
        });
    }
}
