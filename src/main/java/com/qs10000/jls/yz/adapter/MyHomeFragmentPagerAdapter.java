/*
 * A pager adapter for two tabs whose page set is picked by `from`. With "his" it builds
 * HistoryFragment and AbnormalFragment and takes its count and titles from historyTitleList; any
 * other value builds UnGetFragment and UnTakeFragment with titleList. Each fragment it creates is
 * given the shared title-change listener. `from` must be non-null, since every method calls equals
 * on it.
 */
package com.qs10000.jls.yz.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.orhanobut.logger.Logger;
import com.qs10000.jls.yz.Interface.HometitleChangeListener;
import com.qs10000.jls.yz.base.BaseFragment;
import com.qs10000.jls.yz.fragments.AbnormalFragment;
import com.qs10000.jls.yz.fragments.HistoryFragment;
import com.qs10000.jls.yz.fragments.UnGetFragment;
import com.qs10000.jls.yz.fragments.UnTakeFragment;

import java.util.ArrayList;
import java.util.List;

//我的界面 viewpager 适配器
public class MyHomeFragmentPagerAdapter extends FragmentPagerAdapter {
    private BaseFragment fragment;
    private Bundle bundle = new Bundle();
    private String from;
    int numUnget = 0;
    int numUnTake = 0;
    private List<String> titleList = new ArrayList<>();
    private List<String> historyTitleList = new ArrayList<>();
    private HometitleChangeListener listenerTitle;
    /**
     * Built once at field initialisation, when both counters are 0, so the strings read 待收件(0) and
     * 待交接(0) regardless of later counter changes.
     */
    public String[] titles = {"待收件(" + numUnget + ")", "待交接(" + numUnTake + ")"};

    public String[] titles1 = {"历史订单", "异常单"};

    /**
     * from picks the page set: "his" uses historyTitleList, and any other value uses titleList.
     */
    public MyHomeFragmentPagerAdapter(FragmentManager fm, String from, List<String> titleList,
                                      List<String> historyTitleList, HometitleChangeListener listenerTitle) {
        super(fm);
        this.from = from;
        this.titleList = titleList;
        this.historyTitleList = historyTitleList;
        this.listenerTitle = listenerTitle;
    }

    @Override
    public Fragment getItem(int position) {
        Logger.i("from:" + from);
        // Only position 1 gets the second-tab fragment; position 0, and any position past 1 if a
        // title list is longer, gets the first-tab fragment.
        if (position == 1) {
            if (from.equals("his")) {
                fragment = new AbnormalFragment();
            } else fragment = new UnTakeFragment();
        } else {
            if (from.equals("his")) {
                fragment = new HistoryFragment();
            } else fragment = new UnGetFragment();
        }
        // The `fragment` field holds only the most recently created page.
        fragment.setTitleChangeListener(listenerTitle);
        return fragment;
    }

    @Override
    public int getCount() {
        // The page count follows the size of the chosen title list, so a list of three titles
        // yields three pages.
        if (from.equals("his")) {
            return historyTitleList.size();
        } else return titleList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (from.equals("his")) {
            Logger.i("titleList:" + historyTitleList.size() + "," + historyTitleList.toString());
            return historyTitleList.get(position);
        } else return titleList.get(position);
    }
}
