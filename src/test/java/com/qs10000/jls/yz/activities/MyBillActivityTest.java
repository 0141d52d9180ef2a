/*
 * Checks that MyBillActivity lists the user's bills, that a row opens BillDetailActivity with that
 * bill's fields, and what the list shows when there are no bills and after a network error. Bills
 * are seeded through server.credit, and the list shows the later credit first, so here it is row
 * 0.
 */
package com.qs10000.jls.yz.activities;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.qs10000.jls.yz.AppTestBase;
import com.qs10000.jls.yz.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * E5: the bills and a bill's detail.
 */
public class MyBillActivityTest extends AppTestBase {

    private static MyBillActivity open() {
        // setup() runs the activity through resume, which starts its first load.
        return Robolectric.buildActivity(MyBillActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyBillActivity.class)).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void billsShowTheDealsAndARowOpensItsDetail() {
        State.User u = loggedIn("2");
        // The third argument sets the bill's type, and the row title shown follows from it.
        server.credit(u.userId, "100.00", 0);
        server.credit(u.userId, "-30.00", 6);
        MyBillActivity a = open();
        final RecyclerView rv = a.findViewById(R.id.activity_bill_rv);
        waitUntil(() -> rv.getChildCount() == 2);

        // The -30.00 credit was added last and shows first.
        View withdrawal = rv.getChildAt(0), receipt = rv.getChildAt(1);
        assertEquals("提现", text(withdrawal, R.id.activity_bill_title));
        assertEquals("-30.00", text(withdrawal, R.id.activity_bill_money));
        assertEquals("收件", text(receipt, R.id.activity_bill_title));
        assertEquals("+100.00", text(receipt, R.id.activity_bill_money));
        assertEquals("交易成功", text(receipt, R.id.activity_bill_info));
        // The time must be formatted as yyyy-MM-dd HH:mm:ss.
        assertTrue(text(receipt, R.id.activity_bill_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        receipt.performClick();
        // Robolectric only records started activities, so the detail is built here from the Intent
        // the row click started.
        BillDetailActivity d = Robolectric.buildActivity(BillDetailActivity.class, awaitStarted(BillDetailActivity.class))
                .setup().get();
        View root = d.getWindow().getDecorView();
        assertEquals("+100.00", text(root, R.id.tv_transaction_record_money));
        assertEquals("交易成功", text(root, R.id.tv_transaction_record_state));
        assertEquals("收件", text(root, R.id.tv_transaction_record_order));
        assertEquals("余额支付", text(root, R.id.tv_transaction_record_type));
        // u.bills keeps the latest bill at index 0, so index 1 is the 100.00 bill this detail
        // shows.
        assertEquals(u.bills.get(1).dealNumbre, text(root, R.id.tv_transaction_record_num));
    }

    @Test
    public void noBillsShowTheEmptyViewAndANetworkErrorOffersARetry() {
        loggedIn("2");
        final MyBillActivity a = open();
        // With no bills, the error view shows the empty text.
        waitUntil(() -> a.findViewById(R.id.tv_error).getVisibility() == View.VISIBLE);
        assertEquals("这里一片荒土啥都没有", text(a.getWindow().getDecorView(), R.id.tv_error));

        // A one-element array lets the lambda pass the activity it builds out of the offline
        // block.
        final MyBillActivity[] b = new MyBillActivity[1];
        offline(() -> {
            b[0] = open();
            awaitToast("网络连接失败,请检查网络");
            assertEquals("网络不好，点击重新加载", text(b[0].getWindow().getDecorView(), R.id.tv_error));
        });
        State.User u = loggedIn("2"); // the server came back as seeded
        server.credit(u.userId, "5.00", 3);
        // Tapping the error view retries the load now that requests succeed again.
        b[0].findViewById(R.id.tv_error).performClick();
        // Moves the main looper's clock on by a second so that any delayed work posted by the
        // retry runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        final RecyclerView rv = b[0].findViewById(R.id.activity_bill_rv);
        waitUntil(() -> rv.getChildCount() == 1);
        assertEquals("奖励", text(rv.getChildAt(0), R.id.activity_bill_title));
    }
}
