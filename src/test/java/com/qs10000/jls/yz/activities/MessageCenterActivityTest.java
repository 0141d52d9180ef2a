/*
 * Drives MessageCenterActivity under Robolectric against the test server's seeded messages. It
 * checks that the two tabs list system and activity messages, that marking one or all read updates
 * the server's read set and the title colours, and that deleting by long press goes through a
 * confirm popup. The helpers find each tab's fragment by its index in the fragment manager (0
 * system, 1 activity) and then that fragment's RecyclerView rows. So every check relies on both
 * fragments being added in that order. Lists fill from asynchronous answers, so the tests poll
 * with waitUntil, and the offline blocks run with requests failing, as the network-error toasts
 * they await show.
 */
package com.qs10000.jls.yz.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qs10000.jls.yz.AppTestBase;
import com.qs10000.jls.yz.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * F1 with J4: the message centre and mark-all-read; F2: system messages; F3: activity messages.
 * Seeded messages: 1 and 2 system, 3 activity.
 */
public class MessageCenterActivityTest extends AppTestBase {

    /**
     * Tab indices, also used to pick each tab's resource id out of TITLE and CONTENT: system rows
     * use the no-image row layout, activity rows the with-image one.
     */
    private static final int SYSTEM = 0, ACTIVITY = 1;
    private static final int[] TITLE = {R.id.item_layout_news_no_img_tv_title, R.id.item_layout_news_have_img_tv_title};
    private static final int[] CONTENT = {R.id.item_layout_news_no_img_layout_content,
            R.id.item_layout_news_have_img_layout_content};

