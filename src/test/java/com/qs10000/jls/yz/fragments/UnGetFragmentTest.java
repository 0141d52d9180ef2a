/*
 * Drives the first fragment on `HomeActivity` against the test server. It covers list paging, with
 * the tab title counting the loaded rows, a restart from the first page on resume, a refresh
 * triggered by a push broadcast, and the scan button. It also covers the status panel's message
 * and button for each audit and business state, the deposit popup and the offline error. `open`
 * keeps the activity controller in `c`, so tests can pause and resume home, and keeps fragment 0's
 * view in `page`. Shared helpers come from `HomeActivityTest`.
 */
package com.qs10000.jls.yz.fragments;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.qs10000.jls.yz.AppTestBase;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.activities.AuthenticationActivity;
import com.qs10000.jls.yz.activities.CustomerServiceActivity;
import com.qs10000.jls.yz.activities.HomeActivity;
import com.qs10000.jls.yz.activities.InfoAuthenticationActivity;
import com.qs10000.jls.yz.activities.MyPocketActivity;
import com.qs10000.jls.yz.activities.ScanQRCodeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import server.State;

import static com.qs10000.jls.yz.activities.HomeActivityTest.popup;
import static com.qs10000.jls.yz.activities.HomeActivityTest.pull;
import static com.qs10000.jls.yz.activities.HomeActivityTest.station;
import static com.qs10000.jls.yz.activities.HomeActivityTest.tab;
import static com.qs10000.jls.yz.activities.HomeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * C3 and J5: the awaiting-pickup list (ORDER_INFO type 1) with its paging, status panel and scan
 * button, refreshed by a push.
 */
public class UnGetFragmentTest extends AppTestBase {

    /**
     * TIP is the status panel's message and LOOK its action button.
     */
    private static final int TIP = R.id.activity_home_discenter_tv_failed_tip, LOOK = R.id.activity_home_discenter_tv_failed_look;
    private ActivityController<HomeActivity> c;
    private View page;

    private void open() {
        c = Robolectric.buildActivity(HomeActivity.class).setup();
        // Assumes the awaiting-pickup fragment is the first one home adds.
        page = c.get().getSupportFragmentManager().getFragments().get(0).getView();
    }

    private int rows(int scrollTo) {
        RecyclerView rv = page.findViewById(R.id.rv_ongoing_order);
        rv.scrollToPosition(scrollTo);
        // Returns -1 while the list is hidden or has no adapter, so a wait on a row count keeps
        // going while the error panel shows.
        return rv.getVisibility() == View.VISIBLE && rv.getAdapter() != null ? rv.getAdapter().getItemCount() : -1;
    }

    /** The screen the panel's button started from the host, for the host's result. */
    private Intent started(Class<?> screen, int requestCode) {
        // Checks the class and request code, so a wrong screen or request code fails here rather
        // than later.
        ShadowActivity.IntentForResult r = shadowOf(c.get()).getNextStartedActivityForResult();
        assertEquals(screen.getName(), r.intent.getComponent().getClassName());
        assertEquals(requestCode, r.requestCode);
        return r.intent;
    }

