/*
 * Checks the bookkeeping of alias and tag registration. Requests are counted as the
 * RECEIVE_MESSAGE broadcasts recorded on the application. The "hasAlias" and "hasTags" flags are
 * read from the common settings. A first start makes two requests and sets both flags, and a
 * second start makes none. A failed alias result clears just its own flag, so the next start makes
 * exactly one request.
 */
package com.qs10000.jls.yz.broadcastreceiver;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.qs10000.jls.yz.AppTestBase;
import com.qs10000.jls.yz.activities.StartActivity;
import com.qs10000.jls.yz.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J1: JPushReceiver records whether the alias and the tags took; the start screen sets only what did not.
 */
public class JPushReceiverTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Alias and tag requests the app made so far (the push service answers each with a broadcast). */
    private int pushRequests() {
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            n += "cn.jpush.android.intent.RECEIVE_MESSAGE".equals(i.getAction()) ? 1 : 0;
        }
        return n;
    }

    private void start() {
        // Idling lets the push results arrive and set the flags before the test reads them.
        Robolectric.buildActivity(StartActivity.class).setup();
        idle();
    }

    @Test
    public void theStartScreenSetsAliasAndTagsOnceTheirResultsAreRecorded() {
        loggedIn("2");
        start();
        SharedPreferences flags = SPUtils.commonSetting(app);
        assertTrue(flags.getBoolean("hasAlias", false));
        assertTrue(flags.getBoolean("hasTags", false));
        assertEquals(2, pushRequests());
        start();
        // Both flags are set, so the second start requests nothing.
        assertEquals(2, pushRequests());
    }

    @Test
    public void aFailedAliasResultClearsItsFlagSoTheNextStartSetsTheAliasAgain() {
        loggedIn("2");
        // Both flags start as true, so only the failure can change one.
        SPUtils.commonSetting(app).edit().putBoolean("hasAlias", true).putBoolean("hasTags", true).apply();
        // the push service answers an alias request with a timeout
        Intent result = new Intent("cn.jpush.android.intent.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtra("cn.jpush.android.OP", "alias")
                .putExtra("cn.jpush.android.SEQUENCE", 1).putExtra("cn.jpush.android.ERROR_CODE", 6002);
        app.sendBroadcast(result);
        idle();
        // The read defaults to true here, so false means the receiver wrote it.
        assertFalse(SPUtils.commonSetting(app).getBoolean("hasAlias", true));
        assertTrue(SPUtils.commonSetting(app).getBoolean("hasTags", false));
        int before = pushRequests();
        start();
        // Exactly one more request: the alias, while the tags are left alone.
        assertEquals(before + 1, pushRequests());
        assertTrue(SPUtils.commonSetting(app).getBoolean("hasAlias", false));
    }
}
