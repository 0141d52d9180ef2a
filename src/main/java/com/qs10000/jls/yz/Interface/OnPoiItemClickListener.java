/*
 * Callback that receives only the position of a clicked item.
 */
package com.qs10000.jls.yz.Interface;

/**
 * 地图poiItem条目点击接口
 */

public interface OnPoiItemClickListener {
    void onclickItem(int position);
}
