/*
 * Hosts BindPhoneFragment in fl_bind_phone and keeps the number from the "phone" extra in the
 * public phone field. Fragment switching follows the same hide/add/show rules as
 * AuthenticationActivity. currentFrg is re-read from the fragment manager after each back press.
 */
package com.qs10000.jls.yz.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.blankj.utilcode.util.FragmentUtils;
import com.orhanobut.logger.Logger;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.base.BaseActivity;
import com.qs10000.jls.yz.fragments.BindPhoneFragment;
import com.qs10000.jls.yz.utils.ToastUtils;

public class BindPhoneActivity extends BaseActivity {

    private Fragment currentFrg;
    private BindPhoneFragment bpf;
    public String phone = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        FragmentUtils.dispatchBackPress(getSupportFragmentManager());

        phone = getIntent().getStringExtra("phone");
        // finish() does not end onCreate, so for a null or empty number the toast shows and the
        // fragment below is still added before the activity closes.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(mContext, "手机号格式有误");
            finish();
        }

        if (bpf == null) {
            bpf = new BindPhoneFragment();
        }
        if (savedInstanceState == null) {
            switchFragment(bpf, false);
        } else {
            // A recreated screen keeps its restored fragments; the shown one is current.
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (!f.isHidden()) {
                    currentFrg = f;
                }
            }
        }
    }

    /**
     * A no-op for the current fragment. New fragments are added over a hidden current one and join
     * the back stack only when back is true; fragments already added are just shown.
     */
    public void switchFragment(Fragment targetFrg, boolean back) {
        if (currentFrg != targetFrg) {
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            if (!targetFrg.isAdded()) {
                if (currentFrg != null) {
                    if (back) {
                        transaction
                                .hide(currentFrg)
                                .add(R.id.fl_bind_phone, targetFrg)
                                .addToBackStack(null)
                                .commit();
                    } else {
                        transaction.hide(currentFrg)
                                .add(R.id.fl_bind_phone, targetFrg)
                                .commit();
                    }
                } else {
                    if (back) {
                        transaction.add(R.id.fl_bind_phone, targetFrg)
                                .addToBackStack(null)
                                .commit();
                    } else {
                        transaction.add(R.id.fl_bind_phone, targetFrg)
                                .commit();
                    }
                }
            } else {
                if (currentFrg != null) {
                    transaction.hide(currentFrg).show(targetFrg).commit();
                } else {
                    transaction.show(targetFrg).commit();
                }
            }
            currentFrg = targetFrg;
            Logger.i(currentFrg.getClass().getName());
        }

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Unlike AuthenticationActivity, request-manager fragments are not filtered out, so
        // currentFrg is whatever getTop reports.
        currentFrg = FragmentUtils.getTop(getSupportFragmentManager());
    }
}
