/*
 * Supplies a two-page help pager. Position 1 builds a RuleFragment and any other position builds
 * an FAQFragment, with the page count and tab titles taken from titles.
 */
package com.qs10000.jls.yz.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.qs10000.jls.yz.base.BaseFragment;
import com.qs10000.jls.yz.fragments.FAQFragment;
import com.qs10000.jls.yz.fragments.RuleFragment;

public class MyHelpFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Index 0 titles the FAQ page and index 1 the rule page, matching the branches in getItem; the
     * array length sets the page count.
     */
    public String[] titles = new String[]{"常见问题","规则说明"};
    private BaseFragment fragment;

    public MyHelpFragmentAdapter(FragmentManager fm) {
        super(fm);

    }

    @Override

    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when the manager holds no fragment for that
        // position, so each page is built once and then reused.
        if (position == 1) {
            return new RuleFragment();
        } else {
            return new FAQFragment();
        }
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
