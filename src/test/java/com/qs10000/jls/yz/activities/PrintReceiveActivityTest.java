package com.qs10000.jls.yz.activities;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qs10000.jls.yz.AppTestBase;
import com.qs10000.jls.yz.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import server.State;

import static com.qs10000.jls.yz.activities.PrintSettingActivityTest.MAC_A;
import static com.qs10000.jls.yz.activities.PrintSettingActivityTest.device;
import static com.qs10000.jls.yz.activities.PrintSettingActivityTest.discovery;
import static com.qs10000.jls.yz.activities.PrintSettingActivityTest.paired;
import static com.qs10000.jls.yz.activities.PrintSettingActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * D6: the receipt is printed from the sheet the server gives, then the parcel is received.
 */
public class PrintReceiveActivityTest extends AppTestBase {

    private State.Parcel p;
    private PakageDetailActivity detail;
    private PrintReceiveActivity print;

    /** The pickup code is checked and the detail's button opens printing; the sheet has come. */
    @Before
    public void printScreen() {
        p = server.addParcel("D9501", ScanQRCodeActivityTest.openStation().userId);
        p.yzNo = 1;
        GoodCodeActivityTest.enter(Robolectric.buildActivity(GoodCodeActivity.class, new Intent()
                .putExtra("sonorderId", p.sonOrderId).putExtra("mainorderId", p.mainOrderId)).setup().get(), p.pickupCode);
        detail = Robolectric.buildActivity(PakageDetailActivity.class, awaitStarted(PakageDetailActivity.class))
                .setup().get();
        final TextView done = detail.findViewById(R.id.activity_package_detail_tv_done);
        waitUntil(() -> "打印包裹码，揽件".equals(done.getText().toString()));
        done.performClick();
        print = Robolectric.buildActivity(PrintReceiveActivity.class, shadowOf(detail).getNextStartedActivity())
                .setup().get();
        assertEquals("包裹码:" + p.mainOrderId, text(print, R.id.activity_print_receive_tv_package_num));
        awaitAnswers();
    }

    /** The title's 打印机设置 opens the settings, where the paired printer connects by itself. */
    private void connectPrinter() {
        paired(device(MAC_A, "HM-A300", 0x0600));
        print.findViewById(R.id.tv_base_title_right).performClick();
        PrintSettingActivity s = Robolectric.buildActivity(PrintSettingActivity.class,
                shadowOf(print).getNextStartedActivity()).setup().get();
        discovery(null);
        assertEquals("已连接", text(s, R.id.activity_print_setting_tv_status));
        s.finish();
    }

    private void tapPrint() {
        ShadowLog.clear();
        print.findViewById(R.id.activity_print_receive_tv_print_confirm).performClick();
    }

    @Test
    public void theSheetIsPrintedAndTheParcelReceived() {
        connectPrinter();
        tapPrint();
        String page = PrintSettingActivityTest.printed();
        String bill = p.sheet[4];
        assertTrue(page, page.contains("寄件人: 寄件人 13900000000\nTEXT 55 0 20 380 北京市\nTEXT 55 0 20 410 朝阳区1号"));
        assertTrue(page, page.contains(bill.substring(0, bill.length() - 4) + "\nTEXT 4 1 20 570 " + bill.substring(bill.length() - 4)));
        assertTrue(page, page.contains("MA," + p.mainOrderId));
        assertTrue(page, page.contains("TEXT 4 0 20 120 " + bill + "\n"));

        awaitToast("取件成功");
        assertEquals(State.RECEIVED, p.state);
        assertTrue(print.isFinishing());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void withoutAConnectedPrinterAPopupLeadsToTheSettings() {
        // no Bluetooth permission
        tapPrint();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("未连接打印机", ((TextView) pop.getContentView().findViewById(R.id.tv_popup_title)).getText().toString());
        pop.getContentView().findViewById(R.id.tv_popup_left).performClick();
        assertFalse(pop.isShowing());

        // Bluetooth allowed, but no printer paired
        paired();
        tapPrint();
        pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.tv_popup_right).performClick();
        assertEquals(PrintSettingActivity.class.getName(),
                shadowOf(print).getNextStartedActivity().getComponent().getClassName());
        assertEquals(State.AT_COURIER, p.state);
    }

    @Test
    public void aNetworkErrorAfterPrintingIsShown() {
        connectPrinter();
        offline(() -> {
            tapPrint();
            awaitToast("网络连接失败,请检查网络");
        });
        assertFalse(print.isFinishing());
    }
}
