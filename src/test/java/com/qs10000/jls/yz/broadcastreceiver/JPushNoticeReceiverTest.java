/*
 * Sends broadcasts shaped like the push service's (a "cn.jpush.android.intent." action, the app's
 * package as category and target, a title, an alert and a JSON extra) and checks what follows.
 * Three effects are observed: what the speech engine was told to say, read back from its log
 * lines, which screen was started, and whether the awaiting-pickup list reloads. The extra's
 * "type" and "sonOrderId" decide the case. In these tests, received notices of types 3 and 5 are
 * spoken, and type 5 also refreshes the list. An opened 120 goes home silently, while an opened 5
 * opens the bills and speaks. The last test shows notices of other shapes causing nothing.
 */
package com.qs10000.jls.yz.broadcastreceiver;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.qs10000.jls.yz.AppTestBase;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.activities.HomeActivity;
import com.qs10000.jls.yz.activities.MyBillActivity;
import com.qs10000.jls.yz.activities.StageSettingActivity;
import com.qs10000.jls.yz.fragments.UnGetFragment;
import com.qs10000.jls.yz.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J2: push notices, sent as the push service would broadcast them to the manifest's receiver;
 * J9: their spoken alerts through the speech engine, and the voice setting turning them off.
 */
public class JPushNoticeReceiverTest extends AppTestBase {

    private static void push(String action, String alert, String extra) {
        Application app = RuntimeEnvironment.getApplication();
        // Setting the category and package to the app's own package lets the manifest's receiver
        // match the broadcast.
        app.sendBroadcast(new Intent("cn.jpush.android.intent." + action).addCategory(app.getPackageName())
                .setPackage(app.getPackageName())
                .putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "驿站")
                .putExtra("cn.jpush.android.ALERT", alert)
                .putExtra("cn.jpush.android.EXTRA", extra));
        // Idling runs the receiver and anything it posts before the caller asserts.
        idle();
    }

    /** What the speech engine was given to say. */
    private static List<String> spoken() {
        List<String> l = new ArrayList<>();
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("SpeechSynthesizer")) {
            // Only the engine's speak calls count; the text after the first ": " is what was said,
            // so "speak x: 你好" yields "你好".
            if (i.msg.startsWith("speak ")) {
                l.add(i.msg.substring(i.msg.indexOf(": ") + 2));
            }
        }
        return l;
    }

    private static Intent nextStarted() {
        // Returns null when nothing has been started since the last call.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void j2_receivedNoticesAreSpokenAndANewOrderRefreshesTheAwaitingPickupList() {
        State.User u = loggedIn("2");
        // An approved station with deposit paid and business on shows the awaiting-pickup list on
        // home.
        u.auditState = "1";
        server.setDepositPaid(u.userId, true);
        u.doBusiness = "1";
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final UnGetFragment[] unGet = new UnGetFragment[1];
        // The fragment is found by type among home's fragments; the wait ends once its view exists
        // and its first load shows the empty message.
        waitUntil(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof UnGetFragment && f.getView() != null) unGet[0] = (UnGetFragment) f;
            }
            return unGet[0] != null && "您还没有相关包裹".equals(
                    ((TextView) unGet[0].getView().findViewById(R.id.tv_error)).getText().toString());
        });

        push("NOTIFICATION_RECEIVED", "您有一条新消息", "{\"type\":\"3\"}");
        assertEquals(Collections.singletonList("您有一条新消息"), spoken());

        // The parcel is added before the push, so the refresh it triggers finds one row.
        server.addParcel("D1001", u.userId);
        push("NOTIFICATION_RECEIVED", "您有新的包裹待收件", "{\"type\":\"5\"}");
        // The log keeps earlier entries, so the second alert is at index 1.
        assertEquals("您有新的包裹待收件", spoken().get(1));
        final RecyclerView rv = unGet[0].getView().findViewById(R.id.rv_ongoing_order);
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1);
    }

    @Test
    public void j2_openedNoticesLeadHomeOrToTheBillsWithTheAlertSpoken() {
        loggedIn("2");
        push("NOTIFICATION_OPENED", "新订单", "{\"type\":\"120\",\"sonOrderId\":\"S1001\"}");
        Intent home = awaitStarted(HomeActivity.class);
        // The receiver is not an activity, so the home intent carries the new-task flag.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(spoken().isEmpty());

        push("NOTIFICATION_OPENED", "您有一笔收益到账", "{\"type\":\"5\",\"sonOrderId\":\"S1001\"}");
        awaitStarted(MyBillActivity.class);
        // The singleton list shows that the earlier 120 notice left nothing in the log.
        assertEquals(Collections.singletonList("您有一笔收益到账"), spoken());
    }

    @Test
    public void j9_theVoiceSwitchInSettingsSilencesTheAlertsButNotTheirEffects() {
        loggedIn("2");
        StageSettingActivity settings = Robolectric.buildActivity(StageSettingActivity.class).setup().get();
        settings.findViewById(R.id.sv_stage_setting_voice).performClick();
        // One click on the voice switch stores voice as off.
        assertFalse(SPUtils.getVoice(settings));

        push("NOTIFICATION_RECEIVED", "静音的提醒", "{\"type\":\"3\"}");
        push("NOTIFICATION_RECEIVED", "静音的包裹", "{\"type\":\"5\"}");
        push("NOTIFICATION_OPENED", "静音的收益", "{\"type\":\"5\",\"sonOrderId\":\"S1001\"}");
        awaitStarted(MyBillActivity.class);
        // The bills screen still opens, but none of the three alerts is spoken.
        assertTrue(spoken().isEmpty());

        // A second click turns voice back on.
        settings.findViewById(R.id.sv_stage_setting_voice).performClick();
        push("NOTIFICATION_RECEIVED", "又能听到了", "{\"type\":\"3\"}");
        assertEquals(Collections.singletonList("又能听到了"), spoken());
    }

    @Test
    public void noticesMissingTheirFieldsOrOfOtherTypesDoNothing() {
        loggedIn("2");
        // Cases in order: opened 120 without an order id, no type, unhandled type 7, opened type
        // 3, a custom message action, then a null extra for each notice action.
        push("NOTIFICATION_OPENED", "缺少订单号", "{\"type\":\"120\"}");
        push("NOTIFICATION_RECEIVED", "没有类型", "{\"sonOrderId\":\"S1001\"}");
        push("NOTIFICATION_RECEIVED", "其他类型", "{\"type\":\"7\"}");
        push("NOTIFICATION_OPENED", "其他类型", "{\"type\":\"3\",\"sonOrderId\":\"S1001\"}");
        push("MESSAGE_RECEIVED", "自定义消息", "{\"type\":\"3\"}");
        push("NOTIFICATION_RECEIVED", "没有附加字段", null);
        push("NOTIFICATION_OPENED", "没有附加字段", null);
        assertNull(nextStarted());
        assertTrue(spoken().isEmpty());
    }
}
