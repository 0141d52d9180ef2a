/*
 * Tests InfoAuthenticationActivity, which takes the back office's reason codes from a "reason"
 * extra and shows only the items that those codes name: a location block and a list of image rows.
 * start opens the screen directly with a code string, and loaded waits until the list has an
 * adapter or is hidden. The main test reaches the screen from ExaminationResultActivity, redoes
 * the location through LocationActivityTest.pickPlace and an image through the
 * AuthenticationActivityTest helpers, submits, and hands the result back to the caller. The other
 * tests check which items each code set requires and what toast each failure gives.
 */
package com.qs10000.jls.yz.activities;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qs10000.jls.yz.AppTestBase;
import com.qs10000.jls.yz.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import server.State;

import static com.qs10000.jls.yz.activities.AuthenticationActivityTest.pickImage;
import static com.qs10000.jls.yz.activities.AuthenticationActivityTest.tapTile;
import static com.qs10000.jls.yz.activities.AuthenticationActivityTest.toastAfter;
import static com.qs10000.jls.yz.activities.ExaminationResultActivityTest.open;
import static com.qs10000.jls.yz.activities.ExaminationResultActivityTest.station;
import static com.qs10000.jls.yz.activities.ExaminationResultActivityTest.text;
import static com.qs10000.jls.yz.activities.LocationActivityTest.pickPlace;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * B6: re-submitting the items that the back office's reason codes name.
 */
public class InfoAuthenticationActivityTest extends AppTestBase {

