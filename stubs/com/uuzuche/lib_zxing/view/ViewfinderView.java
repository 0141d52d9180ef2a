// Stand-in for android-zxingLibrary 2.x (com.uuzuche.lib_zxing): the scanner's viewfinder, a plain
// view drawing a centred square frame with the outside dimmed.
package com.uuzuche.lib_zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.uuzuche.lib_zxing.activity.ZXingLibrary;

public class ViewfinderView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewfinderView(Context context) {
        this(context, null);
    }

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        int base = ZXingLibrary.screenMinSide > 0 ? Math.min(ZXingLibrary.screenMinSide, Math.min(w, h)) : Math.min(w, h);
        int side = base * 3 / 5;
        int left = (w - side) / 2, top = (h - side) / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x60000000);
        canvas.drawRect(0, 0, w, top, paint);
        canvas.drawRect(0, top, left, top + side, paint);
        canvas.drawRect(left + side, top, w, top + side, paint);
        canvas.drawRect(0, top + side, w, h, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFF1E88E5);
        // The frame is drawn only when the view is invalidated and has no moving scan line or
        // result points. The library's viewfinder draws both and redraws itself on a timer.
        canvas.drawRect(left, top, left + side, top + side, paint);
    }
}
