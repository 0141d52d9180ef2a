/*
 * Tests the station authentication screen: uploading the photo tiles, moving to the address page,
 * picking a place from AMap's search, and submitting. The static helpers play the user and the
 * outside world, and the other B-job tests use them too. Those outside actions are granting
 * permissions, answering the image picker, feeding GPS fixes, answering POI searches through the
 * fragment's private poiSearch field, and pulling the list up. Each test logs in a fresh user on
 * the server and checks both the toasts and that user's server record. Failures come from setting
 * the token to "expired" or from running inside offline.
 */
package com.qs10000.jls.yz.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.qs10000.jls.yz.AppTestBase;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.fragments.IdentityVerificationFragment;
import com.qs10000.jls.yz.fragments.StageAddressFragment;
import com.qs10000.jls.yz.fragments.StagePoiFragment;
import com.qs10000.jls.yz.utils.DataUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;

import server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * B1 the five photo tiles, B2 the station's address through AMap, then submitting for audit.
 */
public class AuthenticationActivityTest extends AppTestBase {

    // ---- helpers also used by the other B-job tests ----

    /** Runs the action and returns the text of the toast it leads to. */
    static String toastAfter(Runnable action) {
        // The count is taken first, so a toast shown before the action, even one with the same
        // text, cannot end the wait.
        final int n = ShadowToast.shownToastCount();
        action.run();
        waitUntil(() -> ShadowToast.shownToastCount() > n);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The user picks an image in the system picker that the app just opened. */
    static String pickImage(Activity a) {
        // The result must answer this same request intent for the app to take it as the pick.
        final ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        return toastAfter(() -> {
            try {
                File f = File.createTempFile("pick", ".png");
                FileOutputStream out = new FileOutputStream(f);
                // The fixed bytes decoded from the Base64 text go into a temp file, whose file Uri
                // is returned as the picked image.
                out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQ"
                        + "DwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
                out.close();
                // The result is delivered at once, but the upload answers later on OkHttp's
                // threads, so toastAfter waits for its toast.
                shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Taps the image of row i in a list of photo tiles (the user allows the camera and storage). */
    static void tapTile(RecyclerView rv, int i) {
        // Granting first means the tap finds the permissions already held.
        grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The RecyclerView binds only rows on screen, and findViewHolderForAdapterPosition returns
        // null for a row that is not bound.
        rv.scrollToPosition(i);
        idle();
        rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.iv_item_rv).performClick();
        idle();
    }

    /** The user allows the location when the screen asks. */
    static void allowLocation() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * The device gets a GPS fix; AMap's location reports it and the screen starts its nearby search,
     * which, without AMap's servers, answers 1804.
     */
    static void gpsFix(Context c) {
        LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(39.9087);
        l.setLongitude(116.3975);
        l.setAccuracy(8);
        // Fixes are sent until a new toast appears or 20 seconds pass.
        int n = ShadowToast.shownToastCount();
        long end = System.currentTimeMillis() + 20000;
        while (ShadowToast.shownToastCount() == n && System.currentTimeMillis() < end) {
            // The time is stamped again each round, so every simulated fix looks fresh.
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(l);
            // This moves the looper clock on by 500 ms so polling can run, while the sleep gives
            // background threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // If no toast came, the latest toast is an older one or null, and this fails.
        assertEquals("定位搜索失败", ShadowToast.getTextOfLatestToast());
    }

    /** Plays AMap's server: answers the screen's last POI search, of count places in all, with these. */
    static PoiSearch.Query answerPoi(PoiSearch.OnPoiSearchListener screen, int count, String... titles) {
        try {
            // The field name must match the fragment's private field; a rename ends in an
            // AssertionError.
            Field f = screen.getClass().getDeclaredField("poiSearch");
            f.setAccessible(true);
            PoiSearch search = (PoiSearch) f.get(screen);
            ArrayList<PoiItem> pois = new ArrayList<>();
            for (String t : titles) {
                // The ID comes from the title's hash, and the address is the title plus 路1号.
                pois.add(new PoiItem("B0" + t.hashCode(), new LatLonPoint(39.9, 116.4), t, t + "路1号"));
            }
            // The paged result reuses the search's own query and bound, with count as the total.
            // 1000 is passed as the result code, unlike the 1804 of the failed search.
            screen.onPoiSearched(PoiResult.createPagedResult(search.getQuery(), search.getBound(), null, null,
                    search.getQuery().getPageSize(), count, pois), 1000);
            idle();
            // The query is returned so tests can check its keyword, page size and page number.
            return search.getQuery();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void tapPlace(RecyclerView rv, int i) {
        rv.scrollToPosition(i);
        idle();
        rv.findViewHolderForAdapterPosition(i).itemView.performClick();
        idle();
    }

    /** The user pulls the list up at its end to load the next page. */
    static void pullUp(View spv) {
        long t = SystemClock.uptimeMillis();
        // The finger moves up from y 600 to 100 in 20 ms steps, then lifts where it stopped.
        float[] ys = {600, 500, 300, 100, 100};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            spv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], 100, ys[i], 0));
        }
        idle();
    }

    // ---- B1 ----

    private AuthenticationActivity start(String from) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AuthenticationActivity.class)
                .putExtra("status_auth", from);
        return Robolectric.buildActivity(AuthenticationActivity.class, i).setup().get();
    }

    /**
     * Each tile must give the success toast before the next tile is tapped.
     */
    private void upload(AuthenticationActivity a, int... tiles) {
        RecyclerView rv = a.findViewById(R.id.rv_identity_verification);
        for (int t : tiles) {
            tapTile(rv, t);
            assertEquals("上传成功", pickImage(a));
        }
    }

    private Fragment top(AuthenticationActivity a) {
        // The page on show is whichever fragment the container holds now.
        return a.getSupportFragmentManager().findFragmentById(R.id.fl_authentication);
    }

    @Test
    public void fivePhotosAreUploadedAndNextLeadsToTheAddress() {
        State.User u = loggedIn("2");
        AuthenticationActivity a = start("home");
        upload(a, 0, 1, 2, 3, 4);
        // The server has stored one image for each of the five tiles.
        assertEquals(5, u.images.size());

        a.findViewById(R.id.bt_identity_verification).performClick();
        idle();
        assertTrue(top(a) instanceof StageAddressFragment);
        assertEquals("驿站地址", ((TextView) top(a).getView().findViewById(R.id.tv_base_title)).getText());
    }

    @Test
    public void nextNeedsTheFirstFourPhotosAndAFailedUploadSaysWhy() {
        State.User u = loggedIn("2");
        final AuthenticationActivity a = start("home");
        final View next = a.findViewById(R.id.bt_identity_verification);
        // With nothing uploaded, the message names the first tile.
        assertEquals("请上传身份证信息页", toastAfter(next::performClick));
        // With tiles 0, 1 and 4 uploaded, the message names tile 2, the first missing tile among
        // the first four.
        upload(a, 0, 1, 4);
        assertEquals("请上传手持身份证正面照", toastAfter(next::performClick));

        // The app still sends its stored token, which no longer matches the server's.
        u.token = "expired";
        tapTile((RecyclerView) a.findViewById(R.id.rv_identity_verification), 2);
        assertEquals("登录已过期,请重新登录", pickImage(a));
        offline(() -> {
            tapTile((RecyclerView) a.findViewById(R.id.rv_identity_verification), 2);
            assertEquals("网络连接失败,请检查网络", pickImage(a));
        });
        assertEquals("请上传手持身份证正面照", toastAfter(next::performClick));
        // Neither failed upload stored an image under key 2.
        assertFalse(u.images.containsKey(2));
    }

    @Test
    public void aRecreatedScreenKeepsItsPagesAndThePlacePickerReturnsToTheAddress() {
        loggedIn("2");
        ActivityController<AuthenticationActivity> c = Robolectric.buildActivity(AuthenticationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AuthenticationActivity.class)
                        .putExtra("status_auth", "home")).setup();
        upload(c.get(), 0, 1, 2, 3);
        c.get().findViewById(R.id.bt_identity_verification).performClick();
        idle();
        // After a rebuild from saved state there must still be only one photo page.
        AuthenticationActivity a = c.recreate().get();
        int photoPages = 0;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            photoPages += f instanceof IdentityVerificationFragment ? 1 : 0;
        }
        assertEquals(1, photoPages);

