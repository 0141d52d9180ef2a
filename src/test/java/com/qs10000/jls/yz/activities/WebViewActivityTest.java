/*
 * Tests the web page screen, started with "url", "title", "type" and "isEnsure" extras. open()
 * builds the screen and keeps it in a field. loaded() reads the WebView's current URL, and page()
 * fetches that URL's content so the served text can be checked. back() presses the back key. The
 * confirm button, hidden when isEnsure is false, records the page's type as a consent for the
 * logged-in user on the server. An empty URL closes the screen with a toast.
 */
package com.qs10000.jls.yz.activities;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.qs10000.jls.yz.AppTestBase;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.config.UrlConstant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * I1: the web page screen.
 */
public class WebViewActivityTest extends AppTestBase {

    /**
     * Screen most recently built by open(); later calls replace it.
     */
    private WebViewActivity web;

    /** Starts the screen with the extras its callers pass. */
    private WebViewActivity open(String url, String title, String type, boolean isEnsure) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("title", title).putExtra("type", type).putExtra("isEnsure", isEnsure);
        // A null url leaves the extra out rather than setting it to null.
        if (url != null) {
            intent.putExtra("url", url);
        }
        web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        return web;
    }

    private String loaded() {
        return ((WebView) web.findViewById(R.id.webview)).getUrl();
    }

    /** What the server stand-in serves at a URL the WebView loads. */
    private static String page(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // Reads in 4096-byte chunks until read returns -1 and decodes only once at the end, so
            // a multi-byte character split across chunks still decodes as UTF-8.
            for (int n; (n = in.read(b)) != -1; ) {
                out.write(b, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    private void back() {
        // A full press, down then up, as a real back key sends; idle() lets the handling run.
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void theRegistrationAgreementIsShownAndConfirmed() throws IOException {
        State.User u = loggedIn("2");
        // As RegisterFragment opens it.
        String url = UrlConstant.AGREEMENT + "?type=0";
        open(url, "用户注册协议", "0", true);
        assertEquals("用户注册协议", ((TextView) web.findViewById(R.id.tv_web_title)).getText().toString());
        assertEquals(url, loaded());
        assertTrue(page(url).contains("注册即表示您同意遵守驿站平台的各项服务规则"));

        web.findViewById(R.id.tv_ensure).performClick();
        // Saving the consent is asynchronous, so the test waits for it.
        waitUntil(() -> u.consents.contains("0"));
    }

    @Test
    public void backStepsThroughThePagesThenCloses() throws IOException {
        String first = UrlConstant.AGREEMENT + "?type=4", second = UrlConstant.AGREEMENT + "?type=5";
        open(first, "拒收帮助", "4", false);
        assertEquals(View.GONE, web.findViewById(R.id.tv_ensure).getVisibility());
        // The WebView engine keeps the history of the pages it loads, and hands a tapped link to the app.
        WebView wv = web.findViewById(R.id.webview);
        shadowOf(wv).pushEntryToHistory(loaded());
        // The client loads the tapped link in the same view, so the current URL becomes the second
        // page.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, second);
        assertEquals(second, loaded());
        shadowOf(wv).pushEntryToHistory(loaded());
        assertTrue(page(second).contains("押金规则"));

        // The first back returns to the first page and leaves the screen open; with no history
        // left, the second back closes it.
        back();
        assertEquals(first, loaded());
        assertFalse(web.isFinishing());
        back();
        assertTrue(web.isFinishing());
    }

    @Test
    public void anEmptyUrlClosesAndAnOfflineConfirmSaysSo() {
        // An empty URL raises the invalid-link toast and finishes the screen.
        open("", "用户注册协议", "0", true);
        awaitToast("无效链接");
        assertTrue(web.isFinishing());

        State.User u = loggedIn("2");
        open(UrlConstant.AGREEMENT + "?type=5", "押金规则", "5", true);
        offline(() -> {
            web.findViewById(R.id.tv_ensure).performClick();
            awaitToast("网络连接失败,请检查网络");
        });
        // A confirm that failed offline records no consent for type "5".
        assertFalse(u.consents.contains("5"));
    }
}
