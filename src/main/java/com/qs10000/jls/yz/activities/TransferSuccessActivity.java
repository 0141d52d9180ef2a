/*
 * Sets up the handoff-success screen: after the layout is set, initView applies the title and
 * binds the count, image, income, reduction, total and rule views. Only the rule view is passed to
 * setOnclick, so its clicks reach onClick; the other views are display-only here. Nothing in this
 * class fills these views with values.
 */
package com.qs10000.jls.yz.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.base.BaseActivity;

public class TransferSuccessActivity extends BaseActivity {
    private TextView tvSuccessNum;
    private ImageView ivSuccessImg;
    private TextView tvIncome;
    private TextView tvReduction;
    private TextView tvReductionRule;
    private TextView tvTotal;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_success);
        initView();
    }

    private void initView() {
        initTitle("\u4ea4\u63a5\u6210\u529f");
        tvSuccessNum = findViewById(R.id.tv_transfer_success_num);
        ivSuccessImg = findViewById(R.id.tv_transfer_success_img);
        tvIncome = findViewById(R.id.tv_transfer_success_income);
        tvReduction = findViewById(R.id.tv_transfer_success_reduction);
        tvTotal = findViewById(R.id.tv_transfer_success_total);
        tvReductionRule = findViewById(R.id.tv_transfer_success_rule);
        setOnclick(tvReductionRule);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }
}
