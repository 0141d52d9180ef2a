/*
 * Runs HomeActivity against the in-process server and provides static helpers that other tests
 * import: station makes an audited user with a paid deposit, open for business or not; text reads
 * a TextView from a view or an activity; tab reads or taps a tab; popup returns the showing popup
 * window; and pull drags a SpringView. One test checks the header, the unread badge, the tab count
 * and the screen started by each drawer entry. The others toggle the business switch and follow
 * the awaiting-pickup page through unGet, or check that a refusal or a network failure rolls the
 * switch back.
 */
package com.qs10000.jls.yz.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qs10000.jls.yz.AppTestBase;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.config.UrlConstant;
import com.qs10000.jls.yz.utils.SPUtils;
import com.qs10000.jls.yz.view.SwitchView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * C1 and C2: the home shell (header, unread badge, tab counts, drawer) and opening or closing for
 * business with the switch, which the lists follow through the com.yz.isbusiness broadcast (J3).
 */
public class HomeActivityTest extends AppTestBase {

    private HomeActivity home;

    /** An audited station with its deposit paid (the back office), open for business or not. */
    public static State.User station(boolean open) {
        // The user logs in as type "2", its audit is decided as "1" with no reason, and doBusiness
        // is stored on the server user as the string "1" or "0".
        State.User u = loggedIn("2");
        server.decideAudit(u.userId, "1", null);
        server.setDepositPaid(u.userId, true);
        u.doBusiness = open ? "1" : "0";
        return u;
    }

    public static String text(Object in, int id) {
        // The argument must be a View or an Activity; any other object throws a
        // ClassCastException.
        View v = in instanceof View ? (View) in : ((android.app.Activity) in).getWindow().getDecorView();
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The title of a SlidingTabLayout's tab, after tapping it when tap is set. */
    public static String tab(View stl, int i, boolean tap) {
        // The tab views sit in the first child of the tab layout, in tab order.
        View t = ((ViewGroup) ((ViewGroup) stl).getChildAt(0)).getChildAt(i);
        if (tap) {
            t.performClick();
        }
        return ((TextView) t).getText().toString();
    }

    public static PopupWindow popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // This returns null both when no popup was ever made and when the latest one is dismissed,
        // so waiting for a non-null result waits for a visible popup.
        return p != null && p.isShowing() ? p : null;
    }

