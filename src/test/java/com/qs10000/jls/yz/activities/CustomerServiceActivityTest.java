/*
 * Exercises the customer service screen's two pages against the test server: the problem feedback
 * form, with its text limits and image uploads, and the list of the user's own feedback, with
 * answers and an image viewer. open builds the activity into the cs field, which page, text,
 * submit and pickImage then search, so each test calls open first. pickImage plays the whole
 * pick-and-upload round trip with the file png writes. submitFeedback chains uploads, text and
 * submit, then closes the success popup. Camera and storage permissions are granted before every
 * test, so the picker flows are not stopped by a prompt.
 */
package com.qs10000.jls.yz.activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qs10000.jls.yz.AppTestBase;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.config.ReleaseConfig;
import com.qs10000.jls.yz.fragments.MyFeedbackFragment;
import com.qs10000.jls.yz.fragments.ProblemFeedbackFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Base64;

import server.State;

import static com.qs10000.jls.yz.activities.HelpCenterActivityTest.page;
import static com.qs10000.jls.yz.activities.HelpCenterActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * G1 customer service with its two tabs, G2 problem feedback and G3 my feedback.
 */
public class CustomerServiceActivityTest extends AppTestBase {

    /**
     * Replaced on each open. Tests that call finish and then open again go on with the new
     * instance.
     */
    private CustomerServiceActivity cs;

    @Before
    public void grantPhotos() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private CustomerServiceActivity open() {
        // As 联系我们 does: readyGo(CustomerServiceActivity.class).
        cs = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
        return cs;
    }

    /**
     * The tab strip's first child holds one view per tab. Index 0 is the feedback form and index 1
     * is my feedback, matching the ViewPager items checked below.
     */
    private void tab(int i) {
        ((ViewGroup) ((ViewGroup) cs.findViewById(R.id.stl_customer_service)).getChildAt(0)).getChildAt(i).performClick();
    }

