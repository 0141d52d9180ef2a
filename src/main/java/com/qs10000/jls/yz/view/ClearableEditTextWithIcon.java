package com.qs10000.jls.yz.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.qs10000.jls.yz.R;

/**
 * EditText with a clear icon at its right end, shown while it is enabled, focused and not empty;
 * a tap on the icon empties the field. Icons set on the other sides in XML are kept.
 */
public class ClearableEditTextWithIcon extends AppCompatEditText {

    private Drawable clearIcon;

    public ClearableEditTextWithIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearIcon = ContextCompat.getDrawable(context, R.drawable.close_black);
        int size = (int) getTextSize();
        clearIcon.setBounds(0, 0, size, size);
        updateClearButton();
    }

    /**
     * Hides the icon, e.g. when the field is locked; typing or focusing again brings it back.
     */
    public void removeClearButton() {
        setClearIconVisible(false);
    }

    private void updateClearButton() {
        setClearIconVisible(isEnabled() && hasFocus() && getText() != null && getText().length() > 0);
    }

    private void setClearIconVisible(boolean visible) {
        if (clearIcon == null) {
            return;
        }
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearIcon : null, drawables[3]);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearButton();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearButton();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateClearButton();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearIcon.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
