package com.qs10000.jls.yz.activities;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.qs10000.jls.yz.AppTestBase;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * C5: quick handover shows the station's QR of userId&lng&lat&time from an AMap fix, and saves the card.
 */
public class QuickHandoverActivityTest extends AppTestBase {

    /** The user allows the location; the looper runs with the GPS reporting a fix (or none) until the condition holds. */
    private static void gps(boolean fix, Callable<Boolean> until) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(39.9087);
        l.setLongitude(116.3975);
        for (long end = System.currentTimeMillis() + 20000; !until.call() && System.currentTimeMillis() < end; Thread.sleep(50)) {
            if (fix) {
                l.setTime(System.currentTimeMillis());
                l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(lm).simulateLocation(l);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertTrue(until.call());
    }

    private static String decode(ImageView iv) throws Exception {
        Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // The screen shows just the code; zxing's finder search misses some clean codes, so it is read as such.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    @Test
    public void aGpsFixGivesTheHandoverCodeAndTheCardIsSaved() throws Exception {
        State.User u = loggedIn("2");
        SPUtils.userSetting(RuntimeEnvironment.getApplication()).edit().putString("name", "阳光驿站").apply();
        QuickHandoverActivity a = Robolectric.buildActivity(QuickHandoverActivity.class).setup().get();
        assertEquals("阳光驿站", HomeActivityTest.text(a, R.id.tv_quick_handover_nick));
        ImageView qr = a.findViewById(R.id.iv_quick_handover_QR);
        gps(true, () -> qr.getDrawable() != null);
        // AMap reports the fix in its own (GCJ-02) coordinates, a few hundred metres off.
        String[] code = decode(qr).split("&");
        assertEquals(u.userId, code[0]);
        assertEquals(116.3975, Double.parseDouble(code[1]), 0.01);
        assertEquals(39.9087, Double.parseDouble(code[2]), 0.01);
        assertTrue(code[3].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        File png = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "驿站二维码.png");
        png.getParentFile().mkdirs(); // the device's camera folder
        a.findViewById(R.id.tv_base_title_right).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_pop_quick_handover_save).performClick();
        assertEquals("保存二维码图片成功", ShadowToast.getTextOfLatestToast());
        assertTrue(png.length() > 0);
    }

    @Test
    public void withoutAFixItSaysTheLocationFailed() throws Exception {
        loggedIn("2");
        QuickHandoverActivity a = Robolectric.buildActivity(QuickHandoverActivity.class).setup().get();
        gps(false, () -> "获取定位信息失败,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(((ImageView) a.findViewById(R.id.iv_quick_handover_QR)).getDrawable());
    }
}
