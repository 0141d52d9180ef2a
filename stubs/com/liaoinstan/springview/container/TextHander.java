// Stand-in for SpringView 1.x (com.liaoinstan.springview): shared text indicator of DefaultHeader
// and DefaultFooter.
package com.liaoinstan.springview.container;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.liaoinstan.springview.widget.SpringView;

/**
 * These indicators are text only, while SpringView's DefaultHeader and DefaultFooter also show a
 * progress spinner during a refresh or load.
 */
abstract class TextHander extends TextView implements SpringView.DragHander {
    private final String pullText, releaseText, busyText;

    TextHander(Context context, String pullText, String releaseText, String busyText) {
        super(context);
        this.pullText = pullText;
        this.releaseText = releaseText;
        this.busyText = busyText;
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        setGravity(Gravity.CENTER);
        setText(pullText);
    }

    @Override
    public View getView(ViewGroup parent) {
        return this;
    }

    @Override
    public void onDrag(boolean overLimit) {
        setText(overLimit ? releaseText : pullText);
    }

    @Override
    public void onStart() {
        setText(busyText);
    }

    @Override
    public void onFinish() {
        setText(pullText);
    }
}
