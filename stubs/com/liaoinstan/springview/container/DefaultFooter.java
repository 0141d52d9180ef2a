// Stand-in for SpringView 1.x (com.liaoinstan.springview): the pull-up (load more) indicator.
package com.liaoinstan.springview.container;

import android.content.Context;

public class DefaultFooter extends TextHander {

    public DefaultFooter(Context context) {
        super(context, "上拉加载", "松开加载", "正在加载...");
    }
}