    /** Opened as the home drawer's entry does. */
    private static MessageCenterActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageCenterActivity.class);
        // setup() runs create, start and resume, so the pager's fragments exist and their first
        // loads have been asked for before any helper looks them up.
        return Robolectric.buildActivity(MessageCenterActivity.class, intent).setup().get();
    }

    private static View tabView(MessageCenterActivity a, int tab) {
        // A fragment missing at this index throws here instead of failing an assertion, so a
        // change in how the pager adds its fragments shows up as an exception.
        Fragment f = a.getSupportFragmentManager().getFragments().get(tab);
        return f.getView();
    }

    private static RecyclerView list(MessageCenterActivity a, int tab) {
        return tabView(a, tab).findViewById(R.id.layout_fragment_news_recy);
    }

    private static void await(final MessageCenterActivity a, final int system, final int activity) {
        // Both counts must hold at the same moment; for example, await(a, 2, 1) waits for the two
        // seeded system rows and the one activity row. getChildCount counts laid-out child views,
        // not adapter items.
        waitUntil(() -> list(a, SYSTEM).getChildCount() == system && list(a, ACTIVITY).getChildCount() == activity);
    }

    private static TextView title(MessageCenterActivity a, int tab, int row) {
        // getChildAt(row) is the row's laid-out position, and TITLE[tab] picks the title id that
        // belongs to that tab's row layout.
        return list(a, tab).getChildAt(row).findViewById(TITLE[tab]);
    }

    private static boolean titleColor(MessageCenterActivity a, int tab, int row, int color) {
        // Compares resolved colour ints rather than resource ids, so two colour resources with the
        // same value would both match.
        return title(a, tab, row).getCurrentTextColor() == ContextCompat.getColor(a, color);
    }

    private static void longPress(MessageCenterActivity a, int tab, int row, int button) {
        // The long press goes to the row's content layout, and the popup is then taken as the
        // latest one the shadow application recorded.
        list(a, tab).getChildAt(row).findViewById(CONTENT[tab]).performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("确定要删除这条消息吗", ((TextView) popup.getContentView().findViewById(R.id.tv_popup_content)).getText());
        // The tests pass tv_popup_right to confirm and tv_popup_left to cancel; either way the
        // popup must be closed afterwards.
        popup.getContentView().findViewById(button).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void f1_readAllMarksEveryMessageReadAndBothTabsReload() {
        // User "2" starts with seeded messages 1 and 2 on the system tab and 3 on the activity
        // tab, none of them read.
        State.User u = loggedIn("2");
        final MessageCenterActivity a = open();
        // The tab strip's first child is the container that holds one TextView per tab, in tab
        // order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.activity_message_center_sltab)).getChildAt(0);
        assertEquals("系统消息", ((TextView) tabs.getChildAt(0)).getText());
        assertEquals("活动消息", ((TextView) tabs.getChildAt(1)).getText());
        await(a, 2, 1);
        // text_26 is the title colour before anything has been marked read.
        assertTrue(titleColor(a, SYSTEM, 0, R.color.text_26) && titleColor(a, ACTIVITY, 0, R.color.text_26));
        tabs.getChildAt(1).performClick();
        // Clicking the second tab moves the ViewPager to page 1.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.activity_message_center_vp)).getCurrentItem());

        // The title bar's right-hand action marks everything read; both tabs then reload, so the
        // system titles turn text_ad and the activity title turns line_d6.
        a.findViewById(R.id.activity_message_center_tv_right).performClick();
        waitUntil(() -> titleColor(a, SYSTEM, 0, R.color.text_ad) && titleColor(a, SYSTEM, 1, R.color.text_ad)
                && titleColor(a, ACTIVITY, 0, R.color.line_d6));
        // The server must record all three seeded ids as read for this user, not just the ones on
        // the visible tab.
        assertTrue(server.isRead(u.userId, 1) && server.isRead(u.userId, 2) && server.isRead(u.userId, 3));
        a.findViewById(R.id.activity_message_center_tv_back).performClick();
        // The back button finishes the activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void f2_aSystemMessageIsReadOnTapAndDeletedAfterConfirming() {
        State.User u = loggedIn("2");
        // Type 0 puts the new message on the system tab; it lands in row 0, which gives three
        // system rows in all.
        State.Message m = server.addMessage(u.userId, 0, "审核通过", "您的驿站信息已审核通过");
        final MessageCenterActivity a = open();
        await(a, 3, 1);
        View row = list(a, SYSTEM).getChildAt(0);
        assertEquals("审核通过", title(a, SYSTEM, 0).getText());
        TextView content = row.findViewById(R.id.item_layout_news_no_img_tv_content);
        assertEquals("您的驿站信息已审核通过", content.getText());
        // While the message is unread its content text uses text_82.
        assertEquals(ContextCompat.getColor(a, R.color.text_82), content.getCurrentTextColor());

        // A tap on the content layout marks this one message read.
        row.findViewById(R.id.item_layout_news_no_img_layout_content).performClick();
        // marked at once, then the list reloads
        waitUntil(() -> server.isRead(u.userId, m.id) && titleColor(a, SYSTEM, 0, R.color.text_ad)
                && tabView(a, SYSTEM).findViewById(R.id.rl_no_data).getVisibility() == View.GONE);
        // After the reload, the read row's content turns line_d6, while the next row's title keeps
        // the unread colour text_26.
        assertEquals(ContextCompat.getColor(a, R.color.line_d6), ((TextView) list(a, SYSTEM).getChildAt(0)
                .findViewById(R.id.item_layout_news_no_img_tv_content)).getCurrentTextColor());
        assertTrue(titleColor(a, SYSTEM, 1, R.color.text_26));

        // Confirms the delete of row 0, the message added above.
        longPress(a, SYSTEM, 0, R.id.tv_popup_right);
        awaitToast("删除成功");
        waitUntil(() -> list(a, SYSTEM).getChildCount() == 2);
        // u.deleted holds the ids the server deleted for this user.
        assertTrue(u.deleted.contains(m.id));
        // Once the new message is gone, a seeded system message moves up to row 0.
        assertEquals("系统维护通知", title(a, SYSTEM, 0).getText());
    }

    @Test
    public void f3_anActivityMessageShowsItsImageAndATapReadsItAndOpensItsPage() {
        State.User u = loggedIn("2");
        final MessageCenterActivity a = open();
        await(a, 2, 1);
        assertEquals("邀请有礼", title(a, ACTIVITY, 0).getText());
        // Only the activity tab's row layout has this image view.
        final ImageView img = list(a, ACTIVITY).getChildAt(0).findViewById(R.id.item_layout_news_have_img_iv_show);
        waitUntil(() -> img.getDrawable() instanceof BitmapDrawable);
        // the 1px image is cut to the view's size by the rounded-corner transformation
        Bitmap shown = ((BitmapDrawable) img.getDrawable()).getBitmap();
        // Comparing "WxH" strings puts both sizes into a single failure message.
        assertEquals(img.getWidth() + "x" + img.getHeight(), shown.getWidth() + "x" + shown.getHeight());

        // A tap on an activity message both marks it read and opens its page.
        list(a, ACTIVITY).getChildAt(0).findViewById(CONTENT[ACTIVITY]).performClick();
        Intent web = awaitStarted(WebViewActivity.class);
        // The page url ends with the message's file path.
        assertTrue(web.getStringExtra("url").endsWith("/files/activity-1.html"));
        // The lookup defaults to true, so reading false proves the extra was set to false.
        assertFalse(web.getBooleanExtra("isEnsure", true));
        assertEquals("已读", ShadowToast.getTextOfLatestToast());
        assertTrue(server.isRead(u.userId, 3) && titleColor(a, ACTIVITY, 0, R.color.line_d6));

        // Deleting the only activity message leaves that tab empty.
        longPress(a, ACTIVITY, 0, R.id.tv_popup_right);
        awaitToast("删除成功");
        TextView none = tabView(a, ACTIVITY).findViewById(R.id.tv_error);
        // An empty tab shows its tv_error text once the list has no children.
        waitUntil(() -> list(a, ACTIVITY).getChildCount() == 0 && none.getVisibility() == View.VISIBLE);
        assertEquals("您还没有相关消息", none.getText());
        assertTrue(u.deleted.contains(3));
    }

    @Test
    public void cancellingTheDeletePopupKeepsTheMessage() {
        State.User u = loggedIn("2");
        MessageCenterActivity a = open();
        await(a, 2, 1);
        // Cancels on system row 1 and on activity row 0, covering both row layouts.
        longPress(a, SYSTEM, 1, R.id.tv_popup_left);
        longPress(a, ACTIVITY, 0, R.id.tv_popup_left);
        // idle() lets any queued work run before the rows are counted, so a delete sent by mistake
        // would show up.
        idle();
        assertEquals(2, list(a, SYSTEM).getChildCount());
        assertEquals(1, list(a, ACTIVITY).getChildCount());
        assertTrue(u.deleted.isEmpty());
    }

    @Test
    public void anExpiredLoginIsRefusedWhenMarkingAllRead() {
        State.User u = loggedIn("2");
        MessageCenterActivity a = open();
        await(a, 2, 1);
        // The server's token no longer matches the one the app holds, so the next request is
        // answered as from an expired login.
        u.token = "signed in elsewhere";
        a.findViewById(R.id.activity_message_center_tv_right).performClick();
        awaitToast("登录已过期,请重新登录");
        // After the refusal nothing is read on the server, and the titles keep the unread colour.
        assertTrue(u.read.isEmpty());
        assertTrue(titleColor(a, SYSTEM, 0, R.color.text_26));
    }

    @Test
    public void aNetworkErrorIsToldWhenListingAndWhenMarkingAllRead() {
        loggedIn("2");
        offline(() -> {
            // The activity opens while requests fail, so both tabs' first loads fail.
            final MessageCenterActivity a = open();
            awaitToast("网络连接失败,请检查网络");
            // the system tab puts its loading away; no rows came
            waitUntil(() -> tabView(a, SYSTEM).findViewById(R.id.ll_error).getVisibility() == View.GONE);
            // the activity tab offers to retry
            TextView retry = tabView(a, ACTIVITY).findViewById(R.id.tv_error);
            waitUntil(() -> retry.getVisibility() == View.VISIBLE && "网络不好，点击重新加载".equals(retry.getText().toString()));
            // Neither tab gets any rows.
            assertEquals(0, list(a, SYSTEM).getChildCount() + list(a, ACTIVITY).getChildCount());

            // Clears the toasts already shown, so the next awaitToast needs a new toast rather
            // than matching the one from the failed loads.
            ShadowToast.reset();
            a.findViewById(R.id.activity_message_center_tv_right).performClick();
            awaitToast("网络连接失败,请检查网络");
        });
    }

    @Test
    public void aFailedDeleteKeepsTheMessagesAndPutsTheLoadingAway() {
        loggedIn("2");
        final MessageCenterActivity a = open();
        await(a, 2, 1);
        // The lists loaded while online; only the deletes run offline.
        offline(() -> {
            longPress(a, SYSTEM, 0, R.id.tv_popup_right);
            longPress(a, ACTIVITY, 0, R.id.tv_popup_right);
            awaitToast("网络连接失败,请检查网络");
            // Each tab must end with its rl_no_data view hidden after its failed delete.
            waitUntil(() -> tabView(a, SYSTEM).findViewById(R.id.rl_no_data).getVisibility() == View.GONE
                    && tabView(a, ACTIVITY).findViewById(R.id.rl_no_data).getVisibility() == View.GONE);
        });
        // Checked after the offline block, so the rows survive even once requests succeed again.
        assertEquals(2, list(a, SYSTEM).getChildCount());
        assertEquals(1, list(a, ACTIVITY).getChildCount());
    }
}
