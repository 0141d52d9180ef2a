/*
 * A two-page adapter for the message centre: page 0 is CommonNewFragment and page 1 is
 * ActiveNewFragment.
 */
package com.qs10000.jls.yz.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.qs10000.jls.yz.fragments.ActiveNewFragment;
import com.qs10000.jls.yz.fragments.CommonNewFragment;

public class MyMessageCenterAdapter extends FragmentPagerAdapter {

    public MyMessageCenterAdapter(FragmentManager fm) {
        super(fm);
    }


    public String[] titles = {"系统消息", "活动消息"};

    @Override
    public Fragment getItem(int position) {
        // Any position other than 1 returns a CommonNewFragment.
        if (position == 1) {
            return new ActiveNewFragment();
        } else return new CommonNewFragment();
    }

    @Override
    public int getCount() {
        // The page count and tab titles both come from `titles`, so adding a title adds a page.
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
