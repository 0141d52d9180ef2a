/*
 * Tests the station settings screen: the overview, the shop image upload, working hours set by
 * switch or picker dialog, voice alerts, the printer row and logging out. station() shapes the
 * logged-in user on the server first, and open() builds the screen and waits until its overview
 * has loaded, so changes to the user must come before open(). Changes are checked both on the
 * server's user fields and on the screen. A token of "other" makes the server refuse, and offline
 * gives the network error. toastAfter clears old toasts so only one caused by the action can
 * match.
 */
package com.qs10000.jls.yz.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.qs10000.jls.yz.AppTestBase;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.config.ReleaseConfig;
import com.qs10000.jls.yz.utils.DataUtil;
import com.qs10000.jls.yz.utils.SPUtils;
import com.qs10000.jls.yz.view.SwitchView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * H1-H4 and H6 (the station settings), and A7 (log out).
 */
public class StageSettingActivityTest extends AppTestBase {

    /**
     * Prefix under which shop images live, as URL + "/files/...".
     */
    private static final String URL = ReleaseConfig.getAppUrlPrefix();
    /**
     * Screen under test, set by open() and read by text() and state().
     */
    private StageSettingActivity st;

    private State.User station(String open, String close) {
        State.User u = loggedIn("2");
        u.type = "2";
        // An empty opening time stands for all day, workingType "0"; otherwise "1", with open and
        // close as business and sampling times.
        u.workingType = open.isEmpty() ? "0" : "1";
        u.businessTime = open;
        u.samplingTime = close;
        // A shop image URL gives the overview an image to load in place of its placeholder.
        u.shopImg = URL + "/files/goods-1.png";
        return u;
    }

    /** As the home drawer's 设置 does: readyGo(StageSettingActivity.class); waits for the overview. */
    private StageSettingActivity open() {
        st = Robolectric.buildActivity(StageSettingActivity.class).setup().get();
        // The type text is filled only once the overview response is applied, so a non-empty value
        // marks the screen as loaded.
        waitUntil(() -> text(R.id.tv_stage_type).length() > 0);
        return st;
    }

    private String text(int id) {
        return ((TextView) st.findViewById(id)).getText().toString();
    }

    /**
     * In these tests a SwitchView reads 4 when on and 1 when off.
     */
    private int state(int id) {
        return ((SwitchView) st.findViewById(id)).getState();
    }

    private void toastAfter(Runnable action, String toast) {
        // Reset first so awaitToast can only match a toast raised by the action.
        ShadowToast.reset();
        action.run();
        awaitToast(toast);
    }

    @Test
    public void theOverviewShowsImageMaskedPhoneHoursAndType() {
        State.User u = station("08:00", "22:00");
        open();
        // The phone keeps its first three characters and everything from index 7, with stars in
        // between, e.g. 13812345678 shows as 138****5678.
        assertEquals(u.phone.substring(0, 3) + "****" + u.phone.substring(7), text(R.id.tv_setting_phone));
        assertEquals("08:00-22:00", text(R.id.stage_sel_time_tv));
        assertEquals(1, state(R.id.sv_stage_sel_24));
        assertEquals("副食品店", text(R.id.tv_stage_type));
        Drawable placeholder = st.getResources().getDrawable(R.drawable.img_touxingbig);
        ImageView shop = st.findViewById(R.id.iv_setting_img);
        // Constant states are compared so the wait ends only when the loaded shop image has
        // replaced the placeholder.
        waitUntil(() -> shop.getDrawable() != null && shop.getDrawable().getConstantState() != placeholder.getConstantState());
    }

    @Test
    public void overviewBranchesAndRefusal() {
        // No hours: open all day.
        State.User u = station("", "");
        u.type = "4";
        open();
        assertEquals("全天24小时", text(R.id.stage_sel_time_tv));
        assertEquals(4, state(R.id.sv_stage_sel_24));
        assertEquals("其他", text(R.id.tv_stage_type));

        // A stale login is refused with the server's message.
        u.token = "other";
        Robolectric.buildActivity(StageSettingActivity.class).setup();
        awaitToast("登录已过期,请重新登录");
    }

