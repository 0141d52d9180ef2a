package com.qs10000.jls.yz.activities;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.qs10000.jls.yz.AppTestBase;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.bean.PrintBean;
import com.qs10000.jls.yz.config.UrlConstant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * D7 and J6: Bluetooth discovery finds the printers, one connects by itself, several are picked from a list.
 */
public class PrintSettingActivityTest extends AppTestBase {

    static final String MAC_A = "00:11:22:33:44:55";

    /** A device nearby; major 0x0600 is an imaging device (a printer). */
    static BluetoothDevice device(String mac, String name, int major) {
        BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(d).setName(name);
        shadowOf(d).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, major | 0x80)));
        return d;
    }

    /** Bluetooth is on, the phone is paired with these devices and the app may use Bluetooth. */
    static void paired(BluetoothDevice... devices) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        for (BluetoothDevice d : devices) {
            shadowOf(d).setBondState(BluetoothDevice.BOND_BONDED);
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(devices)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Android's discovery reports a device, or its end. */
    static void discovery(BluetoothDevice found) {
        Intent i = new Intent(found == null ? BluetoothAdapter.ACTION_DISCOVERY_FINISHED : BluetoothDevice.ACTION_FOUND);
        if (found != null) {
            i.putExtra(BluetoothDevice.EXTRA_DEVICE, found).putExtra(BluetoothDevice.EXTRA_RSSI, (short) -70);
        }
        RuntimeEnvironment.getApplication().sendBroadcast(i);
        idle();
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The last page the printer printed. */
    static String printed() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("HPRTPrinter");
        return logs.get(logs.size() - 1).msg;
    }

    private static void tapConnect(PrintSettingActivity s) {
        s.findViewById(R.id.activity_print_setting_btn_connect).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void onePairedPrinterConnectsByItselfAndPrintsATestPage() {
        paired(device(MAC_A, "HM-A300", 0x0600));
        PrintSettingActivity s = Robolectric.buildActivity(PrintSettingActivity.class).setup().get();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        discovery(null);
        assertEquals("已连接", text(s, R.id.activity_print_setting_tv_status));
        assertEquals("HM-A300", text(s, R.id.activity_print_setting_tv_name));
        assertEquals(View.GONE, s.findViewById(R.id.activity_print_layout_top).getVisibility());

        s.findViewById(R.id.activity_print_tv_test_print).performClick();
        String page = printed();
        assertTrue(page, page.contains("收件人: 王小明 13800000000") && page.contains("MA,18800000000"));

        tapConnect(s);
        assertEquals("未连接", text(s, R.id.activity_print_setting_tv_status));
        assertEquals("", text(s, R.id.activity_print_setting_tv_name));
        tapConnect(s);
        assertEquals("已连接", text(s, R.id.activity_print_setting_tv_status));
    }

    @Test
    public void severalPrintersArePickedFromTheList() {
        BluetoothDevice b = device("00:11:22:33:44:66", "HM-A350", 0x0600);
        paired(device(MAC_A, "HM-A300", 0x0600));
        PrintSettingActivity s = Robolectric.buildActivity(PrintSettingActivity.class).setup().get();
        discovery(b);
        discovery(b);
        discovery(device("00:11:22:33:44:77", "phone", 0x0200));
        discovery(null);
        assertEquals("未连接", text(s, R.id.activity_print_setting_tv_status));

        tapConnect(s);
        Intent pick = shadowOf(s).getNextStartedActivityForResult().intent;
        AdviceList1Activity list = Robolectric.buildActivity(AdviceList1Activity.class, pick).setup().get();
        assertEquals("找到2个移动打印机", text(list, R.id.activity_advice_tv_print_num));
        RecyclerView rv = list.findViewById(R.id.activity_advice_rv);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        assertEquals("未使用", ((TextView) rv.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.layout_advice_status)).getText().toString());

        // a new search lists the paired printer and those Android finds again
        list.findViewById(R.id.activity_advice_tv_search).performClick();
        discovery(b);
        discovery(null);
        assertEquals(2, rv.getAdapter().getItemCount());
        // and again on a second search
        list.findViewById(R.id.activity_advice_tv_search).performClick();
        discovery(b);
        discovery(null);
        assertEquals(2, rv.getAdapter().getItemCount());
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("使用过", ((TextView) row.findViewById(R.id.layout_advice_status)).getText().toString());
        row.findViewById(R.id.layout_advice_root).performClick();
        assertEquals(100, shadowOf(list).getResultCode());
        assertEquals(MAC_A, ((PrintBean) shadowOf(list).getResultIntent().getSerializableExtra("data")).address);

        shadowOf(s).receiveResult(pick, 100, shadowOf(list).getResultIntent());
        assertEquals("已连接", text(s, R.id.activity_print_setting_tv_status));
        assertEquals("HM-A300", text(s, R.id.activity_print_setting_tv_name));
    }

    @Test
    public void anUnpairedPrinterFailsToConnectAndTestPrintNeedsAConnection() {
        paired();
        PrintSettingActivity s = Robolectric.buildActivity(PrintSettingActivity.class).setup().get();
        discovery(device("00:11:22:33:44:88", "HM-A300", 0x0600));
        discovery(null);
        assertEquals("连接异常，请检查蓝牙和打印机是否开启并重试", ShadowToast.getTextOfLatestToast());
        assertEquals("未连接", text(s, R.id.activity_print_setting_tv_status));
        s.findViewById(R.id.activity_print_tv_test_print).performClick();
        assertEquals("请先连接打印机", ShadowToast.getTextOfLatestToast());

        s.findViewById(R.id.activity_print_setting_tv_error).performClick();
        Intent web = shadowOf(s).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(UrlConstant.AGREEMENT + "?type=1", web.getStringExtra("url"));
        assertEquals("遇到问题", web.getStringExtra("title"));
    }

    @Test
    public void connectingAsksForTheLocationAndGoesOnOnceItIsAllowed() {
        paired(device(MAC_A, "HM-A300", 0x0600), device("00:11:22:33:44:66", "HM-A350", 0x0600));
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        PrintSettingActivity s = Robolectric.buildActivity(PrintSettingActivity.class).setup().get();
        discovery(null);
        View overlay = s.findViewById(R.id.activity_print_layout_top);
        int[] refused = {PackageManager.PERMISSION_DENIED}, allowed = {PackageManager.PERMISSION_GRANTED};
        tapConnect(s);
        String[] asked = shadowOf(s).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked[0]);
        s.onRequestPermissionsResult(100, asked, refused);
        assertEquals(View.GONE, overlay.getVisibility());

        tapConnect(s);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        s.onRequestPermissionsResult(100, asked, allowed);
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(AdviceList1Activity.class.getName(),
                shadowOf(s).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
