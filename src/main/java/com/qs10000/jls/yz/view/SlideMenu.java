package com.qs10000.jls.yz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Side menu container; HomeActivity keeps a field of this type, but the drawer in use is
 * DragLayout.
 */
public class SlideMenu extends FrameLayout {

    public SlideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