    /** A finger pulling a SpringView down (refresh) or, with its list at the end, up (load more). */
    public static void pull(View sv, boolean down) {
        // The 150 offset is scaled by the display density: at density 2 the finger moves 300 px,
        // from y 300 to 600 when pulling down or to 0 when pulling up.
        float y = 300, dy = (down ? 150 : -150) * sv.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // Down, move and up, 50 ms apart at x 50, make up one gesture.
        sv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        sv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, y + dy, 0));
        sv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, y + dy, 0));
    }

    /** The awaiting-pickup page: its panel's button text, or its rows' count when the list shows. */
    private String unGet() {
        // The first fragment of the home pager is the awaiting-pickup page.
        View page = home.getSupportFragmentManager().getFragments().get(0).getView();
        android.support.v7.widget.RecyclerView rv = page.findViewById(R.id.rv_ongoing_order);
        if (rv.getVisibility() != View.VISIBLE) {
            // When the list is hidden, the failure panel's button text is returned instead, as for
            // a station that is closed for business.
            return text(page, R.id.activity_home_discenter_tv_failed_look);
        }
        // The list shows from the start and gets its adapter with the first answer.
        return rv.getAdapter() == null ? "loading" : "rows " + rv.getAdapter().getItemCount();
    }

    private SwitchView toggle() {
        SwitchView sv = home.findViewById(R.id.activity_home_sv_business);
        sv.performClick();
        return sv;
    }

    @Test
    public void homeShowsHeaderBadgeAndCountsAndTheDrawerOpensEachScreen() {
        State.User u = station(true);
        // The shop image is taken from a parcel's goods image, which gives a known value to
        // compare with the avatar saved in user settings.
        u.shopImg = server.addParcel("D1001", u.userId).goodsImg;
        server.addParcel("D1001", u.userId);
        SPUtils.userSetting(RuntimeEnvironment.getApplication()).edit().putString("name", "阳光驿站").apply();
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        home = c.get();
        View stl = home.findViewById(R.id.tl_2);
        // Tab 0 counts the awaiting parcels, so the two parcels added above give "(2)".
        waitUntil(() -> tab(stl, 0, false).equals("待收件(2)"));
        assertEquals("阳光驿站", text(home, R.id.activity_tv_user_name));
        assertEquals("接单中", text(home, R.id.activity_home_tv_business));
        waitUntil(() -> u.shopImg.equals(SPUtils.userSetting(home).getString("avatar", "")));

        TextView badge = home.findViewById(R.id.activity_home_tv_message_center_unread_message);
        waitUntil(() -> badge.getVisibility() == View.VISIBLE);
        // The starting count is read from the badge, so the test does not depend on how many
        // messages the server seeds.
        int unread = Integer.parseInt(badge.getText().toString());
        server.addMessage(u.userId, 0, "新消息", "又一条");
        // Pausing and resuming makes the activity fetch the unread count again, and the added
        // message raises it by one.
        c.pause().resume();
        waitUntil(() -> badge.getText().toString().equals(String.valueOf(unread + 1)));
        // Marking message ids 1 to 99 as read brings the unread count to zero, so the badge should
        // go GONE after the next resume.
        for (int id = 1; id < 100; id++) {
            u.read.add(id);
        }
        c.pause().resume();
        waitUntil(() -> badge.getVisibility() == View.GONE);

        int[] entries = {R.id.activity_home_layout_user_pocket, R.id.activity_home_layout_message_confirm,
                R.id.activity_home_help_center, R.id.activity_home_layout_setup, R.id.activity_home_layout_about,
                R.id.activity_home_layout_messagecenter, R.id.activity_home_ib_search, R.id.activity_home_order_history};
        Class<?>[] screens = {MyPocketActivity.class, ExaminationResultActivity.class, HelpCenterActivity.class,
                StageSettingActivity.class, AboutActivity.class, MessageCenterActivity.class, OrderSearchActivity.class,
                OrderHistoryActivity.class};
        // The drawer is opened before its entries are clicked.
        home.findViewById(R.id.activity_home_ib_user).performClick();
        // entries and screens are parallel arrays: entry i must start screens[i].
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(entries[i]).performClick();
            ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(screens[i].getName(), next.intent.getComponent().getClassName());
            // Only the second entry, the audit result, starts with request code 400; the other
            // entries report -1, as plain starts do.
            assertEquals(i == 1 ? 400 : -1, next.requestCode);
            if (screens[i] == AboutActivity.class) {
                AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next.intent).setup().get();
                assertEquals("当前版本V1.0.1", text(about, R.id.activity_about_tv_title));
            }
        }
        home.findViewById(R.id.activity_home_layout_invite).performClick();
        Intent invite = shadowOf(home).getNextStartedActivityForResult().intent;
        // The extra is read with a default of true, so a false result proves that it was set.
        assertFalse(invite.getBooleanExtra("isEnsure", true));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, invite).setup().get();
        // The invite page loads the invite URL with the user's id as a query parameter.
        assertEquals(UrlConstant.INVITE_FIRENDS + "?userId=" + u.userId,
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void theSwitchOpensAndClosesBusinessAndTheListsFollow() {
        State.User u = station(false);
        server.addParcel("D1001", u.userId);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A closed station shows the button to open for business instead of its parcel list.
        waitUntil(() -> unGet().equals("立即营业"));
        toggle();
        awaitToast("已开启营业");
        assertEquals("1", u.doBusiness);
        assertEquals("接单中", text(home, R.id.activity_home_tv_business));
        View header = home.findViewById(R.id.head_img_name);
        // Opening for business sets the header's drawable background, and closing replaces it with
        // a plain colour below.
        assertEquals(R.drawable.bg_btn_without_corners, shadowOf(header.getBackground()).getCreatedFromResId());
        // Once the station is open, the list shows the one parcel added.
        waitUntil(() -> unGet().equals("rows 1"));

        toggle();
        awaitToast("已停止营业");
        assertEquals("0", u.doBusiness);
        assertEquals("未开工", text(home, R.id.activity_home_tv_business));
        assertEquals(home.getResources().getColor(R.color.bg_7e939e), ((ColorDrawable) header.getBackground()).getColor());
        waitUntil(() -> unGet().equals("立即营业"));
    }

    @Test
    public void anUnpaidDepositARefusalOrANetworkErrorRollTheSwitchBack() {
        State.User u = station(false);
        server.setDepositPaid(u.userId, false);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Idling lets the startup requests finish before the switch is tapped.
        idle();
        SwitchView sv = toggle();
        waitUntil(() -> popup() != null);
        assertEquals("未交押金", text(popup().getContentView(), R.id.tv_popup_title));
        // After each refused or failed attempt the switch state reads 1, which shows that the tap
        // was rolled back.
        assertEquals(1, sv.getState());
        // The popup's right button leads to MyPocketActivity.
        popup().getContentView().findViewById(R.id.tv_popup_right).performClick();
        awaitStarted(MyPocketActivity.class);

        server.setDepositPaid(u.userId, true);
        // An audit state of "0" makes the server refuse to open the station, with the audit toast.
        u.auditState = "0";
        toggle();
        awaitToast("您的驿站信息还未审核通过");
        assertEquals(1, sv.getState());
        offline(() -> {
            toggle();
            awaitToast("网络连接失败,请检查网络");
            assertEquals(1, sv.getState());
        });
    }
}
