/*
 * Runs OrderHistoryActivity's two pages, finished orders at index 0 and exception orders at index
 * 1, against server parcels, using HomeActivityTest's tab and text helpers and its pull gesture to
 * load further pages. rv picks each page's list id by that index, and rows reads its adapter's
 * item count. The history adapter reports one item more than the orders it lists, as three rows
 * for two finished orders show, while the exception adapter's count equals its orders. Tab titles
 * carry a count that follows the last load, which is why returning to the history tab shows ten
 * again.
 */
package com.qs10000.jls.yz.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.qs10000.jls.yz.AppTestBase;
import com.qs10000.jls.yz.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.State;

import static com.qs10000.jls.yz.activities.HomeActivityTest.tab;
import static com.qs10000.jls.yz.activities.HomeActivityTest.text;
import static org.junit.Assert.assertEquals;

/**
 * C7: finished orders (HistoryFragment, ORDER_INFO_HISTORY) with the title search, and exception
 * orders (AbnormalFragment, ORDER_INFO type 3) with the status panel, hosted by OrderHistoryActivity.
 */
public class OrderHistoryActivityTest extends AppTestBase {

    /**
     * Set by each test before the helpers use it.
     */
    private OrderHistoryActivity a;

    private View page(int i) {
        return a.getSupportFragmentManager().getFragments().get(i).getView();
    }

    private RecyclerView rv(int i) {
        return page(i).findViewById(i == 0 ? R.id.activity_order_history_rv : R.id.rv_ongoing_order);
    }

    private int rows(int i) {
        // Returns -1 until an adapter is set, so a wait for a count cannot match early.
        return rv(i).getAdapter() == null ? -1 : rv(i).getAdapter().getItemCount();
    }

    private void search(String packNo) {
        // The title bar's right-hand action shows the search box.
        a.findViewById(R.id.tv_base_title_right).performClick();
        EditText et = a.findViewById(R.id.et_order_his_keyword);
        et.setText(packNo);
        // Sends the keyboard's search action, as pressing search would.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private State.Parcel done(State.User u) {
        State.Parcel p = server.addParcel("D1001", u.userId);
        p.state = State.RECEIVED;
        // A received parcel that is handed over counts as finished.
        server.handOver(p.sonOrderId);
        return p;
    }

    @Test
    public void finishedAndExceptionOrdersAreListedPagedAndSearched() {
        State.User u = HomeActivityTest.station(true);
        State.Parcel first = done(u), last = done(u);
        // Eleven exception orders are more than the ten that the first page holds.
        for (int i = 0; i < 11; i++) {
            server.markException(server.addParcel("D1001", u.userId).sonOrderId);
        }
        a = Robolectric.buildActivity(OrderHistoryActivity.class).setup().get();
        View stl = a.findViewById(R.id.order_his_stl);
        waitUntil(() -> rows(0) == 3 && tab(stl, 0, false).equals("历史订单(2)"));
        // Adapter position 1 shows the second finished parcel.
        View row = rv(0).findViewHolderForAdapterPosition(1).itemView;
        assertEquals("包裹码: " + last.mainOrderId, text(row, R.id.tv_item_rv_completed_id));
        assertEquals("已完成", text(row, R.id.tv_item_rv_completed_status));

        tab(stl, 1, true);
        waitUntil(() -> rows(1) == 10 && tab(stl, 1, false).equals("异常单(10)"));
        // Scrolls to the last row before pulling, so the pull loads the next page.
        rv(1).scrollToPosition(9);
        idle();
        // A pull with false loads more, which brings in the eleventh exception order.
        HomeActivityTest.pull(page(1).findViewById(R.id.sv_homepage), false);
        waitUntil(() -> rows(1) == 11 && tab(stl, 1, false).equals("异常单(11)"));
        tab(stl, 0, true);
        // Going back to the history tab reloads it.
        waitUntil(() -> page(0).findViewById(R.id.rl_no_data).getVisibility() == View.GONE);
        assertEquals(3, rows(0));

        // Searching the first parcel's code leaves one row.
        search(first.mainOrderId);
        waitUntil(() -> rows(0) == 1);
        assertEquals("包裹码: " + first.mainOrderId, text(rv(0).findViewHolderForAdapterPosition(0).itemView, R.id.tv_item_rv_completed_id));
        // A code that matches nothing shows the empty text.
        search("M000");
        waitUntil(() -> "您还没有相关包裹".equals(text(page(0), R.id.tv_error)));
        // An empty search is refused with a toast.
        search("");
        awaitToast("请输入搜索内容");
    }

    @Test
    public void backOnTheHistoryTabItsFirstPageShowsAgain() {
        State.User u = HomeActivityTest.station(true);
        // Eleven finished orders fill one page and start a second.
        for (int i = 0; i < 11; i++) {
            done(u);
        }
        a = Robolectric.buildActivity(OrderHistoryActivity.class).setup().get();
        View stl = a.findViewById(R.id.order_his_stl);
        waitUntil(() -> rows(0) == 11);
        rv(0).scrollToPosition(10);
        idle();
        HomeActivityTest.pull(page(0).findViewById(R.id.sv_order_his), false);
        waitUntil(() -> rows(0) == 12 && tab(stl, 0, false).equals("历史订单(11)"));
        tab(stl, 1, true);
        tab(stl, 0, true);
        // Back on the history tab only its first page reloads: the count shows 10 again, and there
        // are 11 rows.
        waitUntil(() -> tab(stl, 0, false).equals("历史订单(10)"));
        assertEquals(11, rows(0));
    }

    @Test
    public void theExceptionTabsPanelWorksInTheHistoryScreen() {
        State.User u = loggedIn("2");
        server.setDepositPaid(u.userId, true);
        // With auditState "0" the exception page shows the audit tip rather than the list.
        u.auditState = "0";
        server.markException(server.addParcel("D1001", u.userId).sonOrderId);
        a = Robolectric.buildActivity(OrderHistoryActivity.class).setup().get();
        tab(a.findViewById(R.id.order_his_stl), 1, true);
        View p = page(1);
        waitUntil(() -> text(p, R.id.activity_home_discenter_tv_failed_tip).startsWith("您的信息正在审核"));

        // The back office approves the audit.
        server.decideAudit(u.userId, "1", null);
        // Tapping the panel's icon reloads the panel.
        p.findViewById(R.id.activity_home_discenter_iv_failed).performClick();
        waitUntil(() -> "立即营业".equals(text(p, R.id.activity_home_discenter_tv_failed_look)));
        p.findViewById(R.id.activity_home_discenter_tv_failed_look).performClick();
        // Confirms the popup that opening for business asks for.
        HomeActivityTest.popup().getContentView().findViewById(R.id.tv_popup_right).performClick();
        awaitToast("已开启营业");
        assertEquals("1", u.doBusiness);
        // Once open for business, the exception list loads its one order.
        waitUntil(() -> rows(1) == 1);
    }
}
