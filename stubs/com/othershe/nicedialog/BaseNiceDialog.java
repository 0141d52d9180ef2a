// Stand-in for NiceDialog 1.1.x (com.othershe.nicedialog): a support DialogFragment that inflates
// a layout, lets the caller bind it, and applies dim, width, bottom gravity and cancelability.
package com.othershe.nicedialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseNiceDialog extends DialogFragment {
    private float dimAmount = 0.5f;
    private boolean showBottom;
    private boolean outCancel = true;
    // dp when > 0; a LayoutParams value (-1 match, -2 wrap) when < 0; 0 = not set
    private int width;

    protected abstract int intLayoutId();

    protected abstract void convertView(ViewHolder holder, BaseNiceDialog dialog);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(intLayoutId(), container, false);
        convertView(new ViewHolder(view), this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        dialog.setCancelable(outCancel);
        dialog.setCanceledOnTouchOutside(outCancel);
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = dimAmount;
        if (showBottom) {
            lp.gravity = Gravity.BOTTOM;
        }
        if (width > 0) {
            lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width,
                    getResources().getDisplayMetrics());
        } else if (width < 0) {
            // Negative widths are passed to the window raw here, so -1 becomes MATCH_PARENT.
            // NiceDialog reads -1 as wrap content.
            lp.width = width;
        } else {
            // An unset width (0) wraps the content here unless the dialog is shown at the bottom.
            // NiceDialog instead sets the screen width less twice its margin, so its centred
            // dialogs also span the screen.
            lp.width = showBottom ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT;
        }
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public BaseNiceDialog setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        return this;
    }

    public BaseNiceDialog setShowBottom(boolean showBottom) {
        this.showBottom = showBottom;
        return this;
    }

    public BaseNiceDialog setWidth(int width) {
        this.width = width;
        return this;
    }

    public BaseNiceDialog setOutCancel(boolean outCancel) {
        this.outCancel = outCancel;
        return this;
    }

    /** Adds the dialog under a fresh tag; a dialog still added (shown again) is removed first. */
    public BaseNiceDialog show(FragmentManager manager) {
        manager.executePendingTransactions();
        if (isAdded()) {
            manager.beginTransaction().remove(this).commitNow();
        }
        // show(manager, tag) commits without allowing state loss, so it throws if called after the
        // activity has saved its state. NiceDialog adds the fragment with commitAllowingStateLoss
        // and does not throw there.
        show(manager, String.valueOf(System.currentTimeMillis()));
        return this;
    }
}
