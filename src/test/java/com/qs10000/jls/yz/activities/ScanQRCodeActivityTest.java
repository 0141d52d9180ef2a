/*
 * Tests the scan screen in the two modes picked by its "type" extra. In "list" mode a courier's
 * handover QR code, four parts split by '&', opens a result list of that courier's parcels for the
 * logged-in station. In "packa" mode a scanned parcel code is checked with the server and opens
 * the parcel detail. Before each test an open station is built and permissions are granted. show()
 * feeds a generated QR image straight to the capture fragment. list() and receive() chain
 * scanning, building the list and tapping a row. Where scanning must resume, one second of main
 * looper time passes before the next frame.
 */
package com.qs10000.jls.yz.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.qs10000.jls.yz.AppTestBase;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.utils.DataUtil;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * D1 to D3: the courier's handover code lists their parcels, a parcel's code is checked, manual entry and torch.
 */
public class ScanQRCodeActivityTest extends AppTestBase {

    /**
     * Station user of the current test, set before each test; tests change its doBusiness mid-test
     * to switch business off and on.
     */
    private State.User u;

    /** A station open for business, as the back office leaves it after the audit and the deposit. */
    static State.User openStation() {
        State.User u = loggedIn("2");
        // The audit is decided and the deposit paid before doBusiness is set to "1", leaving the
        // station able to take parcels.
        server.decideAudit(u.userId, "1", null);
        server.setDepositPaid(u.userId, true);
        u.doBusiness = "1";
        return u;
    }

