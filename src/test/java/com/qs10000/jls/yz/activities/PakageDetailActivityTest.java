/*
 * Opens PakageDetailActivity the way a scan does, using ScanQRCodeActivityTest's helpers, then
 * checks the fields shown, the rule links and confirming receipt. The @Before method waits until
 * the first item field is filled, so each test starts on a loaded detail.
 */
package com.qs10000.jls.yz.activities;

import android.content.Intent;
import android.widget.ImageView;

import com.qs10000.jls.yz.AppTestBase;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.config.UrlConstant;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import server.State;

import static com.qs10000.jls.yz.activities.PrintSettingActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * D4: the scanned parcel's detail, its rule links and confirming receipt.
 */
public class PakageDetailActivityTest extends AppTestBase {

    private State.Parcel p;
    private PakageDetailActivity d;

    /** The parcel's code is scanned, which opens its detail. */
    @Before
    public void scannedParcel() {
        p = server.addParcel("D9201", ScanQRCodeActivityTest.openStation().userId);
        // The 0.5 shows in the youhui field and is added to the total: 2.0 + 0.5 = 2.5.
        p.companyAward = 0.5;
        ScanQRCodeActivityTest.show(ScanQRCodeActivityTest.scanner("packa", p.sonOrderId), p.mainOrderId);
        // The detail is built from the Intent that the scan screen started.
        d = Robolectric.buildActivity(PakageDetailActivity.class, awaitStarted(PakageDetailActivity.class)).setup().get();
        waitUntil(() -> "日用品".equals(text(d, R.id.activity_package_detail_tv_item1)));
    }

    @Test
    public void theDetailShowsTheParcelAndConfirmingReceivesIt() {
        assertEquals("100", text(d, R.id.activity_package_detail_tv_item2));
        assertEquals("1公斤", text(d, R.id.activity_package_detail_tv_item3));
        assertEquals("2.0", text(d, R.id.activity_package_detail_tv_shouyi));
        assertEquals("0.5", text(d, R.id.activity_package_detail_tv_youhui));
        assertEquals("2.5", text(d, R.id.activity_package_detail_tv_sum));
        ImageView iv = d.findViewById(R.id.activity_package_detail_iv);
        waitUntil(() -> iv.getDrawable() != null
                && shadowOf(iv.getDrawable()).getCreatedFromResId() != R.drawable.zhanwei_icon);

        assertEquals("已确认，收件", text(d, R.id.activity_package_detail_tv_done));
        // Confirming finishes the detail and marks the parcel RECEIVED on the server.
        d.findViewById(R.id.activity_package_detail_tv_done).performClick();
        waitUntil(d::isFinishing);
        assertEquals(State.RECEIVED, p.state);
    }

    @Test
    public void theRuleLinksOpenTheFeeAndHandoverRules() {
        d.findViewById(R.id.activity_package_detail_tv_fee_rule).performClick();
        // getNextStartedActivity takes the recorded Intent, so the second link's Intent is read
        // fresh below.
        Intent web = shadowOf(d).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(UrlConstant.AGREEMENT + "?type=3", web.getStringExtra("url"));
        assertEquals("计费规则", web.getStringExtra("title"));
        // The lookup defaults to true, so reading false proves the extra was set to false.
        assertFalse(web.getBooleanExtra("isEnsure", true));

        d.findViewById(R.id.activity_package_detail_tv_rule).performClick();
        web = shadowOf(d).getNextStartedActivity();
        assertEquals(UrlConstant.AGREEMENT + "?type=2", web.getStringExtra("url"));
        assertEquals("货物配送规则", web.getStringExtra("title"));
    }

    @Test
    public void aNetworkErrorKeepsTheDetailOpen() {
        offline(() -> {
            // Confirming while offline only shows the toast.
            d.findViewById(R.id.activity_package_detail_tv_done).performClick();
            awaitToast("网络连接失败,请检查网络");
        });
        // The detail stays open after the failure.
        assertFalse(d.isFinishing());
    }
}
