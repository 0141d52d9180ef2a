/*
 * Gives each grid item a left inset that shrinks from the first column to the last. The inset per
 * column step is computed once, in the constructor, from the screen width, the span count and a
 * padding converted by DensityUtil.dip2px.
 */
package com.qs10000.jls.yz.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.blankj.utilcode.util.ScreenUtils;
import com.qs10000.jls.yz.utils.DensityUtil;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;

    private int perItemSpace;

    public SpacingItemDecoration(Context context,int padding, int spanCount){
        padding = DensityUtil.dip2px(context,padding);
        this.spanCount = spanCount;
        // Integer division truncates at each step. For example, with a 1080 px screen, 90 px after
        // conversion and 3 spans: (1080 - 270) / 4 = 202, and 202 / 3 = 67.
        perItemSpace = (ScreenUtils.getScreenWidth() - padding * spanCount) / (spanCount+1) / spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int itemPosition = parent.getChildAdapterPosition(view);
        // With spanCount 3 and perItemSpace 67, the offsets for positions 0, 1 and 2 are 201, 134
        // and 67. The pattern repeats on every row.
        outRect.left = perItemSpace * (spanCount - itemPosition % spanCount);
    }
}