    /** As the status panel's 查看原因 opens it, with the server's reasons, once the data has come. */
    private static InfoAuthenticationActivity start(String reason) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), InfoAuthenticationActivity.class)
                .putExtra("reason", reason);
        return loaded(Robolectric.buildActivity(InfoAuthenticationActivity.class, i).setup().get());
    }

    private static InfoAuthenticationActivity loaded(final InfoAuthenticationActivity a) {
        // Either condition ends the wait, because codes that name no image, such as the empty
        // string, leave the list GONE and never give it an adapter.
        waitUntil(() -> ((RecyclerView) a.findViewById(R.id.rv_info_authentication)).getAdapter() != null
                || a.findViewById(R.id.rv_info_authentication).getVisibility() == View.GONE);
        // The extra idle lets the first rows bind, so that row can find their view holders.
        idle();
        return a;
    }

    private static String row(InfoAuthenticationActivity a, int i, int id) {
        RecyclerView rv = a.findViewById(R.id.rv_info_authentication);
        // findViewHolderForAdapterPosition returns null for rows that are not bound, so this works
        // only for rows laid out after loaded.
        return ((TextView) rv.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void theRejectedItemsAreRedoneAndSentForAuditAgain() {
        // ExaminationResultActivityTest.station makes a rejected user with reason codes 1, 3 and
        // 6, which the result screen passes on unchanged.
        State.User u = station("2", "1,3,6");
        ExaminationResultActivity result = open();
        result.findViewById(R.id.bt_info_ensure).performClick();
        ShadowActivity.IntentForResult again = shadowOf(result).getNextStartedActivityForResult();
        // The result screen starts the resubmission with request code 200 and later receives its
        // result under that code.
        assertEquals(200, again.requestCode);
        assertEquals("1,3,6", again.intent.getStringExtra("reason"));
        InfoAuthenticationActivity a = loaded(Robolectric.buildActivity(InfoAuthenticationActivity.class,
                again.intent).setup().get());

        // Code 1 shows the location block, filled in with the saved area and detail address.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_info_authentication).getVisibility());
        assertEquals("幸福小区", text(a, R.id.tv_info_authentication));
        assertEquals("3号楼底商", text(a, R.id.et_info_authentication_detail));
        // Codes 3 and 6 give two image rows, the ID card emblem page first and then the business
        // licence.
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.rv_info_authentication)).getAdapter().getItemCount());
        assertEquals("身份证国徽页", row(a, 0, R.id.tv_item_business_license));
        assertTrue(row(a, 0, R.id.tv_authentication_hint).startsWith("2."));
        assertEquals("营业执照", row(a, 1, R.id.tv_item_business_license));

        a.findViewById(R.id.tv_info_authentication).performClick();
        // The location screen is started with no source extra, and the picked place then replaces
        // the area text.
        assertEquals(null, pickPlace(a, "阳光花园").intent.getStringExtra("source"));
        assertEquals("阳光花园", text(a, R.id.tv_info_authentication));
        // Tapping the second tile uploads a new licence image.
        tapTile((RecyclerView) a.findViewById(R.id.rv_info_authentication), 1);
        assertEquals("上传成功", pickImage(a));

        assertEquals("重新提交审核成功", toastAfter(a.findViewById(R.id.bt_info_authentication)::performClick));
        // The test waits for the server's recognized flag before it checks the stored fields.
        waitUntil(() -> u.recognized);
        assertEquals("0", u.auditState);
        assertEquals("阳光花园", u.addressArea);
        // The uploaded image is stored under key 4 on the server user.
        assertTrue(u.images.containsKey(4));
        assertTrue(a.isFinishing());

        // This hands the finished screen's result to ExaminationResultActivity as the framework
        // would, and that screen then reloads to show the pending audit.
        shadowOf(result).receiveResult(again.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        waitUntil(() -> "您的信息正在审核".equals(text(result, R.id.tv_info_authentication)));
        result.findViewById(R.id.ib_back).performClick();
        // After a resubmission, leaving the result screen reports RESULT_OK to its own caller.
        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
    }

    @Test
    public void theReasonCodesDecideWhatMustBeRedone() {
        loggedIn("2");
        InfoAuthenticationActivity a = start("2,5");
        // Codes without 1 hide the location block.
        assertEquals(View.GONE, a.findViewById(R.id.ll_info_authentication).getVisibility());
        assertEquals("身份证信息页", row(a, 0, R.id.tv_item_business_license));
        assertTrue(row(a, 0, R.id.tv_authentication_hint).startsWith("1."));
        assertTrue(row(a, 1, R.id.tv_authentication_hint).startsWith("2."));
        // Submitting with nothing picked names the first missing image.
        assertEquals("身份证信息页不能为空", toastAfter(a.findViewById(R.id.bt_info_authentication)::performClick));

        a = start("1,6");
        final View submit = a.findViewById(R.id.bt_info_authentication);
        // With code 1 the location is checked before the images; filling in the area and detail
        // text moves the check on to the licence.
        assertEquals("地理位置不能为空", toastAfter(submit::performClick));
        ((TextView) a.findViewById(R.id.tv_info_authentication)).setText("幸福小区");
        ((EditText) a.findViewById(R.id.et_info_authentication_detail)).setText("1号");
        assertEquals("营业执照不能为空", toastAfter(submit::performClick));

        // An empty code string hides the list.
        a = start("");
        assertEquals(View.GONE, a.findViewById(R.id.rv_info_authentication).getVisibility());
    }

    @Test
    public void aFailedSubmitOrLoadSaysWhy() {
        State.User u = station("2", "1");
        final View submit = start("1").findViewById(R.id.bt_info_authentication);
        // The token changes after the screen has loaded, so only the submit is refused, and the
        // audit state stays "2".
        u.token = "expired";
        assertEquals("登录已过期,请重新登录", toastAfter(submit::performClick));
        assertEquals("2", u.auditState);
        // refused data leaves the rows to their placeholders
        assertEquals(1, ((RecyclerView) start("1,2").findViewById(R.id.rv_info_authentication)).getAdapter().getItemCount());
        offline(() -> {
            assertEquals("网络连接失败,请检查网络", toastAfter(submit::performClick));
            // The one-element array lets the lambda pass out the activity it starts.
            final InfoAuthenticationActivity[] a = new InfoAuthenticationActivity[1];
            assertEquals("服务器异常,无法回显数据", toastAfter(() -> a[0] = start("1,2")));
            assertEquals(1, ((RecyclerView) a[0].findViewById(R.id.rv_info_authentication)).getAdapter().getItemCount());
            // A failed data load shows a toast but not the no-data panel.
            assertEquals(View.GONE, a[0].findViewById(R.id.rl_no_data).getVisibility());
        });
    }
}
