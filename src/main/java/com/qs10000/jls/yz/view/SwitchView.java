package com.qs10000.jls.yz.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.qs10000.jls.yz.R;

/**
 * On/off switch drawn as a rounded track with a round thumb. A tap does not flip it: it asks the
 * listener (toggleToOn when off, toggleToOff when on), and the owner flips it with toggleSwitch
 * once the change is accepted.
 */
public class SwitchView extends View {

    /**
     * getState() values; callers compare with STATE_SWITCH_ON.
     */
    private static final int STATE_SWITCH_OFF = 1;
    public static final int STATE_SWITCH_ON = 4;

    private int state = STATE_SWITCH_OFF;
    private OnStateChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private final int colorOn;
    private final int colorOff;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        colorOn = ContextCompat.getColor(context, R.color.main_color);
        colorOff = ContextCompat.getColor(context, R.color.line_d6);
        setClickable(true);
    }

    public interface OnStateChangedListener {
        void toggleToOn();

        void toggleToOff();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the switch on or off; no listener is called.
     */
    public void toggleSwitch(boolean on) {
        state = on ? STATE_SWITCH_ON : STATE_SWITCH_OFF;
        invalidate();
    }

    /**
     * 4 when on, 1 when off.
     */
    public int getState() {
        return state;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // A finger lifted outside the switch cancels the tap.
        if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= 0 && event.getX() <= getWidth()
                && event.getY() >= 0 && event.getY() <= getHeight()) {
            performClick();
        }
        return true;
    }

    /**
     * A tap on an enabled switch asks the listener for the opposite state.
     */
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (isEnabled() && listener != null) {
            if (state == STATE_SWITCH_ON) {
                listener.toggleToOff();
            } else {
                listener.toggleToOn();
            }
            return true;
        }
        return handled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        float radius = height / 2f;
        track.set(0, 0, width, height);
        paint.setColor(state == STATE_SWITCH_ON ? colorOn : colorOff);
        canvas.drawRoundRect(track, radius, radius, paint);
        // The thumb sits at the right end when on and at the left end when off.
        float inset = height / 15f;
        float centerX = state == STATE_SWITCH_ON ? width - radius : radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(centerX, radius, radius - inset, paint);
    }
}
