// Stand-in for the HPRT printer SDK's HPRTPrinterHelper (package HPRTAndroidSDKA300), a Bluetooth printer: plain
// stand-in. The port opens only for a bonded device that Android's Bluetooth adapter reports; the CPCL page that
// would print is collected and written to android.util.Log under tag "HPRTPrinter" by Print().
package HPRTAndroidSDKA300;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

public class HPRTPrinterHelper {

    public static final String PRINT_NAME_A350 = "HM-A350";
    public static final String TEXT = "TEXT";
    public static final String BARCODE = "BARCODE";
    public static final String VBARCODE = "VBARCODE";

    private static final String TAG = "HPRTPrinter";
    private static final StringBuilder page = new StringBuilder();
    private static String printerName;
    private static volatile String portMac;

    public HPRTPrinterHelper() {
    }

    public HPRTPrinterHelper(Context context, String printerName) {
        HPRTPrinterHelper.printerName = printerName;
    }

    /** "Bluetooth,<mac>": 0 when Android reports that device bonded; -1 no adapter or off, -2 bad setting, -3 not bonded. */
    public static synchronized int PortOpen(String portSetting) {
        String[] parts = portSetting == null ? new String[0] : portSetting.split(",");
        if (parts.length != 2 || !"Bluetooth".equalsIgnoreCase(parts[0].trim())) {
            return -2;
        }
        int code = reach(parts[1].trim());
        portMac = code == 0 ? parts[1].trim() : null;
        page.setLength(0);
        Log.i(TAG, "PortOpen " + portSetting + " (" + printerName + "): " + code);
        return code;
    }

    public static synchronized boolean PortClose() {
        portMac = null;
        page.setLength(0);
        return true;
    }

    /** 0 = ready; negative when the port is not open or the printer is no longer reachable. */
    public static int getstatus() {
        return portMac == null ? -1 : reach(portMac);
    }

    public static int printText(String text) {
        return add(text);
    }

    public static int Expanded(String x, String y, Bitmap bitmap, int type) {
        return add("EXPANDED-GRAPHICS " + (bitmap.getWidth() + 7) / 8 + " " + bitmap.getHeight() + " " + x + " " + y
                + " <" + bitmap.getWidth() + "x" + bitmap.getHeight() + " bitmap, mode " + type + ">");
    }

    public static int PrintQR(String command, String x, String y, String model, String unit, String data) {
        return add(command + " QR " + x + " " + y + " M " + model + " U " + unit + "\nMA," + data + "\nENDQR");
    }

    /** 0 continuous paper, 1 label (gap), 2 black mark. */
    public static int papertype_CPCL(int type) {
        return add(type == 1 ? "GAP-SENSE" : type == 2 ? "BAR-SENSE" : "");
    }

    public static int printAreaSize(String offset, String horizontal, String vertical, String height, String qty) {
        return add("! " + offset + " " + horizontal + " " + vertical + " " + height + " " + qty);
    }

    public static int Encoding(String encoding) {
        return add("ENCODING " + encoding);
    }

    public static int Text(String command, String font, String size, String x, String y, String data) {
        return add(command + " " + font + " " + size + " " + x + " " + y + " " + data);
    }

    public static int Postfeed(String length) {
        return add("POSTFEED " + length);
    }

    public static int Form() {
        return add("FORM");
    }

    /** Sends the page: 7 when printed, negative when the printer can't be reached. */
    public static synchronized int Print() {
        int code = add("PRINT");
        if (code < 0) {
            return code;
        }
        code = getstatus();
        if (code == 0) {
            Log.i(TAG, page.toString());
        }
        page.setLength(0);
        return code == 0 ? 7 : code;
    }

    public static void logcat(String message) {
        Log.d(TAG, message);
    }

    private static synchronized int add(String command) {
        if (portMac == null) {
            return -1;
        }
        if (!command.isEmpty()) {
            page.append(command).append('\n');
        }
        return 0;
    }

    private static int reach(String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return -1;
        }
        if (!BluetoothAdapter.checkBluetoothAddress(mac)) {
            return -2;
        }
        try {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                if (mac.equals(device.getAddress())) {
                    return 0;
                }
            }
        } catch (SecurityException e) {
            return -1;
        }
        return -3;
    }
}
