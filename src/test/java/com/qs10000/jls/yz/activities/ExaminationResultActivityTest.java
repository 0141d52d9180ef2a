/*
 * Covers the audit result screen and the approved-data editor on Robolectric against the test
 * server. station seeds a logged-in user with four images, a shop image and an address, and
 * records a back-office decision. open builds the activity and waits until it has either loaded a
 * state or shown its error, and text reads a TextView's string. The B4 tests check the
 * under-review, rejected and not-authenticated paths and the expired-token and offline failures.
 * The B5 tests wait for the success fragment through approved, then toggle edit mode, replace an
 * image and the place, and submit.
 */
package com.qs10000.jls.yz.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qs10000.jls.yz.AppTestBase;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.fragments.ExaminationSuccessFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import server.State;

import static com.qs10000.jls.yz.activities.AuthenticationActivityTest.pickImage;
import static com.qs10000.jls.yz.activities.AuthenticationActivityTest.tapTile;
import static com.qs10000.jls.yz.activities.AuthenticationActivityTest.toastAfter;
import static com.qs10000.jls.yz.activities.LocationActivityTest.pickPlace;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * B4 the audit result, opened from the home drawer; B5 the approved data, viewed and modified.
 */
public class ExaminationResultActivityTest extends AppTestBase {

    /** A station that sent its photos and address, and the back office's decision on them. */
    static State.User station(String auditState, String reasons) {
        State.User u = loggedIn("2");
        // Fills image keys 0 to 3. The shop image reuses key 3, which the first B5 test later
        // replaces through tile 3.
        for (int i = 0; i < 4; i++) {
            u.images.put(i, "img" + i + ".png");
        }
        u.shopImg = u.images.get(3);
        u.addressArea = "幸福小区";
        u.addressDetail = "3号楼底商";
        server.decideAudit(u.userId, auditState, reasons);
        return u;
    }

    /** As HomeActivity opens it (for result 400), once the audit state has come. */
    static ExaminationResultActivity open() {
        final ExaminationResultActivity a = Robolectric.buildActivity(ExaminationResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExaminationResultActivity.class)).setup().get();
        // Returns once the no-data cover is gone because a state has loaded, or once the error
        // text is visible. The offline test relies on the second case to get the activity back.
        waitUntil(() -> a.findViewById(R.id.rl_no_data).getVisibility() == View.GONE
                || a.findViewById(R.id.tv_error).getVisibility() == View.VISIBLE);
        return a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // ---- B4 ----

    @Test
    public void underReviewOrRejectedIsShownWithAWayToContactUs() {
        State.User u = station("0", null);
        ExaminationResultActivity a = open();
        assertEquals("您的信息正在审核", text(a, R.id.tv_info_authentication));
        assertEquals(View.GONE, a.findViewById(R.id.bt_info_ensure).getVisibility());
        a.findViewById(R.id.ib_back).performClick();
        assertTrue(a.isFinishing());
        // Backing out from the under-review state gives the caller no result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());

        server.decideAudit(u.userId, "2", "1,3,6");
        a = open();
        assertEquals("您的审核未通过", text(a, R.id.tv_info_authentication));
        // The rejected state offers a re-audit button and a contact link that opens customer
        // service.
        assertEquals("重新审核", text(a, R.id.bt_info_ensure));
        a.findViewById(R.id.tv_result_contact).performClick();
        awaitStarted(CustomerServiceActivity.class);
        assertEquals(View.VISIBLE, a.findViewById(R.id.bt_info_ensure).getVisibility()); // B6 goes on from here
    }

    @Test
    public void notAuthenticatedOpensAuthenticationAndAFailedRequestSaysWhy() {
        State.User u = loggedIn("2");
        ExaminationResultActivity a = open();
        // With no audit on record, the screen starts authentication for request 300 with
        // status_auth set to exam.
        ShadowActivity.IntentForResult auth = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(AuthenticationActivity.class.getName(), auth.intent.getComponent().getClassName());
        assertEquals(300, auth.requestCode);
        assertEquals("exam", auth.intent.getStringExtra("status_auth"));
        AuthenticationActivity back = Robolectric.buildActivity(AuthenticationActivity.class, auth.intent).setup().get();
        back.onBackPressed();
        // Delivers whatever result the backed-out authentication screen set, after which this
        // screen finishes too.
        shadowOf(a).receiveResult(auth.intent, shadowOf(back).getResultCode(), shadowOf(back).getResultIntent());
        assertTrue(a.isFinishing());

        u.token = "expired";
        // An expired token on the audit request shows up as the login-expired toast.
        assertEquals("登录已过期,请重新登录", toastAfter(() -> open()));

        final ExaminationResultActivity[] down = new ExaminationResultActivity[1];
        // The one-element array lets the lambda hand out the activity it opened while offline.
        offline(() -> down[0] = open());
        assertEquals("网络不好，点击重新加载", text(down[0], R.id.tv_error));
        server.decideAudit(loggedIn("2").userId, "0", null);
        down[0].findViewById(R.id.tv_error).performClick();
        // Advances the main looper's clock by one second, so work that the retry tap posted with a
        // delay can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> down[0].findViewById(R.id.rl_no_data).getVisibility() == View.GONE);
        assertEquals("您的信息正在审核", text(down[0], R.id.tv_info_authentication));
    }

