/*
 * Supplies the two pages of a customer-service pager. Position 0 builds a ProblemFeedbackFragment,
 * every other position builds a MyFeedbackFragment, and the page count and tab titles come from
 * the title array.
 */
package com.qs10000.jls.yz.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.qs10000.jls.yz.fragments.MyFeedbackFragment;
import com.qs10000.jls.yz.fragments.ProblemFeedbackFragment;

public class CustomerServiceFragmentAdapter extends FragmentPagerAdapter {

    private String[] title = new String[]{"问题反馈","我的反馈"};

    public CustomerServiceFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
       // FragmentPagerAdapter calls getItem only when the manager does not already hold a fragment
       // for that position, so each page is created once and then reused.
       if(position == 0){
           return new ProblemFeedbackFragment();
       }else{
           return new MyFeedbackFragment();
       }
    }
    @Override
    public int getCount() {
        // There are two titles, so there are two pages; adding a title without a new branch in
        // getItem would show another MyFeedbackFragment.
        return title.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return title[position];
    }
}
