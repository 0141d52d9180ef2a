/*
 * Shows ExaminationResultFragment in fl_examination using the base class's non-back-stack helper,
 * and forwards every activity result to it and, when present, to the public esf success fragment.
 */
package com.qs10000.jls.yz.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.base.BaseActivity;
import com.qs10000.jls.yz.fragments.ExaminationResultFragment;
import com.qs10000.jls.yz.fragments.ExaminationSuccessFragment;

public class ExaminationResultActivity extends BaseActivity {
    private ExaminationResultFragment erf;
    public ExaminationSuccessFragment esf;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_examination_result);
        erf = new ExaminationResultFragment();
        skip2FragmentWithoutBS(R.id.fl_examination,erf);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // erf is always created in onCreate. esf is never assigned in this class, so it stays null
        // unless set from outside, which is why it is checked.
        erf.onActivityResult(requestCode,resultCode,data);
        if (esf!=null) {
            esf.onActivityResult(requestCode,resultCode,data);
        }
    }
}
