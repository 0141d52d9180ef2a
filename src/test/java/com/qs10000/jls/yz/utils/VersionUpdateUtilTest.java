/*
 * The update check runs when `HomeActivity` gains window focus and is guarded by
 * `VersionUpdateUtil`'s `isFirst` flag, which `openHome` resets so every call checks again.
 * `server.setLatestVersion` sets the offered version name, a number and whether the update is
 * forced. The tests cover the optional and forced popups and the download progress. They also
 * cover notification 666, whose content intent is set once the download finishes and which
 * installs when tapped. Other cases are the saved "apkPath" and "isIgnore" settings, retries while
 * offline and a silent download on Wi-Fi. `installed` reads the first line of the first zip entry
 * of the APK opened through the FileProvider.
 */
package com.qs10000.jls.yz.utils;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.qs10000.jls.yz.AppTestBase;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.activities.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.Scanner;
import java.util.zip.ZipInputStream;

import static com.qs10000.jls.yz.activities.HomeActivityTest.popup;
import static com.qs10000.jls.yz.activities.HomeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * C9 and J7: the update check on home's first focus, its popups, the download and the install.
 */
public class VersionUpdateUtilTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private HomeActivity home;

    @Before
    public void firstCheckOfTheProcess() throws Exception {
        // Clearing here as well as after each test means the first test of the class also starts
        // with empty roots.
        forgetStorageRoots();
        loggedIn("2");
    }

    /** FileProvider keeps the storage roots of the test that used it first, whose folders are gone. */
    @After
    public void forgetStorageRoots() throws Exception {
        // The cache is a private static field, so it is reached by reflection and cleared in
        // place.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Home gains the window focus and checks once per process; waits for its popup. */
    private View openHome(boolean popupExpected) {
        // Without this reset, only the first home of the process would check.
        VersionUpdateUtil.getInstance().isFirst = true;
        home = Robolectric.buildActivity(HomeActivity.class).setup().windowFocusChanged(true).get();
        if (!popupExpected) {
            // A missing popup can't be awaited, so the helper waits one second of wall time and
            // then asserts there is none.
            long end = System.currentTimeMillis() + 1000;
            waitUntil(() -> System.currentTimeMillis() > end);
            assertNull(popup());
            return null;
        }
        waitUntil(() -> popup() != null);
        return popup().getContentView();
    }

    /** Waits for the package installer to be opened through the FileProvider; the version in its APK. */
    private String installed() throws Exception {
        Intent[] i = new Intent[1];
        // The lambda can't assign a local variable, so the started intent is passed out through a
        // one-element array.
        waitUntil(() -> (i[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, i[0].getAction());
        assertEquals("com.qs10000.jls.yz.fileprovider", i[0].getData().getAuthority());
        ZipInputStream zip = new ZipInputStream(app.getContentResolver().openInputStream(i[0].getData()));
        zip.getNextEntry();
        // The first entry's first line holds the version, for example "versionName=1.0.2".
        return new Scanner(zip, "UTF-8").nextLine();
    }

    private Notification downloaded() {
        // The notification exists from the start of the download, but its content intent is set
        // only when the download completes.
        waitUntil(() -> shadowOf(nm).getNotification(666) != null && shadowOf(nm).getNotification(666).contentIntent != null);
        return shadowOf(nm).getNotification(666);
    }

    @Test
    public void anOptionalUpdateCanWaitOrDownloadsWithANotificationWhoseTapInstalls() throws Exception {
        server.setLatestVersion("1.0.2", 2, false);
        View p = openHome(true);
        assertEquals("有新版本更新啦!", text(p, R.id.tv_popup_title));
        // The left button dismisses the optional popup, and home stays open.
        p.findViewById(R.id.tv_popup_left).performClick();
        assertNull(popup());
        assertFalse(home.isFinishing());

        openHome(true).findViewById(R.id.tv_popup_right).performClick();
        Notification n = downloaded();
        assertEquals("下载完成,点击安装", shadowOf(n).getContentText().toString());
        n.contentIntent.send();
        assertEquals("versionName=1.0.2", installed());
    }

    @Test
    public void aForcedUpdateIsDownloadedWithProgressAndInstalledOrTheAppCloses() throws Exception {
        server.setLatestVersion("2.0.0", 3, true);
        View p = openHome(true);
        // Tapping the shade doesn't dismiss a forced update; the popup is still there.
        p.findViewById(R.id.layout_popup_shade).performClick();
        assertEquals("稍后更新", text(popup().getContentView(), R.id.tv_popup_left));
        p.findViewById(R.id.tv_popup_left).performClick();
        // Declining a forced update closes home.
        assertTrue(home.isFinishing());

        openHome(true).findViewById(R.id.tv_popup_right).performClick();
        // A forced download shows a progress popup, which is awaited until it reads 100%.
        waitUntil(() -> popup() != null && popup().getContentView().findViewById(R.id.tv_popup_progress) != null
                && "100%".equals(text(popup().getContentView(), R.id.tv_popup_progress)));
        assertEquals("versionName=2.0.0", installed());
        popup().getContentView().findViewById(R.id.tv_popup_progress_cancel).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aDownloadedUpdateOffersInstallOrIgnoreAndAnIgnoredOneIsNotOfferedAgain() throws Exception {
        server.setLatestVersion("1.0.2", 2, false);
        openHome(true).findViewById(R.id.tv_popup_right).performClick();
        downloaded();
        File apk = new File(SPUtils.userSetting(app).getString("apkPath", ""));
        assertTrue(apk.exists());
        View p = openHome(true);
        assertEquals("立即安装", text(p, R.id.tv_popup_right));
        assertEquals("忽略", text(p, R.id.tv_popup_left));
        p.findViewById(R.id.tv_popup_left).performClick();
        // Ignoring stores the offered number, 2, and deletes the downloaded file; the next open
        // then shows no popup.
        assertEquals(2, SPUtils.userSetting(app).getInt("isIgnore", -1));
        assertFalse(apk.exists());
        openHome(false);
    }

    @Test
    public void aFailingDownloadIsTriedAgainThreeTimesWithOneReceiverForItsNotification() {
        server.setLatestVersion("1.0.2", 2, false);
        View p = openHome(true);
        offline(() -> {
            p.findViewById(R.id.tv_popup_right).performClick();
            // Six rounds of answered requests and three-second delays cover the first attempt and
            // the retries that follow it.
            for (int i = 0; i < 6; i++) {
                awaitAnswers();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            }
        });
        // The retries register no extra receivers for the notification's click.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent("notification_click")).size());
        // the server is back, and nothing more is fetched
        long end = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > end);
        // Once the server is back, nothing more is fetched and the notification never gets a
        // content intent.
        assertNull(shadowOf(nm).getNotification(666).contentIntent);
    }

    @Test
    public void onWifiAnOptionalUpdateDownloadsSilentlyAndAFailedCheckOffersNothing() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With Wi-Fi as the active network, an optional update downloads without a popup.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        server.setLatestVersion("1.0.2", 2, false);
        openHome(false);
        downloaded();
        offline(() -> {
            openHome(false);
            // When the check itself fails, the network toast is shown and no popup appears.
            assertEquals("网络连接失败,请检查网络", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        });
    }
}
