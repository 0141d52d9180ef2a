// Stand-in for SpringView 1.x (com.liaoinstan.springview): the pull-down (refresh) indicator.
package com.liaoinstan.springview.container;

import android.content.Context;

public class DefaultHeader extends TextHander {

    public DefaultHeader(Context context) {
        super(context, "下拉刷新", "松开刷新", "正在刷新...");
    }
}
