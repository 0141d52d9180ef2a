/*
 * Hosts the registration fragments in fl_register, starting with RegisterFragment. switchFragment
 * hides the current fragment and adds or reveals the target, keeping currentFrg as the visible
 * one. After a back press, currentFrg is recomputed from the fragment manager, skipping Glide's
 * SupportRequestManagerFragment. Activity results are forwarded to currentFrg.
 */
package com.qs10000.jls.yz.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.blankj.utilcode.util.FragmentUtils;
import com.bumptech.glide.manager.SupportRequestManagerFragment;
import com.orhanobut.logger.Logger;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.base.BaseActivity;
import com.qs10000.jls.yz.fragments.RegisterFragment;

import java.util.List;

public class RegisterActivity extends BaseActivity {

    private RegisterFragment rf;
    private Fragment currentFrg;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // rf starts null on every new instance, so a fresh RegisterFragment is created and shown
        // without a back-stack entry; a recreated screen keeps its restored fragments instead.
        if (rf == null) {
            rf = new RegisterFragment();
        }
        if (savedInstanceState == null) {
            switchFragment(rf, false);
        } else {
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (!f.isHidden() && !(f instanceof SupportRequestManagerFragment)) {
                    currentFrg = f;
                }
            }
        }
        FragmentUtils.dispatchBackPress(getSupportFragmentManager());
    }

    /**
     * Does nothing when the target is already current. A fragment not yet added is added,
     * optionally with a back-stack entry; an added one is only shown, so isAddBackStack affects
     * the first add alone.
     */
    public void switchFragment(Fragment fragment, boolean isAddBackStack) {

        if (currentFrg != fragment) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            if (!fragment.isAdded()) {
                if (currentFrg != null) {
                    if (isAddBackStack) {
                        ft.hide(currentFrg).add(R.id.fl_register, fragment).addToBackStack(null).commit();
                    } else {
                        ft.hide(currentFrg).add(R.id.fl_register, fragment).commit();
                    }
                } else {
                    if (isAddBackStack) {
                        ft.add(R.id.fl_register, fragment).addToBackStack(null).commit();
                    } else {
                        ft.add(R.id.fl_register, fragment).commit();
                    }
                }


            } else {
                if (currentFrg != null) {
                    ft.hide(currentFrg).show(fragment).commit();
                } else {
                    ft.show(fragment).commit();
                }

            }
            currentFrg = fragment;
            Logger.i(currentFrg.getClass().getName());
        } else {
            return;
        }
    }


    @SuppressLint("RestrictedApi")
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After super pops the back stack, the top fragment may be Glide's invisible
        // request-manager fragment, so that case falls back to the next real fragment below it.
        currentFrg = FragmentUtils.getTop(getSupportFragmentManager());
        if (currentFrg instanceof SupportRequestManagerFragment) {
            Logger.d(getSupportFragmentManager().getFragments());
            currentFrg = getSecondFrg();
        }
        if (currentFrg!=null) {
            Logger.i(currentFrg.getClass().getName());
        }
    }

    /**
     * Scans fragment indices from size-2 down to 0 and returns the first non-null one that is not
     * Glide's. For example, [RegisterFragment, X, Glide] returns X. It returns null when the list
     * has fewer than two entries or holds no match.
     */
    private Fragment getSecondFrg() {
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (int i = fragmentList.size() - 1; i > 0; i--) {
            Fragment fragment = fragmentList.get(i - 1);
            if (fragment != null && !(fragment instanceof SupportRequestManagerFragment)) {
                return fragment;

            }
        }
        return null;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to whichever fragment is tracked as current, so that fragment must
        // be set before a result arrives.
        currentFrg.onActivityResult(requestCode,resultCode,data);
    }
}
