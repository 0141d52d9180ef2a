/*
 * Checks ImageViewPagerActivity in two ways: opened from the image on the first row of the home
 * page's awaiting-pickup list, and opened directly with an "img" string list and a "position"
 * extra. The tv_index text reads the current page over the total, counting from 1. A tap on a page
 * finishes the activity, and an intent with no images shows an error toast and finishes at once.
 */
package com.qs10000.jls.yz.activities;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.qs10000.jls.yz.AppTestBase;
import com.qs10000.jls.yz.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * C8: the full-screen viewer, from a parcel row's image and at a position, as the feedback list opens it.
 */
public class ImageViewPagerActivityTest extends AppTestBase {

    private static String index(ImageViewPagerActivity v) {
        return ((TextView) v.findViewById(R.id.tv_index)).getText().toString();
    }

    @Test
    public void aParcelsImageOpensFullScreenAndATapCloses() {
        State.User u = HomeActivityTest.station(true);
        State.Parcel p = server.addParcel("D1001", u.userId);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView rv = home.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.rv_ongoing_order);
        waitUntil(() -> rv.getAdapter() != null && rv.findViewHolderForAdapterPosition(0) != null);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_item_rv_ongoing).performClick();
        Intent open = awaitStarted(ImageViewPagerActivity.class);
        // The row passes a one-item list that holds only the parcel's goods image.
        assertEquals(Arrays.asList(p.goodsImg), open.getStringArrayListExtra("img"));

        ImageViewPagerActivity v = Robolectric.buildActivity(ImageViewPagerActivity.class, open).setup().get();
        // With one image and no position, the screen starts on page 0, which shows as "1/1".
        assertEquals("1/1", index(v));
        ViewPager vp = v.findViewById(R.id.vp_image);
        vp.getChildAt(0).performClick();
        assertTrue(v.isFinishing());
    }

    @Test
    public void itOpensAtThePositionGivenAndCountsPagesOrLeavesWithoutImages() {
        Intent open = new Intent().putStringArrayListExtra("img", new ArrayList<>(Arrays.asList("a.png", "b.png", "c.png")))
                .putExtra("position", 2);
        ImageViewPagerActivity v = Robolectric.buildActivity(ImageViewPagerActivity.class, open).setup().get();
        // Position 2 of three images is the last page, shown as "3/3" because pages count from 1.
        assertEquals("3/3", index(v));
        ((ViewPager) v.findViewById(R.id.vp_image)).setCurrentItem(0);
        // Moving the pager updates the index, so page 0 reads "1/3".
        assertEquals("1/3", index(v));

        // An empty intent carries no "img" list.
        v = Robolectric.buildActivity(ImageViewPagerActivity.class, new Intent()).setup().get();
        assertEquals("图片信息有误", ShadowToast.getTextOfLatestToast());
        assertTrue(v.isFinishing());
    }
}
