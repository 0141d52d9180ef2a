/*
 * Drives GoodCodeActivity with Robolectric against the in-process server state. The @Before method
 * makes a station user and a parcel that has a station number, then opens the screen with the
 * parcel's two order ids. Each test types a code through enter and reads the digit cells of the
 * row list through cell. The main path follows the started intent into PakageDetailActivity and
 * then on to PrintReceiveActivity, checking that the server parcel records who checked it and ends
 * in AT_COURIER.
 */
package com.qs10000.jls.yz.activities;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.qs10000.jls.yz.AppTestBase;
import com.qs10000.jls.yz.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.State;

import static com.qs10000.jls.yz.activities.ScanQRCodeActivityTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * D8: a parcel with a pickup code is checked by its four digits; the detail then leads to printing.
 */
public class GoodCodeActivityTest extends AppTestBase {

    private State.User u;
    private State.Parcel p;
    private GoodCodeActivity g;

    /** Opened as the courier's parcel list opens it for a parcel with a station number. */
    @Before
    public void pickupCodeScreen() {
        u = ScanQRCodeActivityTest.openStation();
        p = server.addParcel("D9401", u.userId);
        // Giving the parcel a station number matches the case in which the courier's list opens
        // this screen.
        p.yzNo = 1;
        g = Robolectric.buildActivity(GoodCodeActivity.class, new Intent()
                .putExtra("sonorderId", p.sonOrderId).putExtra("mainorderId", p.mainOrderId)).setup().get();
    }

    /** Types the code and confirms. */
    static void enter(GoodCodeActivity g, String code) {
        ((EditText) g.findViewById(R.id.et_good_code)).setText(code);
        // It is static so that other test classes can drive the same screen; the text must be set
        // before the click for confirm to see it.
        g.findViewById(R.id.tv_good_code_confirm).performClick();
    }

    private TextView cell(int i) {
        // The i-th item of the digit row list, found through ScanQRCodeActivityTest.row, shows one
        // digit in this TextView.
        return row(g.findViewById(R.id.rv_good_code), i).findViewById(R.id.tv_item_rv_goods_code);
    }

    @Test
    public void theRightCodeOpensTheDetailWhoseButtonLeadsToPrinting() {
        enter(g, p.pickupCode);
        // Each cell shows one digit, so cell index 3 holds the code from its fourth character on;
        // for a four-digit code such as "1234" that is "4".
        assertEquals(p.pickupCode.substring(3), cell(3).getText().toString());
        Intent next = awaitStarted(PakageDetailActivity.class);
        assertEquals("codeInput", next.getStringExtra("type"));
        // The server records the checking user on the parcel, which the wrong-code test expects to
        // stay null.
        assertEquals(u.userId, p.checkedBy);

        PakageDetailActivity d = Robolectric.buildActivity(PakageDetailActivity.class, next).setup().get();
        TextView done = d.findViewById(R.id.activity_package_detail_tv_done);
        // The detail arrives asynchronously, so the test polls for the button label instead of
        // reading it right after setup.
        waitUntil(() -> "打印包裹码，揽件".equals(done.getText().toString()));
        done.performClick();
        Intent print = shadowOf(d).getNextStartedActivity();
        assertEquals(PrintReceiveActivity.class.getName(), print.getComponent().getClassName());
        assertEquals(p.sonOrderId, print.getStringExtra("sonorderId"));
        assertEquals(p.mainOrderId, print.getStringExtra("mainorderId"));
        assertEquals(State.AT_COURIER, p.state);
    }

    @Test
    public void aShortOrWrongCodeIsRefused() {
        // Two digits are refused on the device: the toast is read at once, without waiting, and
        // the cells stay empty.
        enter(g, "12");
        assertEquals("请输入完整的取件码", ShadowToast.getTextOfLatestToast());
        assertEquals("", cell(2).getText().toString());

        // This picks a code that surely differs from the real one: if the pickup code happens to
        // be 0000, 1111 is sent instead.
        enter(g, p.pickupCode.equals("0000") ? "1111" : "0000");
        awaitToast("取件码错误");
        // A wrong code marks the first cell with the line_bottom_color_253 background.
        assertEquals(R.drawable.line_bottom_color_253, shadowOf(cell(0).getBackground()).getCreatedFromResId());
        assertNull(p.checkedBy);
        assertFalse(g.isFinishing());
    }

    @Test
    public void aNetworkErrorIsShown() {
        // Inside offline the server cannot be reached, so any four digits end in the network
        // toast.
        offline(() -> {
            enter(g, "1234");
            awaitToast("网络连接失败,请检查网络");
        });
    }
}
