/*
 * Shows the invite-friends screen by setting its layout and title. It holds no state and handles
 * no input.
 */
package com.qs10000.jls.yz.activities;

import android.os.Bundle;

import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.base.BaseActivity;

public class InviteActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        initTitle("邀请好友");
    }
}
