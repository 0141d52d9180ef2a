/*
 * Tests LocationActivity, which locates the device, lists nearby places from a POI search and
 * returns the tapped place to its caller. The helpers from AuthenticationActivityTest grant the
 * permission, feed a position, answer the POI query with a page size and a title, and tap a row.
 * pickPlace is shared with other tests: it takes the intent that the caller has just started,
 * completes a pick and delivers the result back to the caller. One test lets locating fail and
 * checks that the dialog closes with a toast; the other loads a second page and checks the extras
 * of the returned intent.
 */
package com.qs10000.jls.yz.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.qs10000.jls.yz.AppTestBase;
import com.qs10000.jls.yz.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.qs10000.jls.yz.activities.AuthenticationActivityTest.allowLocation;
import static com.qs10000.jls.yz.activities.AuthenticationActivityTest.answerPoi;
import static com.qs10000.jls.yz.activities.AuthenticationActivityTest.gpsFix;
import static com.qs10000.jls.yz.activities.AuthenticationActivityTest.pullUp;
import static com.qs10000.jls.yz.activities.AuthenticationActivityTest.tapPlace;
import static com.qs10000.jls.yz.activities.AuthenticationActivityTest.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * B7: picking a location returns the place and the device's fix to the caller.
 */
public class LocationActivityTest extends AppTestBase {

    /** The caller has just opened LocationActivity: the user picks the nearby place of this title. */
    static ShadowActivity.IntentForResult pickPlace(Activity caller, String title) {
        // This must run right after the caller starts the screen, because it consumes the next
        // started-for-result intent.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(LocationActivity.class.getName(), started.intent.getComponent().getClassName());
        allowLocation();
        LocationActivity l = Robolectric.buildActivity(LocationActivity.class, started.intent).setup().get();
        gpsFix(l);
        // The search is answered with one place of the given title, which row 0 then holds.
        answerPoi(l, 1, title);
        tapPlace((RecyclerView) l.findViewById(R.id.recy_fragment_stage_poi), 0);
        assertTrue(l.isFinishing());
        // The result is delivered through the caller's shadow as the framework would deliver it,
        // then idling lets the caller handle it before pickPlace returns.
        shadowOf(caller).receiveResult(started.intent, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
        idle();
        return started;
    }

    @Test
    public void aFailedFixClosesTheLocatingDialogAndSaysWhy() {
        loggedIn("2");
        allowLocation();
        // With no intent the screen is started without a source extra.
        Robolectric.buildActivity(LocationActivity.class).setup();
        Dialog locating = ShadowDialog.getLatestDialog();
        assertTrue(locating.isShowing());
        // no GPS fix and no AMap servers: the fix fails
        long end = System.currentTimeMillis() + 30000;
        while (ShadowToast.shownToastCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        // startsWith allows any reason text that follows the prefix.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("定位失败"));
        assertFalse(locating.isShowing());
    }

    @Test
    public void aPlaceOnTheNextPageIsReturnedWithTheDevicesFix() {
        loggedIn("2");
        allowLocation();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class).putExtra("source", "exam");
        LocationActivity l = Robolectric.buildActivity(LocationActivity.class, start).setup().get();
        gpsFix(l);
        // The first answer fills a page of 25, so a pull-up asks for more.
        answerPoi(l, 25, "幸福小区");
        // The toast returned after the pull-up is the search-failure one.
        assertEquals("定位搜索失败", toastAfter(() -> pullUp(l.findViewById(R.id.spv_fragment_stage_poi))));
        // The next answer is for page 2 and supplies the place tapped at row 1.
        assertEquals(2, answerPoi(l, 25, "阳光花园").getPageNum());
        tapPlace((RecyclerView) l.findViewById(R.id.recy_fragment_stage_poi), 1);

        assertEquals(Activity.RESULT_OK, shadowOf(l).getResultCode());
        Intent r = shadowOf(l).getResultIntent();
        // The source "exam" makes the result intent name ExaminationResultActivity.
        assertEquals(ExaminationResultActivity.class.getName(), r.getComponent().getClassName());
        assertEquals("阳光花园", r.getStringExtra("location"));
        // The coordinates are compared within 0.01 and the precision within 0.1.
        assertEquals(39.91, r.getDoubleExtra("latitude", 0), 0.01);
        assertEquals(116.40, r.getDoubleExtra("longitude", 0), 0.01);
        assertEquals(8, r.getDoubleExtra("high_precision", 0), 0.1);
        // For these keys only their presence is checked, not their values.
        for (String k : new String[]{"adCode", "province", "city"}) {
            assertTrue(k, r.hasExtra(k));
        }
    }
}
