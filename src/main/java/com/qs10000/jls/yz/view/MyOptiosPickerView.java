package com.qs10000.jls.yz.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.CustomListener;
import com.qs10000.jls.yz.R;

import java.util.List;

/**
 * Four-column option picker for an hour range "HH:MM-HH:MM" (start hour, start minute, end hour,
 * end minute), shown over a shaded screen. The caller's layout (setLayoutRes) holds the four
 * NumberPicker columns; its own buttons call returnData() to report the chosen indexes.
 */
public class MyOptiosPickerView {

    private final Builder builder;
    private final Dialog dialog;
    private final NumberPicker[] pickers = new NumberPicker[4];
    /**
     * The view passed to show(), handed back to the listener.
     */
    private View clickView;

    private MyOptiosPickerView(Builder builder) {
        this.builder = builder;
        Context context = builder.context;
        View content = LayoutInflater.from(context).inflate(builder.layoutRes, null);
        content.setBackgroundColor(builder.bgColor);
        TextView tvTitle = content.findViewById(R.id.tv_timepick_title);
        tvTitle.setText(builder.titleText);
        content.findViewById(R.id.layout_timepick_title).setBackgroundColor(builder.titleBgColor);
        int[] ids = {R.id.np_timepick_option1, R.id.np_timepick_option2, R.id.np_timepick_option3, R.id.np_timepick_option4};
        for (int i = 0; i < 4; i++) {
            pickers[i] = content.findViewById(ids[i]);
            pickers[i].setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                pickers[i].setTextColor(builder.textColorCenter);
                pickers[i].setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                        builder.contentTextSize, context.getResources().getDisplayMetrics()));
            }
        }
        if (builder.customListener != null) {
            builder.customListener.customLayout(content);
        }

        // The shade fills the screen; the picker sits at the bottom, or in the middle as a dialog.
        FrameLayout shade = new FrameLayout(context);
        shade.setBackgroundColor(builder.backgroundId);
        shade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        content.setClickable(true);
        shade.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, builder.isDialog ? Gravity.CENTER : Gravity.BOTTOM));
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(shade);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setDimAmount(0f);
        }
    }

    /**
     * Fills the four columns, each entry followed by its label, and selects the options given
     * to the builder (kept within each column).
     */
    public void setNPicker(List<String> options1, List<String> options2, List<String> options3, List<String> options4) {
        List<?>[] options = {options1, options2, options3, options4};
        for (int i = 0; i < 4; i++) {
            String label = builder.labels[i] == null ? "" : builder.labels[i];
            String[] values = new String[options[i].size()];
            for (int j = 0; j < values.length; j++) {
                values[j] = options[i].get(j) + label;
            }
            pickers[i].setDisplayedValues(null);
            pickers[i].setMinValue(0);
            pickers[i].setMaxValue(Math.max(values.length - 1, 0));
            pickers[i].setDisplayedValues(values.length == 0 ? null : values);
            pickers[i].setValue(Math.max(0, Math.min(builder.selectOptions[i], values.length - 1)));
        }
    }

    /**
     * Reports the four selected indexes to the listener.
     */
    public void returnData() {
        if (builder.listener != null) {
            builder.listener.onOptionsSelect(pickers[0].getValue(), pickers[1].getValue(),
                    pickers[2].getValue(), pickers[3].getValue(), clickView);
        }
    }

    /**
     * v is the view that opened the picker; withAnim picks the dialog's slide-in animation.
     */
    public void show(View v, boolean withAnim) {
        clickView = v;
        Window window = dialog.getWindow();
        if (window != null && withAnim) {
            window.setWindowAnimations(android.R.style.Animation_InputMethod);
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, int options4, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private int layoutRes = R.layout.layout_timepick;
        private CustomListener customListener;
        private final int[] selectOptions = new int[4];
        private final String[] labels = new String[4];
        private String titleText = "";
        private int contentTextSize = 18;
        private int bgColor = Color.WHITE;
        private int titleBgColor = Color.WHITE;
        private int textColorCenter = Color.BLACK;
        private int backgroundId = 0x80000000;
        private boolean isDialog;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /**
         * res must hold the title and the four columns of layout_timepick; customListener gets the
         * inflated view to bind its buttons.
         */
        public Builder setLayoutRes(int res, CustomListener customListener) {
            this.layoutRes = res;
            this.customListener = customListener;
            return this;
        }

        public Builder setSelectOptions(int option1, int option2, int option3, int option4) {
            selectOptions[0] = option1;
            selectOptions[1] = option2;
            selectOptions[2] = option3;
            selectOptions[3] = option4;
            return this;
        }

        public Builder setTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        /**
         * In sp; applied from Android 10, where NumberPicker takes a text size.
         */
        public Builder setContentTextSize(int contentTextSize) {
            this.contentTextSize = contentTextSize;
            return this;
        }

        /**
         * NumberPicker draws its own divider, so the colour is not used.
         */
        public Builder setDividerColor(int dividerColor) {
            return this;
        }

        public Builder setBgColor(int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        /**
         * NumberPicker draws every row in one colour (textColorCenter), so this one is not used.
         */
        public Builder setTextColorOut(int textColorOut) {
            return this;
        }

        public Builder setTitleBgColor(int titleBgColor) {
            this.titleBgColor = titleBgColor;
            return this;
        }

        /**
         * true centres the picker; false puts it at the bottom of the screen.
         */
        public Builder isDialog(boolean isDialog) {
            this.isDialog = isDialog;
            return this;
        }

        /**
         * Applied from Android 10, where NumberPicker takes a text colour.
         */
        public Builder setTextColorCenter(int textColorCenter) {
            this.textColorCenter = textColorCenter;
            return this;
        }

        /**
         * The labels follow every entry here, which is what false asks for.
         */
        public Builder isCenterLabel(boolean isCenterLabel) {
            return this;
        }

        public Builder setLabels(String label1, String label2, String label3, String label4) {
            labels[0] = label1;
            labels[1] = label2;
            labels[2] = label3;
            labels[3] = label4;
            return this;
        }

        /**
         * Colour of the shade over the rest of the screen.
         */
        public Builder setBackgroundId(int backgroundId) {
            this.backgroundId = backgroundId;
            return this;
        }

        public MyOptiosPickerView build() {
            return new MyOptiosPickerView(this);
        }
    }
}
