/*
 * Exercises MyPocketActivity: the balance and deposit state loaded from the server, the deposit
 * dialog paying by Alipay or WeChat Pay, the WXPayEntryActivity hand-off, refunding, and the
 * failures that must leave the deposit as it was. The wallet is opened through an
 * ActivityController so a test can pause and resume it around the simulated WeChat answer, which
 * the wallet reads back on resume from TempDataUtil.WX_PAY_RESULT. Dialogs are found by scanning
 * the fragment manager for an added BaseNiceDialog. The back office's decisions are played by
 * calling server.setDepositPaid directly between steps.
 */
package com.qs10000.jls.yz.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.othershe.nicedialog.BaseNiceDialog;
import com.qs10000.jls.yz.AppTestBase;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.config.UrlConstant;
import com.qs10000.jls.yz.utils.TempDataUtil;
import com.qs10000.jls.yz.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * E1-E3 and J8b: the wallet, paying the deposit (Alipay, WeChat Pay and its entry activity) and
 * refunding it.
 */
public class MyPocketActivityTest extends AppTestBase {

    /** Opens the wallet as HomeActivity does (readyGo) and waits for its first answer. */
    private static ActivityController<MyPocketActivity> open() {
        ActivityController<MyPocketActivity> c = Robolectric.buildActivity(MyPocketActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyPocketActivity.class)).setup();
        final MyPocketActivity a = c.get();
        // The deposit text is empty until the first answer arrives, so a non-empty text means the
        // wallet has loaded.
        waitUntil(() -> text(a, R.id.activity_pocket_tv_deposit).length() > 0);
        return c;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(MyPocketActivity a, int id) {
        // The decor view covers the whole window, dialogs aside, so any id in the activity's
        // layout can be found.
        return text(a.getWindow().getDecorView(), id);
    }

