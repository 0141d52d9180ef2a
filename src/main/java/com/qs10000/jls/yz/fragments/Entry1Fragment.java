/*
 * Guide page that shows one of two images chosen by the "item" argument. When its button is
 * tapped, it stores isFirst as false in the user settings, opens RegisterActivity and finishes the
 * host activity.
 */
package com.qs10000.jls.yz.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.activities.RegisterActivity;
import com.qs10000.jls.yz.base.BaseFragment;
import com.qs10000.jls.yz.utils.SPUtils;

public class Entry1Fragment extends BaseFragment {

    private TextView tv;


    @Override
    protected void initView(View view) {
        ImageView iv = view.findViewById(R.id.entry1_iv);
        TextView tv = view.findViewById(R.id.btn_entry1);
        Bundle arguments = getArguments();
        // Arguments must be set before the view is built. An item of 0 shows guide_1, 1 shows
        // guide_2, and any other value keeps the layout's own image.
        int item = arguments.getInt("item", 0);
        if (item == 0){
            iv.setImageResource(R.mipmap.guide_1);
        }else if (item == 1){
            iv.setImageResource(R.mipmap.guide_2);
        }

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // apply writes the flag asynchronously. The host activity is finished after
                // RegisterActivity starts, so going back does not return to the guide.
                SPUtils.userSetting(mContext).edit().putBoolean("isFirst", false).apply();
                readyGo(RegisterActivity.class);
                getActivity().finish();
            }
        });
    }

    @Override
    protected int inflateView() {
        return R.layout.item_fragment_entry1;
    }
}
