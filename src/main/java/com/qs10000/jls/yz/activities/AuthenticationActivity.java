/*
 * Hosts the authentication fragments in fl_authentication, starting with
 * IdentityVerificationFragment (a recreated screen keeps the restored ones), and keeps currentFrg pointing at the visible one so that activity
 * results can be forwarded to it. switchFragment hides the current fragment and then adds or shows
 * the target. onBackPressed recomputes currentFrg from the fragment manager and steps past Glide's
 * SupportRequestManagerFragment, which is not a screen. The "status_auth" extra is kept in the
 * public status field.
 */
package com.qs10000.jls.yz.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.blankj.utilcode.util.FragmentUtils;
import com.bumptech.glide.manager.SupportRequestManagerFragment;
import com.orhanobut.logger.Logger;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.base.BaseActivity;
import com.qs10000.jls.yz.fragments.IdentityVerificationFragment;
import com.qs10000.jls.yz.fragments.StageAddressFragment;

import java.util.List;

public class AuthenticationActivity extends BaseActivity {

    private IdentityVerificationFragment ivf;
    private Fragment currentFrg;
    public String status = "";
    public StageAddressFragment addressFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        status = getIntent().getStringExtra("status_auth");
        Logger.i(status);
        if (ivf == null) {
            ivf = new IdentityVerificationFragment();
        }
        if (savedInstanceState == null) {
            switchFragment(ivf, false);
        } else {
            // A recreated screen gets its fragments back: the shown one is current, and the
            // address page is kept for the place picker.
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (!f.isHidden() && !(f instanceof SupportRequestManagerFragment)) {
                    currentFrg = f;
                }
                if (f instanceof StageAddressFragment) {
                    addressFragment = (StageAddressFragment) f;
                }
            }
        }

        FragmentUtils.dispatchBackPress(getSupportFragmentManager());
    }

    /**
     * Does nothing when the target is already current. A fragment that is not yet added is added
     * to fl_authentication, and goes onto the back stack only when back is true, so a back press
     * pops it and reveals the hidden one. A fragment that is already added is only hidden or
     * shown, with no back-stack entry.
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
                                .add(R.id.fl_authentication, targetFrg)
                                .addToBackStack(null)
                                .commit();
                    } else {
                        transaction.hide(currentFrg)
                                .add(R.id.fl_authentication, targetFrg)
                                .commit();
                    }
                } else {
                    if (back) {
                        transaction.add(R.id.fl_authentication, targetFrg)
                                .addToBackStack(null)
                                .commit();
                    } else {
                        transaction.add(R.id.fl_authentication, targetFrg)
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


    @SuppressLint("RestrictedApi")
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // getTop can return the request-manager fragment that Glide attaches for image loading, so
        // getSecondFrg picks a real screen beneath it.
        currentFrg = FragmentUtils.getTop(getSupportFragmentManager());
        if (currentFrg instanceof SupportRequestManagerFragment) {
            Logger.d(getSupportFragmentManager().getFragments());
            currentFrg = getSecondFrg();
        }
        if (currentFrg != null) {
            Logger.i(currentFrg.getClass().getName());
        }
    }

    /**
     * Starts at index size-2 and walks down to index 0, skipping nulls and request-manager
     * fragments; the last element is never examined. For [ivf, addressFragment, glide] it returns
     * addressFragment. It returns null when there are fewer than two fragments or none qualify.
     */
    private Fragment getSecondFrg() {
        List<Fragment> frgs = getSupportFragmentManager().getFragments();
        for (int i = frgs.size() - 1; i >= 1; i--) {
            Fragment fragment = frgs.get(i - 1);
            if (fragment != null) {
                if (fragment instanceof SupportRequestManagerFragment) {
                    continue;
                }
                return fragment;
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Assumes currentFrg is non-null here.
        currentFrg.onActivityResult(requestCode, resultCode, data);
    }
}
