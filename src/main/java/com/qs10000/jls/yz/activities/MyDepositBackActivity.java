/*
 * Shows the deposit-refund result page under the 押金 title. It registers a click on the done text,
 * but that case takes no action beyond the base class handler.
 */
package com.qs10000.jls.yz.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.base.BaseActivity;

public class MyDepositBackActivity extends BaseActivity {
    private TextView tvDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_deposit_back);
        initTitle("押金");
        tvDone = findViewById(R.id.activity_deposit_suc_tv_done);
        setOnclick(tvDone);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The done id matches here, but the case only breaks, so the tap gets nothing beyond
        // super.onClick.
        switch (v.getId()) {
            case R.id.activity_deposit_suc_tv_done:
                break;
        }
    }


}
