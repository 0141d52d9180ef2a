// Stand-in for SpringView 1.x (com.liaoinstan.springview): a container around one content child
// from XML. Pulling the content down while it cannot scroll up (past LIMIT_DP after half-speed
// damping) and letting go calls onRefresh(); pulling up while it cannot scroll down calls
// onLoadmore(). The header or footer stays shown until onFinishFreshAndLoad().
package com.liaoinstan.springview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SpringView extends FrameLayout {

    public interface OnFreshListener {
        void onRefresh();

        void onLoadmore();
    }

    public enum Type {FOLLOW, OVERLAP}

    /** An indicator shown above (header) or below (footer) the content while it is pulled. */
    public interface DragHander {
        View getView(ViewGroup parent);

        /** Pulled, and whether letting go now would refresh or load. */
        void onDrag(boolean overLimit);

        /** Let go past the limit: refreshing or loading. */
        void onStart();

        /** Hidden again. */
        void onFinish();
    }

    private static final int LIMIT_DP = 40;

    private DragHander header, footer;
    private View headerView, footerView;
    private OnFreshListener listener;
    private Type type = Type.FOLLOW;
    private final int touchSlop;
    private final int limit;
    private float downY;
    private boolean dragging;

    public SpringView(Context context) {
        this(context, null);
    }

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        limit = (int) (LIMIT_DP * context.getResources().getDisplayMetrics().density);
    }

    public void setHeader(DragHander header) {
        if (headerView != null) {
            removeView(headerView);
        }
        this.header = header;
        headerView = addHander(header, Gravity.TOP);
    }

    public void setFooter(DragHander footer) {
        if (footerView != null) {
            removeView(footerView);
        }
        this.footer = footer;
        footerView = addHander(footer, Gravity.BOTTOM);
    }

    private View addHander(DragHander hander, int gravity) {
        View v = hander.getView(this);
        v.setVisibility(INVISIBLE);
        addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, gravity));
        return v;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setListener(OnFreshListener listener) {
        this.listener = listener;
    }

    /** Ends a refresh or load: the content goes back and the indicators hide. */
    public void onFinishFreshAndLoad() {
        dragging = false;
        moveTo(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (canPull(ev.getY() - downY)) {
                    dragging = true;
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && canPull(dy)) {
                    dragging = true;
                }
                if (dragging) {
                    moveTo(dy / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging && canPull(dy)) {
                    dragging = true;
                }
                if (dragging) {
                    release(dy / 2);
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    onFinishFreshAndLoad();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /** A pull of dy starts a drag if it passes the slop and the content is at that edge. */
    private boolean canPull(float dy) {
        if (Math.abs(dy) <= touchSlop) {
            return false;
        }
        int direction = dy > 0 ? -1 : 1;
        View content = content();
        return content == null || !content.canScrollVertically(direction);
    }

    /** The content: the child that is neither header nor footer. */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView) {
                return child;
            }
        }
        return null;
    }

    private void release(float offset) {
        if (Math.abs(offset) < limit) {
            moveTo(0);
            return;
        }
        if (offset > 0) {
            View v = headerView;
            moveTo(v != null && v.getHeight() > 0 ? v.getHeight() : limit);
            if (header != null) {
                header.onStart();
            }
            if (listener != null) {
                listener.onRefresh();
            }
        } else {
            View v = footerView;
            moveTo(-(v != null && v.getHeight() > 0 ? v.getHeight() : limit));
            if (footer != null) {
                footer.onStart();
            }
            if (listener != null) {
                listener.onLoadmore();
            }
        }
    }

    /** Shows the content pulled by offset (down when positive) with the matching indicator. */
    private void moveTo(float offset) {
        View content = content();
        if (content != null) {
            content.setTranslationY(type == Type.FOLLOW ? offset : 0);
        }
        if (headerView != null) {
            headerView.setTranslationY(offset - headerView.getHeight());
            showHander(header, headerView, offset > 0, offset);
        }
        if (footerView != null) {
            footerView.setTranslationY(footerView.getHeight() + offset);
            showHander(footer, footerView, offset < 0, offset);
        }
    }

    private void showHander(DragHander hander, View v, boolean shown, float offset) {
        if (shown) {
            v.setVisibility(VISIBLE);
            if (dragging) {
                hander.onDrag(Math.abs(offset) >= limit);
            }
        } else if (v.getVisibility() == VISIBLE) {
            v.setVisibility(INVISIBLE);
            hander.onFinish();
        }
    }
}
