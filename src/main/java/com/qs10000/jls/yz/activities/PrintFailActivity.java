/*
 * Shows the print-failure screen, whose only interactive element is an underlined help link.
 * Tapping the link opens WebViewActivity on the agreement page with type=1, titled "遇到问题", with
 * the same flags as the other rule pages.
 */
package com.qs10000.jls.yz.activities;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.SpanUtils;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.base.BaseActivity;
import com.qs10000.jls.yz.config.UrlConstant;

public class PrintFailActivity extends BaseActivity {
    private TextView tvRule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_fail);
        initView();
    }

    private void initView() {
        tvRule = findViewById(R.id.activity_print_fail_tv_rule);
        // The link is styled in main_color with an underline so it reads as clickable.
        SpannableStringBuilder ruleLink = new SpanUtils().append("遇到问题?")
                .setForegroundColor(ContextCompat.getColor(mContext, R.color.main_color))
                .setUnderline()
                .create();
        tvRule.setText(ruleLink);
        // Registers the link so that this activity's onClick receives its id.
        setOnclick(tvRule);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.activity_print_fail_tv_rule:
                Bundle bundle = new Bundle();
                // type=1 picks the help page, while the package detail screen uses 2 and 3 for its
                // rule pages.
                bundle.putString("url", UrlConstant.AGREEMENT.concat("?type=1"));
                bundle.putBoolean("isEnsure", false);
                bundle.putBoolean("isXieyi", false);
                bundle.putString("title", "遇到问题");
                readyGo(WebViewActivity.class, bundle);
                break;
        }
    }
}
