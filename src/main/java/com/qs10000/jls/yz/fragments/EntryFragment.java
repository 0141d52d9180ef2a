/*
 * Single entry page whose button stores isFirst as false in the user settings, opens
 * RegisterActivity and finishes the host activity.
 */
package com.qs10000.jls.yz.fragments;

import android.view.View;
import android.widget.TextView;

import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.activities.RegisterActivity;
import com.qs10000.jls.yz.base.BaseFragment;
import com.qs10000.jls.yz.utils.SPUtils;

public class EntryFragment extends BaseFragment {

    private TextView tv;


    @Override
    protected void initView(View view) {
        tv = view.findViewById(R.id.btn_entry);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is written with apply before leaving; finishing the host means back
                // navigation skips this page.
                SPUtils.userSetting(mContext).edit().putBoolean("isFirst", false).apply();
                readyGo(RegisterActivity.class);
                getActivity().finish();
            }
        });
    }

    @Override
    protected int inflateView() {
        return R.layout.item_fragment_entry;
    }
}
