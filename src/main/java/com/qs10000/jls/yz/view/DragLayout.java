/*
 * Slides the content child sideways over the menu child by setting its translationX, without
 * relayout. Finger drags and the open/close animation both go through moveTo, the one place that
 * clamps the offset, updates status and calls the listener. onInterceptTouchEvent takes a gesture
 * from the children once it is a horizontal move past the touch slop, or a down on the uncovered
 * content while not closed. onTouchEvent then follows the finger and on release snaps with open()
 * or close().
 */
package com.qs10000.jls.yz.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Side drawer: the first child is the menu, the second the main content, which slides right by
 * the menu's width to uncover it. A right swipe opens it (when setCanOpen allows), a left swipe
 * or a tap on the uncovered content closes it; open() and close() do the same in a short
 * animation.
 */
public class DragLayout extends FrameLayout {

    private static final int ANIMATION_DURATION = 200;

    public enum Status {
        OPEN, CLOSE, DRAG
    }

    public interface DragListener {
        void onOpen();

        /**
         * percent runs from 0 (closed) to 1 (open).
         */
        void onDrag(float percent);

        void onClose();
    }

    private View menuView;
    private View mainView;
    private DragListener dragListener;
    private Status status = Status.CLOSE;
    private boolean canOpen = true;
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * X of the previous move; each move shifts the content by the change since then.
     */
    private float lastX;
    private boolean dragging;
    /**
     * The running animation, cancelled by a new one or by a finger drag so the two don't both set
     * translationX.
     */
    private ValueAnimator animator;

    public DragLayout(Context context) {
        this(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are taken by position: menu first, content second. With a single child mainView
        // is null, and touch handling and animation then do nothing.
        menuView = getChildAt(0);
        mainView = getChildAt(1);
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * false stops a swipe from opening the drawer; open() still works.
     */
    public void setCanOpen(boolean canOpen) {
        this.canOpen = canOpen;
    }

    public void open() {
        animateTo(getRange());
    }

    public void close() {
        animateTo(0);
    }

    private int getRange() {
        // Menu width after layout; before layout it is 0, so open() then leaves the drawer closed.
        return menuView == null ? 0 : menuView.getWidth();
    }

    private void animateTo(float target) {
        if (mainView == null) {
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        // Starts from the current offset, so a call mid-drag continues smoothly; e.g. open() from
        // 120 with a 300px menu runs 120 to 300 in 200ms, whatever the distance.
        animator = ValueAnimator.ofFloat(mainView.getTranslationX(), target);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /**
     * Places the content at x (kept within 0..range) and reports the move and any new status.
     */
    private void moveTo(float x) {
        int range = getRange();
        // With range 300, x = -20 becomes 0 and x = 350 becomes 300.
        x = Math.max(0, Math.min(x, range));
        mainView.setTranslationX(x);
        Status last = status;
        // x > 0 keeps a zero range from counting as open; the clamp then gives 0, which is CLOSE.
        if (x > 0 && x >= range) {
            status = Status.OPEN;
        } else if (x <= 0) {
            status = Status.CLOSE;
        } else {
            status = Status.DRAG;
        }
        if (dragListener != null) {
            // onDrag fires on every call, even with no change; a zero range reports 0 rather than
            // dividing by zero.
            dragListener.onDrag(range == 0 ? 0 : x / range);
            // onOpen and onClose fire only on entering that status, not on each frame spent there.
            if (status != last && status == Status.OPEN) {
                dragListener.onOpen();
            } else if (status != last && status == Status.CLOSE) {
                dragListener.onClose();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mainView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // While open, every touch on the uncovered content belongs to the drawer.
                return status != Status.CLOSE && downX >= mainView.getTranslationX();
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // While closed only a rightward swipe with canOpen counts; e.g. dx = -40 when
                // closed stays with the children.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)
                        && (status != Status.CLOSE || (dx > 0 && canOpen))) {
                    dragging = true;
                    lastX = ev.getX();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mainView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // Declining the down while closed and canOpen is false means no further events of
                // this gesture arrive here.
                return status != Status.CLOSE || canOpen;
            case MotionEvent.ACTION_MOVE:
                // Needed when the gesture began here rather than through an intercepted move; this
                // check ignores vertical movement.
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // E.g. offset 100, lastX 50 and a finger at 70 give 120.
                    float x = mainView.getTranslationX() + ev.getX() - lastX;
                    if (canOpen || status != Status.CLOSE) {
                        if (animator != null) {
                            animator.cancel();
                        }
                        moveTo(x);
                    }
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // A drag released past half way finishes opening, otherwise it closes.
                    if (mainView.getTranslationX() > getRange() / 2f) {
                        open();
                    } else {
                        close();
                    }
                } else if (status == Status.OPEN) {
                    close();
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
