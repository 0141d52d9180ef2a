// Stand-in for Android-PickerView 3.x (com.bigkoo.pickerview): a one-column options picker. build()
// inflates the custom layout (which holds a ListView with id options1), hands it to the
// CustomListener, and show() lays it over the activity's content at the bottom. Tapping an option
// selects it; returnData() reports the selection to the OnOptionsSelectListener.
package com.bigkoo.pickerview;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.CustomListener;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener optionsSelectListener;
        private int layoutRes = R.layout.pickerview_options;
        private CustomListener customListener;
        private int contentTextSize = 18;
        private int textColorCenter = 0xFF2A2A2A;
        private int textColorOut = 0xFFA8A8A8;
        private int dividerColor = 0xFFD5D5D5;
        private float lineSpacingMultiplier = 1.6f;
        private boolean outSideCancelable = true;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.optionsSelectListener = listener;
        }

        public Builder setLayoutRes(int res, CustomListener listener) {
            this.layoutRes = res;
            this.customListener = listener;
            return this;
        }

        public Builder setContentTextSize(int contentTextSize) {
            this.contentTextSize = contentTextSize;
            return this;
        }

        public Builder setTextColorCenter(int textColorCenter) {
            this.textColorCenter = textColorCenter;
            return this;
        }

        public Builder setTextColorOut(int textColorOut) {
            this.textColorOut = textColorOut;
            return this;
        }

        public Builder setDividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
            return this;
        }

        public Builder setLineSpacingMultiplier(float lineSpacingMultiplier) {
            this.lineSpacingMultiplier = lineSpacingMultiplier;
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            this.outSideCancelable = cancelable;
            return this;
        }

        public <T> OptionsPickerView<T> build() {
            return new OptionsPickerView<>(this);
        }
    }

    private final Builder builder;
    private final FrameLayout rootView;
    private final View contentView;
    private final ListView optionsList;
    private final OptionsAdapter adapter = new OptionsAdapter();
    private List<T> items = new ArrayList<>();
    private int selected;

    OptionsPickerView(Builder builder) {
        this.builder = builder;
        Context context = builder.context;
        rootView = new FrameLayout(context);
        rootView.setBackgroundColor(0x60000000);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (OptionsPickerView.this.builder.outSideCancelable) {
                    dismiss();
                }
            }
        });
        contentView = LayoutInflater.from(context).inflate(builder.layoutRes, rootView, false);
        // taps inside the picker must not reach the cancelling background
        contentView.setClickable(true);
        rootView.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        optionsList = contentView.findViewById(R.id.options1);
        optionsList.setAdapter(adapter);
        optionsList.setDivider(new ColorDrawable(builder.dividerColor));
        optionsList.setDividerHeight(1);
        optionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selected = position;
                adapter.notifyDataSetChanged();
            }
        });
        if (builder.customListener != null) {
            builder.customListener.customLayout(contentView);
        }
    }

    public void setPicker(List<T> optionsItems) {
        items = optionsItems == null ? new ArrayList<T>() : optionsItems;
        selected = 0;
        adapter.notifyDataSetChanged();
    }

    /** Reports the selected option to the OnOptionsSelectListener. */
    public void returnData() {
        if (builder.optionsSelectListener != null) {
            builder.optionsSelectListener.onOptionsSelect(selected, 0, 0, contentView);
        }
    }

    public void show() {
        if (rootView.getParent() == null) {
            ViewGroup decorContent = ((Activity) builder.context).findViewById(android.R.id.content);
            decorContent.addView(rootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void dismiss() {
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    private class OptionsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            tv.setText(String.valueOf(items.get(position)));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.contentTextSize);
            tv.setTextColor(position == selected ? builder.textColorCenter : builder.textColorOut);
            int pad = (int) (tv.getTextSize() * (builder.lineSpacingMultiplier - 1) / 2);
            tv.setPadding(0, pad, 0, pad);
            return tv;
        }
    }
}