    /** Taps the last image cell, plays the system picker's answer with a PNG and waits for the upload. */
    private void pickImage() {
        // Remembered so the wait below can tell the upload's own dialog from any earlier one.
        final Dialog before = ShadowDialog.getLatestDialog();
        RecyclerView rv = page(cs, ProblemFeedbackFragment.class).findViewById(R.id.rv_problem_feedback);
        shown(rv);
        // The last cell of the image grid is taken as the add tile. Tapping it must start a
        // GET_CONTENT picker for a result.
        rv.getChildAt(rv.getChildCount() - 1).findViewById(R.id.iv_item_rv_problem_img).performClick();
        Intent picker = shadowOf(cs).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // Answers the picker as the system would, with a file Uri that points at the image png
        // writes.
        shadowOf(cs).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));
        // The upload is done once a new dialog has appeared and is no longer showing.
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Writes a fixed image to photo.png in the cache directory, replacing the file on each call,
     * and returns it. A write failure becomes an AssertionError, so the test fails at once.
     */
    static File png() {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return f;
    }

    private EditText text() {
        return page(cs, ProblemFeedbackFragment.class).findViewById(R.id.et_fragment_problem_feedback);
    }

    private void submit() {
        page(cs, ProblemFeedbackFragment.class).findViewById(R.id.bt_problem_feedback).performClick();
    }

    /** Submits a feedback through the screen and answers the success popup. */
    private void submitFeedback(State.User u, String text, int images) {
        for (int i = 0; i < images; i++) {
            pickImage();
        }
        text().setText(text);
        submit();
        // Waits until a popup is actually showing; see popup.
        waitUntil(() -> popup() != null);
        assertEquals("提交成功", ((TextView) popup().getContentView().findViewById(R.id.tv_popup_title)).getText().toString());
        popup().getContentView().findViewById(R.id.tv_popup_button).performClick();
    }

    private PopupWindow popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Returns null for a popup that was shown earlier but has since closed, so waiting for a
        // non-null result waits for a fresh popup that is showing.
        return p != null && p.isShowing() ? p : null;
    }

    @Test
    public void customerServiceHasTheFeedbackAndMyFeedbackTabs() {
        loggedIn("2");
        open();
        ViewPager vp = cs.findViewById(R.id.vp_customer_service);
        assertEquals("客服中心|问题反馈|我的反馈|", shown(cs.findViewById(R.id.tv_base_title)) + shown(cs.findViewById(R.id.stl_customer_service)));
        tab(1);
        assertEquals(1, vp.getCurrentItem());
        tab(0);
        assertEquals(0, vp.getCurrentItem());
    }

    @Test
    public void aFeedbackWithThreeImagesIsSubmittedAndShownInMyFeedback() {
        State.User u = loggedIn("2");
        open();
        text().setText("扫码后打印机没有反应\uD83D\uDE00,请帮忙看看");
        // The field drops the emoji typed in the middle and keeps only the plain characters around
        // it.
        assertEquals("扫码后打印机没有反应,请帮忙看看", text().getText().toString());

        submitFeedback(u, text().getText().toString(), 3);
        // After a successful submit, the form text is cleared and the pager moves to my feedback,
        // item 1.
        assertEquals("", text().getText().toString());
        assertEquals(1, ((ViewPager) cs.findViewById(R.id.vp_customer_service)).getCurrentItem());
        waitUntil(() -> shown(page(cs, MyFeedbackFragment.class)).contains("扫码后打印机没有反应,请帮忙看看"));
        State.Feedback f = server.feedback(u.userId).get(0);
        assertEquals("扫码后打印机没有反应,请帮忙看看", f.issueInfo);
        for (String img : f.imgs) {
            // Each stored image path must be a URL under the release prefix's /files/ area, with a
            // name that starts with fb-.
            assertTrue(img, img.startsWith(ReleaseConfig.getAppUrlPrefix() + "/files/fb-"));
        }

        // A second feedback in the same visit keeps the images the form still shows.
        tab(0);
        submitFeedback(u, "第二次反馈,打印机还是没有反应", 0);
        State.Feedback second = server.feedback(u.userId).get(1);
        assertEquals("第二次反馈,打印机还是没有反应", second.issueInfo);
        // No images were picked the second time, yet the second feedback carries the same image
        // list as the first.
        assertEquals(Arrays.asList(f.imgs), Arrays.asList(second.imgs));
    }

    @Test
    public void feedbackRulesAndFailures() {
        loggedIn("2");
        open();
        // 10 to 100 characters.
        text().setText("打印机坏了请处理");
        submit();
        // Eight characters are below the ten-character minimum, so the submit stops with a toast.
        assertEquals("反馈内容不能少于10个字", ShadowToast.getTextOfLatestToast());
        char[] many = new char[120];
        Arrays.fill(many, '字');
        text().setText(new String(many));
        // 120 characters are typed, but the field keeps only 100.
        assertEquals(100, text().getText().length());

        // No network: the upload and the submit say so; the image is not added.
        offline(() -> {
            pickImage();
            awaitToast("网络连接失败,请检查网络");
            ShadowToast.reset();
            submit();
            awaitToast("网络连接失败,请检查网络");
        });
        // The grid still holds a single cell, the add tile, because the failed upload added no
        // image.
        assertEquals(1, ((RecyclerView) page(cs, ProblemFeedbackFragment.class).findViewById(R.id.rv_problem_feedback)).getAdapter().getItemCount());
        // No success popup appears for the failed submit.
        assertNull(popup());
    }

    @Test
    public void myFeedbackShowsTheAnswerAndItsImagesOpenTheViewer() {
        State.User u = loggedIn("2");
        open();
        submitFeedback(u, "今天的包裹无法扫码收件", 1);
        State.Feedback f = server.feedback(u.userId).get(0);
        server.answerFeedback(f.id, "已修复,请更新后重试");

        // Reopening makes my feedback load again, now with the answer the server has just stored.
        cs.finish();
        open();
        tab(1);
        View list = page(cs, MyFeedbackFragment.class);
        waitUntil(() -> shown(list).contains("已修复,请更新后重试"));
        assertTrue(shown(list).contains("今天的包裹无法扫码收件"));

        list.findViewById(R.id.iv_item_rv_feedback_1).performClick();
        Intent viewer = awaitStarted(ImageViewPagerActivity.class);
        // The viewer receives a list holding only the tapped image and starts at position 0, shown
        // as 1/1.
        assertEquals(Arrays.asList(f.imgs[0]), viewer.getStringArrayListExtra("img"));
        assertEquals(0, viewer.getIntExtra("position", -1));
        ImageViewPagerActivity big = Robolectric.buildActivity(ImageViewPagerActivity.class, viewer).setup().get();
        assertEquals("1/1", ((TextView) big.findViewById(R.id.tv_index)).getText().toString());
    }

    @Test
    public void aRowUsedAgainForAFeedbackWithoutAnswerOrImagesShowsNoneOfTheEarlierOnes() {
        State.User u = loggedIn("2");
        open();
        submitFeedback(u, "今天的包裹无法扫码收件", 1);
        server.answerFeedback(server.feedback(u.userId).get(0).id, "已修复,请更新后重试");
        cs.finish();
        open();
        submitFeedback(u, "打印机连接后没有反应了", 0);
        cs.finish();
        open();
        tab(1);
        RecyclerView rv = page(cs, MyFeedbackFragment.class).findViewById(R.id.rv_my_feedback);
        // Two feedbacks exist: one answered and with an image, and one with neither.
        waitUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        shown(rv);
        int answered = ((TextView) rv.getChildAt(0).findViewById(R.id.tv_item_rv_feedback_problem)).getText()
                .toString().startsWith("今天") ? 0 : 1;
        RecyclerView.ViewHolder row = rv.findViewHolderForAdapterPosition(answered);
        ImageView first = row.itemView.findViewById(R.id.iv_item_rv_feedback_1);
        waitUntil(() -> first.getDrawable() != null);
        // the list binds the answered row's views to the other feedback, as when scrolling
        rv.getAdapter().bindViewHolder(row, 1 - answered);
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.tv_item_rv_feedback_answer)).getText().toString());
        assertNull(first.getDrawable());
        assertFalse(first.hasOnClickListeners());
    }

    @Test
    public void myFeedbackOfflineOffersARetry() {
        loggedIn("2");
        offline(() -> {
            open();
            // Offline, the list shows a tap-to-reload message along with the network failure
            // toast.
            waitUntil(() -> shown(page(cs, MyFeedbackFragment.class)).contains("网络不好，点击重新加载"));
            assertEquals("网络连接失败,请检查网络", ShadowToast.getTextOfLatestToast());
        });
    }
}
