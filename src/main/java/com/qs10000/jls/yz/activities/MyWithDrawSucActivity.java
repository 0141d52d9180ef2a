/*
 * Shows the withdrawal success page under the 提现 title. It looks up the money, account and done
 * views, and tapping done finishes the activity to go back to the previous screen. Nothing in this
 * class writes a value into the money or account text.
 */
package com.qs10000.jls.yz.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.base.BaseActivity;

public class MyWithDrawSucActivity extends BaseActivity {
    private TextView tvMoney;
    private TextView tvAccount;
    private TextView tvDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_with_draw_suc);
        initTitle("提现");
        initView();
    }

    private void initView() {
        tvMoney = findViewById(R.id.activity_withdraw_suc_tv_money);
        tvAccount = findViewById(R.id.activity_withdraw_suc_tv_account);
        tvDone = findViewById(R.id.activity_withdraw_suc_tv_done);
        setOnclick(tvDone);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.activity_withdraw_suc_tv_done:
                // Closing here returns to the screen that started this one.
                finish();
                break;
        }
    }

}