    // ---- B5 ----

    private static ExaminationSuccessFragment approved(final ExaminationResultActivity a) {
        // The esf fragment, its view and the image list's adapter must all exist before the
        // approved view is used.
        waitUntil(() -> a.esf != null && a.esf.getView() != null
                && ((RecyclerView) a.findViewById(R.id.rv_info_authentication)).getAdapter() != null);
        return a.esf;
    }

    @Test
    public void approvedDataIsShownThenModifiedAndSentForAudit() throws InterruptedException {
        State.User u = station("1", null);
        ExaminationResultActivity a = open();
        View v = approved(a).getView();
        assertEquals("审核通过", text(a, R.id.tv_base_title));
        assertEquals("幸福小区", text(a, R.id.tv_info_authentication));
        assertEquals("3号楼底商", text(a, R.id.et_info_authentication_detail));
        RecyclerView images = v.findViewById(R.id.rv_info_authentication);
        assertEquals(5, images.getAdapter().getItemCount());

        // The title's right button switches to edit mode, which turns the bottom button into the
        // submit-for-audit button.
        v.findViewById(R.id.tv_base_title_right).performClick();
        assertEquals("提交审核", ((TextView) v.findViewById(R.id.bt_info_authentication)).getText().toString());
        tapTile(images, 3);
        assertEquals("上传成功", pickImage(a));
        // The upload replaced the shop image stored for the user.
        assertFalse("img3.png".equals(u.shopImg));

        v.findViewById(R.id.tv_info_authentication).performClick();
        // Picking a place goes through the location screen with source exam and request code
        // 10010, and the chosen name is shown back in the address row.
        ShadowActivity.IntentForResult loc = pickPlace(a, "阳光花园");
        assertEquals("exam", loc.intent.getStringExtra("source"));
        assertEquals(10010, loc.requestCode);
        assertEquals("阳光花园", text(a, R.id.tv_info_authentication));
        ((EditText) v.findViewById(R.id.et_info_authentication_detail)).setText("1号");

        Thread.sleep(1000); // a second after any earlier submit (CommonUtils.isFastClick)
        assertEquals("提交成功,请等待审核", toastAfter(v.findViewById(R.id.bt_info_authentication)::performClick));
        assertEquals("阳光花园", u.addressArea);
        assertEquals("1号", u.addressDetail);
        assertTrue(u.lat.startsWith("39.9"));
        // Submitting the changes puts the station back under review, state 0, and returns
        // RESULT_OK to the caller.
        assertEquals("0", u.auditState);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void approvedDataIsLockedUntilModifyAndAFailedSubmitSaysWhy() throws InterruptedException {
        State.User u = station("1", null);
        ExaminationResultActivity a = open();
        View v = approved(a).getView();
        final View right = v.findViewById(R.id.tv_base_title_right), done = v.findViewById(R.id.bt_info_authentication);
        tapTile((RecyclerView) v.findViewById(R.id.rv_info_authentication), 0);
        v.findViewById(R.id.tv_info_authentication).performClick();
        // Outside edit mode, neither the image tile nor the address row starts anything for a
        // result.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        right.performClick();
        // Two taps enter and then leave edit mode, restoring the labels checked below.
        right.performClick();
        assertEquals("修改信息", ((TextView) right).getText().toString());
        assertEquals("完成", ((TextView) done).getText().toString());

        // Back in edit mode, the done button sends the changes, so both failures are tried from
        // here.
        right.performClick();
        u.token = "expired";
        assertEquals("登录已过期,请重新登录", toastAfter(done::performClick));
        Thread.sleep(1000); // taps a second apart count (CommonUtils.isFastClick)
        offline(() -> assertEquals("网络连接失败,请检查网络", toastAfter(done::performClick)));
        // Neither failed submit closes the screen.
        assertFalse(a.isFinishing());
        right.performClick();
        // After leaving edit mode, done only closes the screen, with RESULT_CANCELED.
        done.performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }
}