    @Test
    public void theListPagesRefreshesOnAPushAndScansToReceive() {
        State.User u = station(true);
        // Eleven parcels give one full page of 10 and a second page of 1.
        for (int i = 0; i < 11; i++) {
            server.addParcel("D1001", u.userId);
        }
        open();
        View stl = c.get().findViewById(R.id.tl_2), sv = page.findViewById(R.id.sv_homepage);
        // After the first page the list has 10 rows and the tab reads 待收件(10).
        waitUntil(() -> rows(9) == 10 && tab(stl, 0, false).equals("待收件(10)"));
        idle();
        // Pulling up with false loads the next page: 11 rows, and the tab follows to 11.
        pull(sv, false);
        waitUntil(() -> rows(10) == 11 && tab(stl, 0, false).equals("待收件(11)"));
        idle();
        pull(sv, false);
        // A third pull finds nothing and raises the no-more-data toast.
        awaitToast("已经没有更多数据了");
        // back on the screen, the list starts again from its first page
        c.pause().resume();
        waitUntil(() -> rows(0) == 10 && tab(stl, 0, false).equals("待收件(10)"));
        rows(0);
        idle();
        // Pulling down with true refreshes, and the list stays at one page of 10.
        pull(sv, true);
        waitUntil(() -> rows(0) == 10);

        for (State.Parcel p : server.parcels(u.userId).subList(0, 3)) {
            // Three parcels marked received leave the list, so the refresh should show 11 minus 3,
            // which is 8.
            p.state = State.RECEIVED;
        }
        // The push service (J2) tells of an order; its receiver asks the list to refresh.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED")
                .setPackage("com.qs10000.jls.yz").addCategory("com.qs10000.jls.yz")
                .putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "驿站")
                .putExtra("cn.jpush.android.ALERT", "您有新的订单").putExtra("cn.jpush.android.EXTRA", "{\"type\":\"5\"}"));
        waitUntil(() -> rows(0) == 8);

        assertEquals("扫码收件", text(page, R.id.fra_text_bottom));
        page.findViewById(R.id.fra_layout_click).performClick();
        // The scan screen opens with type "list".
        assertEquals("list", awaitStarted(ScanQRCodeActivity.class).getStringExtra("type"));
    }

    @Test
    public void theStatusPanelFollowsTheStationsState() {
        // Deposit paid but not yet authenticated: the panel asks for authentication.
        State.User u = loggedIn("2");
        server.setDepositPaid(u.userId, true);
        open();
        waitUntil(() -> "请先完善驿站认证信息".equals(text(page, TIP)));
        assertEquals("去认证", text(page, LOOK));
        page.findViewById(LOOK).performClick();
        // The button opens authentication for request code 500 with status_auth "home".
        assertEquals("home", started(AuthenticationActivity.class, 500).getStringExtra("status_auth"));

        // Decision "2" with reasons "1,3" is shown as a failed review; resuming home makes it read
        // the state again.
        server.decideAudit(u.userId, "2", "1,3");
        c.pause().resume();
        waitUntil(() -> "查看原因".equals(text(page, LOOK)));
        assertEquals("您的审核未通过", text(page, TIP));
        page.findViewById(LOOK).performClick();
        // The reasons are passed on to the info screen, which is started for request code 200.
        assertEquals("1,3", started(InfoAuthenticationActivity.class, 200).getStringExtra("reason"));
        page.findViewById(R.id.activity_home_discenter_tv_failed_concact_us).performClick();
        awaitStarted(CustomerServiceActivity.class);

        // Decision "1" offers 立即营业; confirming the popup turns business on and the list loads
        // empty.
        server.decideAudit(u.userId, "1", null);
        c.pause().resume();
        waitUntil(() -> "立即营业".equals(text(page, LOOK)));
        page.findViewById(LOOK).performClick();
        popup().getContentView().findViewById(R.id.tv_popup_right).performClick();
        awaitToast("已开启营业");
        waitUntil(() -> "您还没有相关包裹".equals(text(page, R.id.tv_error)));
        assertEquals("1", u.doBusiness);
        assertEquals("接单中", text(c.get(), R.id.activity_home_tv_business));

        // The state is changed directly on the server record; under review, the message changes
        // and the button is hidden.
        u.auditState = "0";
        u.doBusiness = "0";
        c.pause().resume();
        waitUntil(() -> text(page, TIP).startsWith("您的信息正在审核，无法接单"));
        assertEquals(View.INVISIBLE, page.findViewById(LOOK).getVisibility());
    }

    @Test
    public void openingWithoutADepositOffersTheWalletAndAFailedLoadShowsTheError() {
        // No deposit is set for this user, so opening for business runs into the deposit popup.
        State.User u = loggedIn("2");
        server.decideAudit(u.userId, "1", null);
        open();
        waitUntil(() -> "立即营业".equals(text(page, LOOK)));
        page.findViewById(LOOK).performClick();
        popup().getContentView().findViewById(R.id.tv_popup_right).performClick();
        // The confirm click leads to a second popup titled 未交押金; its right button opens the
        // wallet.
        waitUntil(() -> popup() != null);
        assertEquals("未交押金", text(popup().getContentView(), R.id.tv_popup_title));
        popup().getContentView().findViewById(R.id.tv_popup_right).performClick();
        awaitStarted(MyPocketActivity.class);

        offline(() -> {
            c.pause().resume();
            // Offline, the reload raises the network toast and the list shows a tap-to-reload
            // error.
            awaitToast("网络连接失败,请检查网络");
            waitUntil(() -> "网络不好，点击重新加载".equals(text(page, R.id.tv_error)));
        });
    }
}
