package com.qs10000.jls.yz.utils;

import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qs10000.jls.yz.R;

/**
 * Centred prompt popups over a shaded screen: type 1 has one button, type 2 a left and a right
 * button. Back or a tap on the shade closes them, except when the anchor is tagged
 * "can not Back" (a forced update).
 */
public class PopupWindowUtils {

    private static final String TAG_CAN_NOT_BACK = "can not Back";

    private PopupWindow popupWindow;
    private TextView tvContent;

    public void createType1(View anchor, String title, String content, String button, View.OnClickListener listener) {
        View view = View.inflate(anchor.getContext(), R.layout.popup_type1, null);
        setTexts(view, title, content);
        TextView tvButton = view.findViewById(R.id.tv_popup_button);
        tvButton.setText(button);
        tvButton.setOnClickListener(listener);
        show(anchor, view);
    }

    public void createType2(View anchor, String title, String content, String leftBtn, String rightBtn,
                            View.OnClickListener leftListener, View.OnClickListener rightListener) {
        View view = View.inflate(anchor.getContext(), R.layout.popup_type2, null);
        setTexts(view, title, content);
        TextView tvLeft = view.findViewById(R.id.tv_popup_left);
        tvLeft.setText(leftBtn);
        tvLeft.setOnClickListener(leftListener);
        TextView tvRight = view.findViewById(R.id.tv_popup_right);
        tvRight.setText(rightBtn);
        tvRight.setOnClickListener(rightListener);
        show(anchor, view);
    }

    /**
     * Aligns the content to the left, for long texts such as release notes. Call after create.
     */
    public void setTextLeft() {
        if (tvContent != null) {
            tvContent.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        }
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * A null or empty content hides its line.
     */
    private void setTexts(View view, String title, String content) {
        ((TextView) view.findViewById(R.id.tv_popup_title)).setText(title);
        tvContent = view.findViewById(R.id.tv_popup_content);
        if (TextUtils.isEmpty(content)) {
            tvContent.setVisibility(View.GONE);
        } else {
            tvContent.setText(content);
        }
    }

    private void show(View anchor, View view) {
        final boolean cancelable = !TAG_CAN_NOT_BACK.equals(anchor.getTag());
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Focus lets back close it; the background drawable is what PopupWindow needs for that.
        popupWindow.setFocusable(cancelable);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        view.findViewById(R.id.layout_popup_shade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelable) {
                    dismiss();
                }
            }
        });
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
