// Stand-in for AndroidUtilCode 1.x's FragmentUtils (com.blankj.utilcode.util): back press and top fragment
// of a support FragmentManager.
package com.blankj.utilcode.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

public final class FragmentUtils {

    private FragmentUtils() {
    }

    /**
     * Hands a back press to the visible top fragment: true when that fragment's own back stack
     * could be popped.
     */
    public static boolean dispatchBackPress(FragmentManager fm) {
        Fragment top = getTop(fm);
        if (top == null || !top.isVisible() || !top.isAdded()) {
            return false;
        }
        FragmentManager child = top.getChildFragmentManager();
        if (child.getBackStackEntryCount() > 0) {
            child.popBackStack();
            return true;
        }
        return false;
    }

    /** The fragment added last, or null. */
    public static Fragment getTop(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) != null) {
                return fragments.get(i);
            }
        }
        return null;
    }
}
