/*
 * Tests where the start screen routes after one second of main looper time: the guide on a first
 * run, registration without a login or with an incomplete profile, and home with a complete one.
 * startAndWait builds the screen, advances the looper and returns the next Intent recorded on the
 * application. The "isFirst" flag in the user settings decides whether the guide comes first.
 */
package com.qs10000.jls.yz.activities;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.qs10000.jls.yz.AppTestBase;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A1 and A2: the start screen routes after one second; the first run goes through the guide.
 */
public class StartActivityTest extends AppTestBase {

    private Intent startAndWait() {
        Robolectric.buildActivity(StartActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Read from the application's shadow, which records the start whichever context made it.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsTheGuideWhoseLastPageLeadsToRegistration() {
        Intent next = startAndWait();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        // Jumps to the last page without animation and idles so the change is handled before the
        // entry button is tapped.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        idle();
        guide.findViewById(R.id.btn_entry).performClick();

        // The guide stores isFirst as false; the default of true is read back only if nothing was
        // written.
        assertFalse(SPUtils.userSetting(guide).getBoolean("isFirst", true));
        awaitStarted(RegisterActivity.class);
    }

    @Test
    public void withoutALoginItOpensRegistration() {
        // With isFirst already false the guide is skipped, and with no login registration opens.
        SPUtils.userSetting(RuntimeEnvironment.getApplication()).edit().putBoolean("isFirst", false).apply();
        assertEquals(RegisterActivity.class.getName(), startAndWait().getComponent().getClassName());
    }

    @Test
    public void anIncompleteProfileOpensRegistrationWithAToast() {
        // The "4" login is treated as incomplete and the "2" login as complete.
        loggedIn("4");
        assertEquals(RegisterActivity.class.getName(), startAndWait().getComponent().getClassName());
        assertEquals("您的信息不全,请重新填写", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCompleteProfileOpensHome() {
        loggedIn("2");
        assertEquals(HomeActivity.class.getName(), startAndWait().getComponent().getClassName());
    }
}