    @Test
    public void aPickedShopImageIsUploaded() {
        State.User u = station("08:00", "22:00");
        open();
        st.findViewById(R.id.iv_setting_img).performClick();
        // The image tap asks for content for a result; a PNG file URI is then fed back as the
        // result.
        Intent picker = shadowOf(st).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(st).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(CustomerServiceActivityTest.png())));
        awaitToast("上传成功");
        // The upload is stored as slot 3 of the user's images, under a name starting with the user
        // ID and "-3".
        assertTrue(u.shopImg, u.shopImg.startsWith(URL + "/files/" + u.userId + "-3"));
        assertEquals(u.shopImg, u.images.get(3));

        offline(() -> toastAfter(() -> {
            st.findViewById(R.id.iv_setting_img).performClick();
            shadowOf(st).receiveResult(shadowOf(st).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(CustomerServiceActivityTest.png())));
        }, "网络连接失败,请检查网络"));
    }

    @Test
    public void workingHoursAreChangedInTheirThreeForms() {
        State.User u = station("08:00", "22:00");
        open();
        // 24 hours on.
        toastAfter(() -> st.findViewById(R.id.sv_stage_sel_24).performClick(), "修改设置成功");
        assertEquals("0", u.workingType);
        assertEquals("", u.businessTime);
        assertEquals("全天24小时", text(R.id.stage_sel_time_tv));
        assertEquals(4, state(R.id.sv_stage_sel_24));

        // 24 hours off.
        toastAfter(() -> st.findViewById(R.id.sv_stage_sel_24).performClick(), "修改设置成功");
        assertEquals("1", u.workingType);
        assertEquals(1, state(R.id.sv_stage_sel_24));

        // A picked range: 09:30 to 21:00.
        st.findViewById(R.id.stage_sel_layout_time).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        int[] wheels = {R.id.np_timepick_option1, R.id.np_timepick_option2, R.id.np_timepick_option3, R.id.np_timepick_option4};
        // The wheels give hour, minute option, hour, minute option: 9 and option 1 make 09:30, 21
        // and option 0 make 21:00, as the assertions below read.
        int[] values = {9, 1, 21, 0};
        for (int i = 0; i < 4; i++) {
            ((NumberPicker) picker.findViewById(wheels[i])).setValue(values[i]);
        }
        toastAfter(() -> picker.findViewById(R.id.tv_finish).performClick(), "修改设置成功");
        assertEquals("1", u.workingType);
        assertEquals("09:30", u.businessTime);
        assertEquals("21:00", u.samplingTime);
        assertEquals("09:30-21:00", text(R.id.stage_sel_time_tv));
        assertFalse(picker.isShowing());
    }

    @Test
    public void workingHoursRefusedOrOffline() {
        State.User u = station("08:00", "22:00");
        open();
        u.token = "other";
        toastAfter(() -> st.findViewById(R.id.sv_stage_sel_24).performClick(), "登录已过期,请重新登录");
        // A refused change leaves the stored hours as they were.
        assertEquals("08:00", u.businessTime);
        offline(() -> toastAfter(() -> st.findViewById(R.id.sv_stage_sel_24).performClick(), "网络连接失败,请检查网络"));
    }

    @Test
    public void voiceOffSilencesTheSpokenAlertsAndOnBringsThemBack() {
        station("08:00", "22:00");
        // Set before open() so the switch starts on.
        SPUtils.setVoice(true, RuntimeEnvironment.getApplication());
        open();
        assertEquals(4, state(R.id.sv_stage_setting_voice));
        st.findViewById(R.id.sv_stage_setting_voice).performClick();
        assertEquals(1, state(R.id.sv_stage_setting_voice));
        // Turning voice off clears both the stored preference and DataUtil.isVoice, and the log is
        // cleared so spoken() sees only the alert that follows.
        assertFalse(SPUtils.getVoice(st) || DataUtil.isVoice);
        ShadowLog.clear();
        pushNewParcel();
        assertFalse(spoken());

        st.findViewById(R.id.sv_stage_setting_voice).performClick();
        assertEquals(4, state(R.id.sv_stage_setting_voice));
        assertTrue(SPUtils.getVoice(st) && DataUtil.isVoice);
        pushNewParcel();
        assertTrue(spoken());
    }

    /** Plays JPush handing the app a "new parcel" notification (type 3, spoken only). */
    private void pushNewParcel() {
        // A broadcast with the push library's received action, aimed at the app's package with
        // that package as category, carrying title, alert and an extra of type "3".
        Intent push = new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED")
                .setPackage(st.getPackageName()).addCategory(st.getPackageName())
                .putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "驿站").putExtra("cn.jpush.android.ALERT", "您有新的包裹").putExtra("cn.jpush.android.EXTRA", "{\"type\":\"3\"}");
        st.sendBroadcast(push);
        idle();
    }

    private boolean spoken() {
        // True on the first speech log entry whose message holds the alert text, false if none
        // does.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SpeechSynthesizer")) {
            if (item.msg.contains("您有新的包裹")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void thePrinterRowOpensThePrinterSettings() {
        station("08:00", "22:00");
        open();
        st.findViewById(R.id.rl_setting_printer).performClick();
        awaitStarted(PrintSettingActivity.class);
    }

    @Test
    public void logOutClearsTheLoginAndHomeThenSendsToRegistration() {
        station("08:00", "22:00");
        open();
        st.findViewById(R.id.bt_exit).performClick();
        assertTrue(st.isFinishing());
        // Log out empties the stored token and user ID; a new home screen then sends the user to
        // registration.
        assertEquals("", SPUtils.getToken(st));
        assertEquals("", SPUtils.getUserID(st));

        Robolectric.buildActivity(HomeActivity.class).setup();
        awaitStarted(RegisterActivity.class);
    }
}
