/*
 * Searches OrderSearchActivity by package number against server parcels and reads each row's
 * labels through its view holder. Pages hold ten rows, and a pull on the scroll view fetches the
 * next page.
 */
package com.qs10000.jls.yz.activities;

import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.qs10000.jls.yz.AppTestBase;
import com.qs10000.jls.yz.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.State;

import static com.qs10000.jls.yz.activities.HomeActivityTest.station;
import static com.qs10000.jls.yz.activities.HomeActivityTest.text;
import static org.junit.Assert.assertEquals;

/**
 * C6: order search by package number (ORDER_INFO with packNo), paged, rows labelled as the adapter does.
 */
public class OrderSearchActivityTest extends AppTestBase {

    private OrderSearchActivity a;

    private void search(String packNo) {
        EditText et = a.findViewById(R.id.et_order_search);
        et.setText(packNo);
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private RecyclerView rv() {
        return a.findViewById(R.id.rv_order_search);
    }

    private String row(int i, int id) {
        // Scrolling the row into place first makes sure its view holder exists.
        rv().scrollToPosition(i);
        idle();
        return text(rv().findViewHolderForAdapterPosition(i).itemView, id);
    }

    @Test
    public void aSearchListsMatchingParcelsByStateAndPages() {
        State.User u = station(true);
        // Ten waiting parcels plus the three added below make thirteen.
        for (int i = 0; i < 10; i++) {
            server.addParcel("D1001", u.userId);
        }
        State.Parcel received = server.addParcel("D1001", u.userId), refused = server.addParcel("D1001", u.userId);
        received.state = State.RECEIVED;
        server.markException(refused.sonOrderId);
        State.Parcel waiting = server.addParcel("D1001", u.userId);
        a = Robolectric.buildActivity(OrderSearchActivity.class).setup().get();
        // "M" matches all thirteen parcels, as the count of 13 after paging shows.
        search("M");
        waitUntil(() -> rv().getAdapter() != null && rv().getAdapter().getItemCount() == 10);
        // The latest parcel shows first; ongoing rows put the package code in
        // tv_item_rv_ongoing_time.
        assertEquals("包裹码: " + waiting.mainOrderId, row(0, R.id.tv_item_rv_ongoing_time));
        assertEquals("待收件", row(0, R.id.tv_item_rv_ongoing_status));
        assertEquals("包裹码: " + refused.mainOrderId, row(1, R.id.tv_item_rv_exception_id));
        // Exception rows use their own layout and show the status as "3".
        assertEquals("3", row(1, R.id.tv_item_rv_exception_status));
        // Row 2 is the received parcel.
        assertEquals("待交接", row(2, R.id.tv_item_rv_ongoing_status));

        // Scrolls to the last row of the first page so the pull loads the next one.
        row(9, R.id.tv_item_rv_ongoing_status);
        HomeActivityTest.pull(a.findViewById(R.id.sv_order_search), false);
        waitUntil(() -> rv().getAdapter().getItemCount() == 13);
        search(received.mainOrderId);
        // Searching the full code of the received parcel narrows the list to that parcel.
        waitUntil(() -> rv().getAdapter().getItemCount() == 1);
        assertEquals("待交接", row(0, R.id.tv_item_rv_ongoing_status));
    }

    @Test
    public void anEmptyOrUnmatchedSearchAnUnpaidDepositAndANetworkErrorAreShown() {
        State.User u = station(true);
        a = Robolectric.buildActivity(OrderSearchActivity.class).setup().get();
        // An empty search is refused before any request is sent.
        search("");
        awaitToast("请输入搜索内容");
        search("M999");
        waitUntil(() -> "您还没有相关包裹".equals(text(a, R.id.tv_error)));

        // With the deposit unpaid, the search is refused with a toast.
        server.setDepositPaid(u.userId, false);
        search("M");
        awaitToast("您还没有缴纳押金");
        offline(() -> {
            search("M");
            awaitToast("网络连接失败,请检查网络");
            assertEquals("网络不好，点击重新加载", text(a, R.id.tv_error));
        });
    }
}
