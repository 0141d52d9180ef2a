/*
 * Shows the phone number held by the host BindPhoneActivity. When the modify row is tapped, it
 * asks that activity to switch to PhoneVerificationStep1.
 */
package com.qs10000.jls.yz.fragments;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.activities.BindPhoneActivity;
import com.qs10000.jls.yz.base.BaseFragment;

public class BindPhoneFragment extends BaseFragment {

    private BindPhoneActivity bpa;
    private PhoneVerificationStep1 pvs1;

    @Override
    protected int inflateView() {
        return R.layout.fragment_bind_phone;
    }

    @Override
    protected void initView(View view) {
        initTitle("绑定手机");
        // The cast requires this fragment to be hosted by BindPhoneActivity, whose phone field
        // supplies the text shown.
        bpa = (BindPhoneActivity) getActivity();
        final RelativeLayout rl = view.findViewById(R.id.rl_bind_modify);
        TextView textView = view.findViewById(R.id.tv_bind_phone);
        textView.setText(bpa.phone);
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The step fragment is created on the first tap and the same instance is reused on
                // later taps; true is passed to switchFragment unchanged.
                if (pvs1 == null) pvs1 = new PhoneVerificationStep1();
                bpa.switchFragment(pvs1, true);
            }
        });
    }
}
