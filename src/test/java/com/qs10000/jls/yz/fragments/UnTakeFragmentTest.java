/*
 * Checks home's second fragment, which lists only parcels in the received state. The first test
 * adds one received and one open parcel and finds one row, labelled with its parcel code and 待交接.
 * Its bottom button opens quick handover. The second test pages through 11 received parcels and
 * expects the first page to reload after switching tabs away and back. It then expects that
 * destroying home leaves no `IsBusinessBroadCastReceiver` registered for "com.yz.isbusiness".
 */
package com.qs10000.jls.yz.fragments;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.qs10000.jls.yz.AppTestBase;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.activities.HomeActivity;
import com.qs10000.jls.yz.activities.QuickHandoverActivity;
import com.qs10000.jls.yz.broadcastreceiver.IsBusinessBroadCastReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.State;

import static com.qs10000.jls.yz.activities.HomeActivityTest.pull;
import static com.qs10000.jls.yz.activities.HomeActivityTest.station;
import static com.qs10000.jls.yz.activities.HomeActivityTest.tab;
import static com.qs10000.jls.yz.activities.HomeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * C4: the awaiting-handover tab (ORDER_INFO type 2) and its quick-handover button.
 */
public class UnTakeFragmentTest extends AppTestBase {

    @Test
    public void theHandoverTabListsReceivedParcelsAndOpensQuickHandover() {
        State.User u = station(true);
        State.Parcel received = server.addParcel("D1001", u.userId);
        received.state = State.RECEIVED;
        // This parcel is not received, so it must stay out of the list.
        server.addParcel("D1001", u.userId);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View stl = home.findViewById(R.id.tl_2);
        // The handover fragment is read as index 1 after switching to its tab.
        tab(stl, 1, true);
        View page = home.getSupportFragmentManager().getFragments().get(1).getView();
        RecyclerView rv = page.findViewById(R.id.rv_ongoing_order);
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 1
                && tab(stl, 1, false).equals("待交接(1)"));
        // The row has been laid out by the time the wait ends, so its view holder exists.
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("包裹码: " + received.mainOrderId, text(row, R.id.tv_item_rv_ongoing_time));
        assertEquals("待交接", text(row, R.id.tv_item_rv_ongoing_status));

        assertEquals("快速交接", text(page, R.id.fra_text_bottom));
        page.findViewById(R.id.fra_layout_click).performClick();
        awaitStarted(QuickHandoverActivity.class);
    }

    @Test
    public void backOnTheTabItsFirstPageShowsAgainAndAClosedScreenStopsListening() {
        State.User u = station(true);
        for (int i = 0; i < 11; i++) {
            server.addParcel("D1001", u.userId).state = State.RECEIVED;
        }
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        View stl = c.get().findViewById(R.id.tl_2);
        tab(stl, 1, true);
        View page = c.get().getSupportFragmentManager().getFragments().get(1).getView();
        RecyclerView rv = page.findViewById(R.id.rv_ongoing_order);
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 10);
        rv.scrollToPosition(9);
        idle();
        // Pulling up loads the 11th row, and the tab count follows to 11.
        pull(page.findViewById(R.id.sv_homepage), false);
        waitUntil(() -> tab(stl, 1, false).equals("待交接(11)"));
        tab(stl, 0, true);
        tab(stl, 1, true);
        // Returning to the tab reloads from the first page, so the count drops back to 10.
        waitUntil(() -> tab(stl, 1, false).equals("待交接(10)"));

        // Outstanding requests are answered before the screen is destroyed, so none arrive
        // afterwards.
        awaitAnswers();
        c.destroy();
        for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
                new Intent("com.yz.isbusiness"))) {
            assertFalse(r instanceof IsBusinessBroadCastReceiver);
        }
    }
}