    /** The open bottom dialog's content, or null. */
    private static View dialog(FragmentActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // isAdded skips a dialog fragment that has been removed; the first added one is
            // returned.
            if (f instanceof BaseNiceDialog && f.isAdded()) {
                return f.getView();
            }
        }
        return null;
    }

    private static View tap(MyPocketActivity a, int row) {
        a.findViewById(row).performClick();
        // idle() lets the dialog's fragment transaction commit, so dialog(a) can find it.
        idle();
        return dialog(a);
    }

    /** Pays with the dialog's default choice, WeChat Pay; the SDK finds no WeChat app to send the PayReq to. */
    private static View payByWeChat(MyPocketActivity a) {
        View d = tap(a, R.id.activity_pocket_layout_deposit);
        // No payment row is tapped first, so the dialog's default choice is used.
        d.findViewById(R.id.layout_deposit_dialog_tv_pay).performClick();
        // The SDK's own log line is what shows, under test, that the PayReq was attempted.
        waitUntil(() -> ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(l -> l.msg.startsWith("sendReq failed")));
        return d;
    }

    /** Plays the WeChat app answering the payment: it starts the app's WXPayEntryActivity. */
    private static void weChatAnswers(int errCode) {
        PayResp resp = new PayResp();
        // The tests pass 0 for success and -1 for failure.
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = new Bundle();
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        resp.toBundle(args.bundle);
        // MMessageActV2.send starts the target activity with this bundle, as the WeChat app would.
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        Intent intent = awaitStarted(WXPayEntryActivity.class);
        // The entry activity must handle the response in create and finish at once.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, intent).create().get().isFinishing());
    }

    @Test
    public void walletShowsBalanceAndDepositAndOpensBillsAndWithdrawal() {
        State.User u = loggedIn("2");
        // Credits 100.00 so the balance and the withdrawal extra have a value to show.
        server.credit(u.userId, "100.00", 0);
        MyPocketActivity a = open().get();
        assertEquals("100.00", text(a, R.id.activity_pocket_tv_money));
        assertEquals("未交押金", text(a, R.id.activity_pocket_tv_deposit));

        // The title bar's right-hand action opens the bills.
        a.findViewById(R.id.tv_base_title_right).performClick();
        awaitStarted(MyBillActivity.class);
        a.findViewById(R.id.activity_pocket_layout_withdraw).performClick();
        // The withdrawal screen gets the balance as its "money" extra.
        assertEquals("100.00", awaitStarted(WithdrawActivity.class).getStringExtra("money"));
    }

    @Test
    public void alipayRunsPayTaskOnTheSignAndTheUnpaidAnswerIsShown() {
        State.User u = loggedIn("2");
        MyPocketActivity a = open().get();
        View d = tap(a, R.id.activity_pocket_layout_deposit);
        // Picks the Alipay row before paying, in place of the default WeChat Pay.
        d.findViewById(R.id.layout_deposit_dialog_layout_ali_pay).performClick();
        d.findViewById(R.id.layout_deposit_dialog_tv_pay).performClick();

        // Under test PayTask reports no payment, so the failure toast shows, the dialog closes and
        // the deposit stays unpaid.
        awaitToast("支付失败");
        assertNull(dialog(a));
        assertEquals("未交押金", text(a, R.id.activity_pocket_tv_deposit));
        assertEquals("0", u.cashDepositFlag);
        server.setDepositPaid(u.userId, true); // the back office: the prepay was an Alipay one
        // dealMode is 0 here and 1 after the WeChat prepay below, so the test can tell which
        // channel the prepay used.
        assertEquals(0, u.bills.get(0).dealMode);
    }

    @Test
    public void weChatPaySendsThePayReqAndItsAnswerIsReadOnResume() {
        State.User u = loggedIn("2");
        ActivityController<MyPocketActivity> c = open();
        MyPocketActivity a = c.get();
        View d = payByWeChat(a);
        // The pay button stays disabled while the payment is pending.
        assertFalse(d.findViewById(R.id.layout_deposit_dialog_tv_pay).isEnabled());
        assertEquals("未交押金", text(a, R.id.activity_pocket_tv_deposit));

        // the back office confirms the WeChat prepay, and WeChat answers success
        server.setDepositPaid(u.userId, true);
        assertEquals(1, u.bills.get(0).dealMode);
        // The wallet is paused before the answer arrives, so only its resume can read the answer.
        c.pause();
        weChatAnswers(0);
        // The entry activity has stored errCode 0; after the wallet reads it on resume, the value
        // is 10000.
        assertEquals(0, TempDataUtil.WX_PAY_RESULT);
        c.resume();
        waitUntil(() -> text(a, R.id.activity_pocket_tv_deposit).equals("已交押金"));
        assertNull(dialog(a));
        assertEquals(10000, TempDataUtil.WX_PAY_RESULT);
    }

    @Test
    public void refundGoesToTheServerThenTheTipAndFinishReloads() {
        State.User u = loggedIn("2");
        server.setDepositPaid(u.userId, true);
        MyPocketActivity a = open().get();
        assertEquals("已交押金", text(a, R.id.activity_pocket_tv_deposit));
        View d = tap(a, R.id.activity_pocket_layout_deposit);
        // Confirms the refund in the refund dialog shown for a paid deposit.
        d.findViewById(R.id.layout_back_deposit_dialog_tv_ok).performClick();

        // When the refund succeeds the tip appears in place of the confirm button.
        waitUntil(() -> d.findViewById(R.id.dialog_back_deposit_layout_tip).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, d.findViewById(R.id.layout_back_deposit_dialog_tv_ok).getVisibility());
        assertEquals("0", u.cashDepositFlag);
        // The refund adds the newest bill, with deal type 5.
        assertEquals(5, u.bills.get(0).dealType);
        // Finishing the tip closes the dialog and reloads the wallet.
        d.findViewById(R.id.layout_back_deposit_dialog_tv_finish).performClick();
        waitUntil(() -> text(a, R.id.activity_pocket_tv_deposit).equals("未交押金"));
        assertNull(dialog(a));
    }

    @Test
    public void bothDepositDialogsLinkTheDepositRules() {
        State.User u = loggedIn("2");
        // Unpaid opens the pay dialog and paid opens the refund dialog; both must carry the rule
        // link.
        for (boolean paid : new boolean[]{false, true}) {
            server.setDepositPaid(u.userId, paid);
            // Each pass opens a fresh wallet, so the dialog matches the deposit state just set.
            tap(open().get(), R.id.activity_pocket_layout_deposit).findViewById(R.id.tv_dialog_deposit_rule).performClick();
            Intent web = awaitStarted(WebViewActivity.class);
            assertEquals(UrlConstant.AGREEMENT + "?type=5", web.getStringExtra("url"));
            assertEquals("押金规则", web.getStringExtra("title"));
        }
    }

    @Test
    public void refusalsAWeChatFailureAndANetworkErrorLeaveTheDepositAsItWas() {
        State.User u = loggedIn("2");
        ActivityController<MyPocketActivity> c = open();
        MyPocketActivity a = c.get();
        // WeChat answers a failure: shown on resume, the dialog closes
        payByWeChat(a);
        c.pause();
        weChatAnswers(-1);
        // The failure is shown on resume, and the dialog closes.
        c.resume();
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertNull(dialog(a));
        // the back office marked it paid meanwhile: the server refuses a second prepay
        server.setDepositPaid(u.userId, true);
        // The server refuses the prepay because it already counts the deposit as paid.
        tap(a, R.id.activity_pocket_layout_deposit).findViewById(R.id.layout_deposit_dialog_tv_pay).performClick();
        awaitToast("您已缴纳押金");

        // refunded meanwhile: the refund is refused
        c = open();
        MyPocketActivity b = c.get();
        server.setDepositPaid(u.userId, false);
        tap(b, R.id.activity_pocket_layout_deposit).findViewById(R.id.layout_back_deposit_dialog_tv_ok).performClick();
        awaitToast("您还未交押金");

        offline(() -> {
            // open() is not used here because it waits for a deposit text that never comes while
            // offline.
            MyPocketActivity o = Robolectric.buildActivity(MyPocketActivity.class).setup().get();
            awaitToast("网络连接失败,请检查网络");
            // The balance stays empty.
            assertEquals("", text(o, R.id.activity_pocket_tv_money));
            o.findViewById(R.id.activity_pocket_layout_withdraw).performClick();
            // With no balance loaded, the withdraw row starts nothing.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        });
    }

    @Test
    public void theDepositScreensRefundGoesOnOnlyWhenConfirmed() {
        loggedIn("2");
        // MyDepositActivity's refund button must ask for confirmation first.
        MyDepositActivity d = Robolectric.buildActivity(MyDepositActivity.class).setup().get();
        d.findViewById(R.id.activity_mydeposit_tv_back_money).performClick();
        idle();
        dialog(d).findViewById(R.id.cancel).performClick();
        idle();
        // Cancelling starts nothing.
        assertNull(shadowOf(d).getNextStartedActivity());
        d.findViewById(R.id.activity_mydeposit_tv_back_money).performClick();
        idle();
        dialog(d).findViewById(R.id.ok).performClick();
        // Confirming starts MyDepositBackActivity.
        assertEquals(MyDepositBackActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
    }
}