    static View row(RecyclerView rv, int i) {
        // A RecyclerView creates no view holders until it is measured and laid out, so without
        // these two calls findViewHolderForAdapterPosition returns null; the fixed 1080x1920
        // bounds leave room for the rows these tests show.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Runs the activity through setup with the "type" and "sonorderId" extras; list mode passes a
     * null sonOrderId.
     */
    static ScanQRCodeActivity scanner(String type, String sonOrderId) {
        return Robolectric.buildActivity(ScanQRCodeActivity.class, new Intent()
                .putExtra("type", type).putExtra("sonorderId", sonOrderId)).setup().get();
    }

    /** The camera sees a QR code of text. */
    static void show(ScanQRCodeActivity scan, String text) {
        // CodeUtils.createImage encodes the text as a 300x300 bitmap with no logo, handed to
        // onPreviewFrame as if the camera saw it; idle() then runs whatever the decode posted.
        scan.captureFragment.onPreviewFrame(CodeUtils.createImage(text, 300, 300, null));
        idle();
    }

    @Before
    public void cameraAllowed() {
        // Granted on the application before each test builds a scanner, so every scanner starts
        // with these permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        u = openStation();
    }

    /**
     * Scans the handover code, then builds the list from the Intent the scan started, since
     * Robolectric records a started activity without creating it; the scan must be finishing once
     * it hands off.
     */
    private static QRResultListActivity list(String qr, String title) {
        ScanQRCodeActivity scan = scanner("list", null);
        show(scan, qr);
        final QRResultListActivity list = Robolectric.buildActivity(QRResultListActivity.class,
                awaitStarted(QRResultListActivity.class)).setup().get();
        assertTrue(scan.isFinishing());
        // The list loads asynchronously, so the title is polled until it carries the expected
        // count, e.g. "(1)" for one matching parcel.
        waitUntil(() -> title.equals(((TextView) list.findViewById(R.id.tv_base_title)).getText().toString()));
        return list;
    }

    private static Intent receive(QRResultListActivity list, int i) {
        // Taps the receive button in row i and returns what the list started next, or null if it
        // started nothing.
        row(list.findViewById(R.id.activity_QR_result_list_rv), i).findViewById(R.id.tv_item_get_packa).performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    @Test
    public void handoverCodeListsTheCouriersParcelsAndARowOpensTheParcelScan() {
        State.Parcel p = server.addParcel("D9101", u.userId);
        server.addParcel("D9102", u.userId);
        // Station coordinates set so the list can measure its distance to the position in the
        // code's second and third parts, which is what the distance toast reports.
        DataUtil.latitude = 31.23;
        DataUtil.longitude = 121.47;
        // Only the parcel of deliverer D9101, the code's first part, matches, so the title counts
        // one parcel although two were added.
        QRResultListActivity list = list("D9101&116.40&39.90&2024-05-01", "收件列表(1)");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您与配送员相距"));

        // Tapping the row opens a second scanner in "packa" mode that carries the parcel's son and
        // main order IDs, the entry path the later parcel tests take.
        Intent next = receive(list, 0);
        assertEquals(ScanQRCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("packa", next.getStringExtra("type"));
        assertEquals(p.sonOrderId, next.getStringExtra("sonorderId"));
        assertEquals(p.mainOrderId, next.getStringExtra("mainorderId"));
    }

    @Test
    public void rowsWithAStationNumberOrABgmFlagAskForThePickupCode() {
        // One parcel has a station number and the other a bgm flag of "1"; both rows open
        // GoodCodeActivity, so their order in the list does not matter.
        server.addParcel("D9103", u.userId).yzNo = 1;
        server.addParcel("D9103", u.userId).bgmFlag = "1";
        QRResultListActivity list = list("D9103&116.40&39.90&2024-05-01", "收件列表(2)");
        assertEquals(GoodCodeActivity.class.getName(), receive(list, 0).getComponent().getClassName());
        assertEquals(GoodCodeActivity.class.getName(), receive(list, 1).getComponent().getClassName());
    }

    @Test
    public void aCourierWithNothingForTheStationShowsAnEmptyList() {
        // The parcel belongs to another station's user, so this station's list for D9108 is empty:
        // title "(0)", rows hidden, error text shown.
        server.addParcel("D9108", server.newUser(newPhone()).userId);
        QRResultListActivity list = list("D9108&116.40&39.90&2024-05-01", "收件列表(0)");
        assertEquals(View.GONE, list.findViewById(R.id.activity_QR_result_list_rv).getVisibility());
        assertEquals("您还没有相关包裹", ((TextView) list.findViewById(R.id.tv_error)).getText().toString());
    }

    @Test
    public void aCodeWithFewerThanFourPartsIsRefusedAndScanningGoesOn() {
        server.addParcel("D9104", u.userId);
        ScanQRCodeActivity scan = scanner("list", null);
        // Three parts is one short, so the scan is refused with a format toast and nothing starts.
        show(scan, "D9104&116.40&39.90");
        assertEquals("二维码数据格式不对", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(scan).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        show(scan, "D9104&116.40&39.90&2024-05-01");
        // The first part of a valid code is passed on to the list as the "deliverId" extra.
        assertEquals("D9104", awaitStarted(QRResultListActivity.class).getStringExtra("deliverId"));
    }

    @Test
    public void theListReportsANetworkError() {
        offline(() -> {
            show(scanner("list", null), "D1001&116.40&39.90&2024-05-01");
            // Built inside offline so its first load fails.
            Robolectric.buildActivity(QRResultListActivity.class, awaitStarted(QRResultListActivity.class)).setup();
            awaitToast("网络连接失败,请检查网络");
        });
    }

    @Test
    public void aFailedReloadTakesTheShownRowsAway() {
        server.addParcel("D9109", u.userId);
        show(scanner("list", null), "D9109&116.40&39.90&2024-05-01");
        ActivityController<QRResultListActivity> c = Robolectric.buildActivity(QRResultListActivity.class,
                awaitStarted(QRResultListActivity.class)).setup();
        RecyclerView rv = c.get().findViewById(R.id.activity_QR_result_list_rv);
        waitUntil(() -> rv.getChildCount() == 1);
        offline(() -> {
            // Pausing and resuming while offline makes the list reload, and the failed reload
            // leaves no rows; 100 ms of looper time lets the emptied adapter reach the view before
            // the count is read.
            c.pause().resume();
            awaitToast("网络连接失败,请检查网络");
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, rv.getChildCount());
    }

    @Test
    public void theParcelsCodeIsCheckedAndOpensItsDetail() {
        State.Parcel p = server.addParcel("D9105", u.userId);
        ScanQRCodeActivity scan = scanner("packa", p.sonOrderId);
        // Scanning the parcel's own main order ID passes the check: a success toast, the detail
        // opened with both IDs and an empty type, the parcel marked as checked by this station and
        // the scanner finishing.
        show(scan, p.mainOrderId);
        Intent next = awaitStarted(PakageDetailActivity.class);
        assertEquals("扫码成功", ShadowToast.getTextOfLatestToast());
        assertEquals(p.sonOrderId, next.getStringExtra("sonorderId"));
        assertEquals(p.mainOrderId, next.getStringExtra("mainorderId"));
        assertEquals("", next.getStringExtra("type"));
        assertEquals(u.userId, p.checkedBy);
        assertTrue(scan.isFinishing());
    }

    @Test
    public void anotherParcelsCodeShowsTheServersMessageAndScanningGoesOn() {
        State.Parcel p = server.addParcel("D9106", u.userId);
        ScanQRCodeActivity scan = scanner("packa", p.sonOrderId);
        // A code not matching the parcel shows the server's message and leaves the parcel
        // unchecked; after one second the right code is still accepted.
        show(scan, "M999");
        awaitToast("包裹码不匹配");
        assertNull(p.checkedBy);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        show(scan, p.mainOrderId);
        awaitStarted(PakageDetailActivity.class);
    }

    @Test
    public void aNetworkErrorRestartsTheScan() {
        offline(() -> {
            // "S1001" is not on the server, but offline no call gets that far; a second network
            // toast after the second frame shows scanning restarted. The toast count is compared
            // because the text repeats.
            ScanQRCodeActivity scan = scanner("packa", "S1001");
            show(scan, "M100000001");
            awaitToast("网络连接失败,请检查网络");
            int toasts = ShadowToast.shownToastCount();
            show(scan, "M100000001");
            waitUntil(() -> ShadowToast.shownToastCount() > toasts);
        });
    }

    @Test
    public void manualEntryTakesTheRowsParcelCodeWithoutAScanAndTheTorchToggles() {
        State.Parcel p = server.addParcel("D9107", u.userId);
        // The scanner is built from the row's Intent, so it has the same extras as a scanner
        // reached through the list.
        ScanQRCodeActivity s = Robolectric.buildActivity(ScanQRCodeActivity.class,
                receive(list("D9107&116.40&39.90&2024-05-01", "收件列表(1)"), 0)).setup().get();

        TextView light = s.findViewById(R.id.tv_scan_code_light);
        light.performClick();
        // Index 1 of the compound drawables is the top one; each tap switches the torch icon
        // between chosen and plain.
        assertEquals(R.drawable.icon_choose_flashlight, shadowOf(light.getCompoundDrawables()[1]).getCreatedFromResId());
        light.performClick();
        assertEquals(R.drawable.icon_flashlight, shadowOf(light.getCompoundDrawables()[1]).getCreatedFromResId());
        s.tv_print.performClick();
        assertEquals("打印", ShadowToast.getTextOfLatestToast());

        // Manual entry shows the input row and hides print; "M123" is rejected with a toast read
        // straight after the click, without waiting.
        s.tv_input.performClick();
        assertEquals(View.VISIBLE, s.rl_input.getVisibility());
        assertEquals(View.GONE, s.tv_print.getVisibility());
        s.et_manual_input.setText("M123");
        s.findViewById(R.id.tv_scan_code_ensure).performClick();
        assertEquals("请输入正确的包裹二维码", ShadowToast.getTextOfLatestToast());
        s.findViewById(R.id.tv_scan_code_swipe).performClick();
        assertEquals(View.GONE, s.rl_input.getVisibility());
        assertEquals(View.VISIBLE, s.tv_print.getVisibility());

        // With business off, the padded code is refused with the closed-for-business message; once
        // business is back on, the same padded entry opens the detail, so the surrounding spaces
        // are tolerated.
        u.doBusiness = "0";
        s.tv_input.performClick();
        s.et_manual_input.setText(" " + p.mainOrderId + " ");
        s.findViewById(R.id.tv_scan_code_ensure).performClick();
        awaitToast("您还没有开启营业,无法接单");
        u.doBusiness = "1";
        s.findViewById(R.id.tv_scan_code_ensure).performClick();
        awaitStarted(PakageDetailActivity.class);
        assertEquals(u.userId, p.checkedBy);
    }
}