        allowLocation();
        a.findViewById(R.id.frag_stage_addr_layout_locate).performClick();
        idle();
        gpsFix(a);
        answerPoi((StagePoiFragment) top(a), 1, "幸福小区");
        tapPlace((RecyclerView) a.findViewById(R.id.recy_fragment_stage_poi), 0);
        assertTrue(top(a) instanceof StageAddressFragment);
        // Picking a place returns to the address page, which shows that place's title.
        assertEquals("幸福小区", ((TextView) a.findViewById(R.id.tv_fragment_stage_addr_locate)).getText().toString());
    }

    // ---- B2 ----

    /** From the photos to the place search, which has its GPS fix. */
    private StagePoiFragment toPlaces(AuthenticationActivity a) {
        upload(a, 0, 1, 2, 3);
        a.findViewById(R.id.bt_identity_verification).performClick();
        idle();
        allowLocation();
        a.findViewById(R.id.frag_stage_addr_layout_locate).performClick();
        idle();
        gpsFix(a);
        return (StagePoiFragment) top(a);
    }

    @Test
    public void aNearbyPlaceAndTheDetailAreSubmittedForAuditAndTheCallerCloses() {
        State.User u = loggedIn("2");
        ExaminationResultActivity result = ExaminationResultActivityTest.open(); // not authenticated: state 3
        // The screen is built from the result screen's own request, so its result can be handed
        // back.
        ShadowActivity.IntentForResult auth = shadowOf(result).getNextStartedActivityForResult();
        AuthenticationActivity a = Robolectric.buildActivity(AuthenticationActivity.class, auth.intent).setup().get();
        PoiSearch.Query q = answerPoi(toPlaces(a), 2, "幸福小区", "阳光花园");
        // The nearby search has an empty keyword.
        assertEquals("", q.getQueryString());
        tapPlace((RecyclerView) a.findViewById(R.id.recy_fragment_stage_poi), 1);

        assertTrue(top(a) instanceof StageAddressFragment);
        assertEquals("阳光花园", ((TextView) a.findViewById(R.id.tv_fragment_stage_addr_locate)).getText().toString());
        ((EditText) a.findViewById(R.id.et_fragment_stage_addr_detail)).setText("3号楼底商");
        assertEquals("提交信息成功", toastAfter(a.findViewById(R.id.tv_fragment_stage_addr_next)::performClick));
        // This waits until the server's record is marked, within the same 10 second limit.
        waitUntil(() -> u.recognized);

        assertEquals("阳光花园", u.addressArea);
        assertEquals("3号楼底商", u.addressDetail);
        assertEquals("0", u.auditState);
        // Both the fix (39.9087) and the listed places (39.9) start with 39.9, so this holds for
        // either.
        assertTrue(u.lat.startsWith("39.9"));
        assertTrue(a.isFinishing());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("isDone", false));
        // The result is passed back by hand, because these two activities were built separately.
        shadowOf(result).receiveResult(auth.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertTrue(result.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
    }

    @Test
    public void keywordResultsPageOnToTheLastPageAndAFailedSubmitSaysWhy() {
        State.User u = loggedIn("2");
        AuthenticationActivity a = start("home");
        StagePoiFragment poi = toPlaces(a);
        final EditText key = a.findViewById(R.id.et_fragment_stage_addr_poi_keyword);
        // An empty keyword only gives the prompt toast.
        assertEquals("请输入搜索内容", toastAfter(() -> key.onEditorAction(EditorInfo.IME_ACTION_SEARCH)));
        key.setText("便利店");
        // The real search still fails, and answerPoi answers it afterwards.
        assertEquals("定位搜索失败", toastAfter(() -> key.onEditorAction(EditorInfo.IME_ACTION_SEARCH)));
        // A total of 15 with a page size of 10 gives two pages.
        PoiSearch.Query q = answerPoi(poi, 15, "便利店A", "便利店B");
        assertEquals("便利店", q.getQueryString());
        assertEquals(10, q.getPageSize());

        final View spv = a.findViewById(R.id.spv_fragment_stage_poi);
        assertEquals("定位搜索失败", toastAfter(() -> pullUp(spv)));
        // The pull-up search asks for page 2, which gets one place.
        assertEquals(2, answerPoi(poi, 15, "便利店C").getPageNum());
        RecyclerView list = a.findViewById(R.id.recy_fragment_stage_poi);
        // Page 2 is appended: 2 + 1 = 3 rows.
        assertEquals(3, list.getAdapter().getItemCount());
        // Page 2 is the last page, so a further pull gives the no-results toast.
        assertEquals("没有搜索结果", toastAfter(() -> pullUp(spv)));
        tapPlace(list, 2);

        final View next = a.findViewById(R.id.tv_fragment_stage_addr_next);
        ((EditText) a.findViewById(R.id.et_fragment_stage_addr_detail)).setText("1号");
        u.token = "expired";
        assertEquals("登录已过期,请重新登录", toastAfter(next::performClick));
        offline(() -> assertEquals("网络连接失败,请检查网络", toastAfter(next::performClick)));
        // Neither failed submit closes the screen.
        assertFalse(a.isFinishing());
    }

    @Test
    public void aNewKeywordSearchTakesAwayThePlacesShownBefore() {
        loggedIn("2");
        AuthenticationActivity a = start("home");
        answerPoi(toPlaces(a), 2, "幸福小区", "阳光花园");
        RecyclerView list = a.findViewById(R.id.recy_fragment_stage_poi);
        assertEquals(2, list.getChildCount());
        final EditText key = a.findViewById(R.id.et_fragment_stage_addr_poi_keyword);
        key.setText("便利店");
        assertEquals("定位搜索失败", toastAfter(() -> key.onEditorAction(EditorInfo.IME_ACTION_SEARCH)));
        idle();
        // A new search clears the old rows even though it fails.
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void withoutAMapsServersNoPlaceIsListedAndTheAddressStaysEmpty() {
        loggedIn("2");
        // The field is static and outlives earlier tests in this process.
        DataUtil.addrLocate = null; // no place picked earlier in this process
        AuthenticationActivity a = start("home");
        final StagePoiFragment poi = toPlaces(a);
        // No answer was played here, so the list is empty.
        assertEquals(0, ((RecyclerView) a.findViewById(R.id.recy_fragment_stage_poi)).getAdapter().getItemCount());
        // Cancel returns to the address page while the search is still pending.
        a.findViewById(R.id.tv_fragment_stage_poi_cancel).performClick();
        idle();
        assertTrue(top(a) instanceof StageAddressFragment);
        // AMap's answer to a search still running when the user left (offline: null, 1804)
        assertEquals("定位搜索失败", toastAfter(() -> poi.onPoiSearched(null, 1804)));

        ((EditText) a.findViewById(R.id.et_fragment_stage_addr_detail)).setText("1号");
        // With no place picked, submitting is refused even with a detail filled in.
        assertEquals("地址不能为空", toastAfter(a.findViewById(R.id.tv_fragment_stage_addr_next)::performClick));
        assertFalse(a.isFinishing());
    }
}
