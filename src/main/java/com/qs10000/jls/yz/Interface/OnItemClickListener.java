/*
 * Callback reporting a clicked view together with its list position.
 */
package com.qs10000.jls.yz.Interface;

import android.view.View;

/**
 * RecyclerView条目点击接口
 */

public interface OnItemClickListener {

    void onItemClick(View view,int position);
}
