/*
 * Tests HelpCenterActivity, opened with no extras as the home drawer opens it, through its two
 * fragment pages: a FAQ list with a search bar and a rules list. The static helpers page and shown
 * find a fragment's view by its type and flatten its visible texts into one string, so a test can
 * wait on a substring instead of walking the views. Each test logs in, opens the screen and waits
 * for content. It then taps rows, the tab strip or retry panels and checks the started
 * WebViewActivity intent or the toasts.
 */
package com.qs10000.jls.yz.activities;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.qs10000.jls.yz.AppTestBase;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.config.ReleaseConfig;
import com.qs10000.jls.yz.fragments.FAQFragment;
import com.qs10000.jls.yz.fragments.RuleFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * G5: the help centre, opened from the home drawer, with its FAQ tab (and search bar) and rules tab.
 */
public class HelpCenterActivityTest extends AppTestBase {

    /**
     * This is set by open and shared with search and the tests.
     */
    private HelpCenterActivity help;

    private HelpCenterActivity open() {
        // HomeActivity's drawer entry: readyGo(HelpCenterActivity.class), no extras.
        help = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        return help;
    }

    /** The view of the activity's page of the given fragment type. */
    static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        // This returns the first attached fragment of the given type, or throws an AssertionError
        // naming the type, so a page that is missing fails with a clear message.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** The texts a page shows, after its views are laid out. */
    static String shown(View view) {
        // Each call, including every recursive one, advances the main looper by 100 ms so that
        // pending layout and adapter work lands before the view is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // A view that is not VISIBLE gives nothing, and neither do its children, so hidden rows
        // and empty panels drop out of the text.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            // A TextView ends the recursion; a "|" follows each text so that neighbouring texts do
            // not merge into a false match.
            return ((TextView) view).getText() + "|";
        }
        StringBuilder b = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                b.append(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return b.toString();
    }

    private void search(String key) {
        EditText et = help.findViewById(R.id.et_help_center_search);
        et.setText(key);
        // This fires the keyboard's search action instead of a button click, because that action
        // is what starts the filtering.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void theFaqListsTheQuestionsAndOpensAnAnswer() {
        loggedIn("2");
        open();
        waitUntil(() -> shown(page(help, FAQFragment.class)).contains("押金可以退吗?"));
        ExpandableListView elv = page(help, FAQFragment.class).findViewById(R.id.fragment_layout_help_lv);
        // For this login the server gives four question groups.
        assertEquals(4, elv.getExpandableListAdapter().getGroupCount());

        // This clicks the view at flat position 1; its answer text must then show in the list.
        elv.performItemClick(elv.getChildAt(1), 1, 1);
        assertTrue(shown(elv).contains("可以。在我的口袋中点击押金即可申请退还押金"));
    }

    @Test
    public void theSearchBarFiltersTheFaq() {
        loggedIn("2");
        open();
        waitUntil(() -> shown(page(help, FAQFragment.class)).contains("如何提现?"));

        search("押金");
        // The test waits until a question that lacks the key has dropped out before it reads the
        // filtered list.
        waitUntil(() -> !shown(page(help, FAQFragment.class)).contains("如何提现?"));
        String faq = shown(page(help, FAQFragment.class));
        assertTrue(faq, faq.contains("如何开启营业?") && faq.contains("押金可以退吗?"));

        search("发票");
        waitUntil(() -> shown(page(help, FAQFragment.class)).contains("没有搜索结果"));

        // An emptied search bar brings the whole list back.
        search(" ");
        waitUntil(() -> shown(page(help, FAQFragment.class)).contains("如何提现?"));
        assertFalse(shown(page(help, FAQFragment.class)).contains("没有搜索结果"));
    }

    @Test
    public void theRulesTabListsTheRulesAndARuleOpensItsPage() {
        loggedIn("2");
        open();
        ((ViewGroup) ((ViewGroup) help.findViewById(R.id.tl_help_center)).getChildAt(0)).getChildAt(1).performClick();
        View rules = page(help, RuleFragment.class);
        waitUntil(() -> shown(rules).contains("收益结算规则"));
        assertTrue(shown(rules).contains("驿站服务规范"));

        ViewGroup rv = rules.findViewById(R.id.fragment_layout_rule_rv);
        rv.getChildAt(1).findViewById(R.id.layout_rule_info_title).performClick();
        Intent web = awaitStarted(WebViewActivity.class);
        assertEquals("收益结算规则", web.getStringExtra("title"));
        // Rule pages are built from the release URL prefix, and the second row links to
        // rule-2.html.
        assertEquals(ReleaseConfig.getAppUrlPrefix() + "/files/rule-2.html", web.getStringExtra("url"));
        // The extra is read with a default of true, so a false result proves that it was set to
        // false.
        assertFalse(web.getBooleanExtra("isEnsure", true));
    }

    @Test
    public void failuresShowTheirMessageOrTheRetryPanel() {
        // A stale login: the rules refuse it with the server's message.
        loggedIn("2").token = "other";
        open();
        awaitToast("登录已过期,请重新登录");

        // No network: the FAQ shows the retry panel, and a retry loads the list.
        help.finish();
        offline(() -> {
            open();
            waitUntil(() -> shown(page(help, FAQFragment.class)).contains("网络不好，点击重新加载"));
            TextView rulesRetry = page(help, RuleFragment.class).findViewById(R.id.tv_error);
            waitUntil(() -> rulesRetry.getVisibility() == View.VISIBLE
                    && "网络不好，点击重新加载".equals(rulesRetry.getText().toString()));
        });
        page(help, FAQFragment.class).findViewById(R.id.tv_error).performClick();
        // One second of idling after each retry lets the new request's callbacks run before the
        // wait begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> shown(page(help, FAQFragment.class)).contains("如何开启营业?"));
        page(help, RuleFragment.class).findViewById(R.id.tv_error).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the rules are asked for again, and the stale login is refused again
        awaitToast("登录已过期,请重新登录");
    }
}
