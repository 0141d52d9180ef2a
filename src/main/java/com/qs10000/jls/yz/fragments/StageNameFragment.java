/*
 * Collects the station name inside RegisterActivity's flow. The name is stored in
 * DataUtil.stageName, then a single reused StageWorkTimeFragment is shown. Input passes through
 * ExpressionInputFilter and is cut at 15 characters.
 */
package com.qs10000.jls.yz.fragments;

import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.activities.RegisterActivity;
import com.qs10000.jls.yz.base.BaseFragment;
import com.qs10000.jls.yz.utils.DataUtil;
import com.qs10000.jls.yz.utils.ExpressionInputFilter;

/**
 * 门店名称
 */

public class StageNameFragment extends BaseFragment {

    private static final String TAG = "StageNameFragment";

    private TextView tvNext;

    private EditText etStageName;

    private String stageName;
    private String addr;

    private RegisterActivity ra;
    private StageWorkTimeFragment workTimeFragment;

    @Override
    protected int inflateView() {
        return R.layout.fragment_stage_name;
    }

    @Override
    protected void initView(View view) {
        ra = (RegisterActivity) getActivity();
        initTitle("驿站名称");
        etStageName = view.findViewById(R.id.et_fragment_stage_name);
        // LengthFilter(15) drops typed or pasted text beyond 15 characters, so a saved name is
        // never longer than that.
        etStageName.setFilters(new InputFilter[]{new ExpressionInputFilter(), new InputFilter.LengthFilter(15)});
        tvNext = view.findViewById(R.id.tv_fragment_stage_name_next);
        setOnclick(tvNext);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_fragment_stage_name_next:
                stageName = etStageName.getText().toString();
                // TextUtils.isEmpty already covers both null and the empty string. A name made
                // only of spaces still passes.
                if (TextUtils.isEmpty(stageName) || stageName == null) {
                    ToastUtils.showShort("您还没有输入驿站名称");
                    return;
                }
                saveStageName();
                break;
        }
    }

    private void saveStageName() {
        // DataUtil.stageName is a static field, so the name stays available after this fragment is
        // left.
        DataUtil.stageName = stageName;
        // Created on the first valid next tap and reused, so the same work time fragment instance
        // is shown each time.
        if (workTimeFragment == null) {
            workTimeFragment = new StageWorkTimeFragment();
        }
        ra.switchFragment(workTimeFragment, true);
    }
}
