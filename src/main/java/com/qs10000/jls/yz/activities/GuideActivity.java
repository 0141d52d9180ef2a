/*
 * Shows a three-page swipeable guide in full screen, with the entry page last.
 */
package com.qs10000.jls.yz.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.base.BaseActivity;
import com.qs10000.jls.yz.fragments.Entry1Fragment;
import com.qs10000.jls.yz.fragments.EntryFragment;
import com.qs10000.jls.yz.utils.StatusBarUtil;

/**
 * First-run guide, opened by StartActivity while isFirst is set: the two guide images
 * (Entry1Fragment with item 0 and 1), then EntryFragment. Each page's button clears isFirst and
 * goes on to registration.
 */
public class GuideActivity extends BaseActivity {

    /**
     * The last index, PAGE_COUNT - 1, is the entry page; every lower index is a guide-image page.
     */
    private static final int PAGE_COUNT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setWindowFullScreen(this);
        setContentView(R.layout.activity_guide);
        ViewPager vp = findViewById(R.id.vp_guide);
        vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // With 3 pages, position 2 gets EntryFragment and positions 0 and 1 get
                // Entry1Fragment.
                if (position == PAGE_COUNT - 1) {
                    return new EntryFragment();
                }
                Entry1Fragment fragment = new Entry1Fragment();
                Bundle bundle = new Bundle();
                // The position goes in the "item" argument. Arguments are kept when the fragment
                // is recreated.
                bundle.putInt("item", position);
                fragment.setArguments(bundle);
                return fragment;
            }

            @Override
            public int getCount() {
                return PAGE_COUNT;
            }
        });
    }
}
