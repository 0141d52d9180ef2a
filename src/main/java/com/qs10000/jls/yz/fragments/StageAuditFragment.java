/*
 * Shows the information audit screen and routes taps on the contact text to the base class click
 * handling, which onClick passes through unchanged.
 */
package com.qs10000.jls.yz.fragments;

import android.view.View;
import android.widget.TextView;

import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.base.BaseFragment;

/**
 * 信息审核
 */

public class StageAuditFragment extends BaseFragment {

    private TextView tvConcact;

    @Override
    protected int inflateView() {
        return R.layout.fragment_stage_audit;
    }

    @Override
    protected void initView(View view) {
        initTitle("信息审核");
        tvConcact = view.findViewById(R.id.tv_fragment_stage_concact);
        setOnclick(tvConcact);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
