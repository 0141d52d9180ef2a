/*
 * Shows a full-screen, swipeable gallery of the images named in the launching intent, opened at a
 * chosen index. onCreate reads the "img" list and the "position" extra, and leaves with a toast if
 * the list is missing or empty. Otherwise it wires a ViewPager to the inner adapter, which reads
 * the shared img_list for its page count and each page's image. A page-change listener keeps the
 * "current/total" counter in step, and tapping any image closes the screen.
 */
package com.qs10000.jls.yz.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.base.BaseActivity;
import com.qs10000.jls.yz.config.GlideApp;
import com.qs10000.jls.yz.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageViewPagerActivity extends BaseActivity {

    /**
     * Replaced in onCreate by the intent's list. The adapter reads this field directly, so it must
     * be non-empty before the adapter is set.
     */
    private List<String> img_list = new ArrayList<>();
    private TextView tv_index;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        img_list = getIntent().getStringArrayListExtra("img");
        int position = getIntent().getIntExtra("position", 0);
        // Finishing and returning here skips every view lookup, so the adapter and listener never
        // see a null or empty list.
        if (img_list == null || img_list.size() == 0) {

            ToastUtils.showToast(mContext, "图片信息有误");
            finish();
            return;
        }

        tv_index = findViewById(R.id.tv_index);
        // The counter is 1-based. For example, position 0 with 3 images shows "1/3".
        tv_index.setText(String.valueOf(position + 1).concat("/").concat(String.valueOf(img_list.size())));
        ViewPager viewPager = findViewById(R.id.vp_image);
        viewPager.setAdapter(new ViewPagerAdapter());
        // Called after setAdapter, because the pager needs the adapter's count before it can move
        // to an item.
        viewPager.setCurrentItem(position);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Rebuilds the same text for the newly selected page. For example, index 2 of 5
                // images shows "3/5".
                tv_index.setText(String.valueOf(position + 1).concat("/").concat(String.valueOf(img_list.size())));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Builds one ImageView per page on demand. The page object returned by instantiateItem is the
     * view itself, which is why isViewFromObject compares identity and destroyItem casts the
     * object back to a View.
     */
    private class ViewPagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return img_list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching to the container, and added explicitly below, so the view
            // is attached exactly once.
            ImageView imageView = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.item_vp_img, container, false);
            GlideApp.with(mContext).load(img_list.get(position)).into(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the image dismisses the whole viewer, not just the page.
                    finish();
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page's view when the pager drops it from its window of kept pages.
            container.removeView((View) object);
        }
    }
}
