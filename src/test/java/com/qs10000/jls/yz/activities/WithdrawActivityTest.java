/*
 * Drives the bank-card withdrawal screen with Robolectric against the in-process test server,
 * whose user records (balance, bills, saved card) show what the client really sent. Each test logs
 * a user in, credits 100.00, opens the screen and fills fields, clicks and waits for the toast
 * each step must raise. The helpers `open`, `type`, `pickBank` and `submit` wrap those steps.
 * `submit` pairs a click on the withdraw button with the toast it has to produce. The last test
 * runs the same flow through `MyWithdrawlActivity`, choosing the 支付宝 option instead of a bank.
 */
package com.qs10000.jls.yz.activities;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qs10000.jls.yz.AppTestBase;
import com.qs10000.jls.yz.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * E4: withdrawing to a bank card from the wallet.
 */
public class WithdrawActivityTest extends AppTestBase {

    /** Opens the withdrawal as the wallet's withdraw row does, once the history request is answered. */
    private static WithdrawActivity open(String money) {
        // The "money" extra is the balance handed over by the wallet; the amount checks and the
        // 全部提现 button work from it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WithdrawActivity.class).putExtra("money", money);
        final WithdrawActivity a = Robolectric.buildActivity(WithdrawActivity.class, intent).setup().get();
        // The no-data panel disappears once the history request is answered, so fields prefilled
        // from the last withdrawal are in place before the caller reads them.
        waitUntil(() -> a.findViewById(R.id.rl_no_data).getVisibility() == View.GONE);
        return a;
    }

    private static String text(WithdrawActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(WithdrawActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Picks a bank in the picker and confirms. */
    private static void pickBank(WithdrawActivity a, int position) {
        // Clicking the bank row opens the picker; its confirm button sits in the list's parent
        // layout, not in the activity's own views. Position 3 selects 中国建设银行, as the first test
        // checks.
        a.findViewById(R.id.activity_withdrawl_bank).performClick();
        ListView list = a.findViewById(R.id.options1);
        shadowOf(list).performItemClick(position);
        ((View) list.getParent()).findViewById(R.id.tv_base_title_right).performClick();
    }

    private static void submit(WithdrawActivity a, String toast) {
        a.findViewById(R.id.activity_withdrawl_tv_getMoney).performClick();
        // Waiting for the named toast proves which validation or server answer the click reached.
        awaitToast(toast);
    }

    @Test
    public void withdrawalSendsTheCardAndCodeAndTheServerLowersTheBalance() {
        State.User u = loggedIn("2");
        // With 100.00 credited, the hint below reads 100.0, showing that the hint keeps one
        // decimal.
        server.credit(u.userId, "100.00", 0);
        MyPocketActivity wallet = Robolectric.buildActivity(MyPocketActivity.class).setup().get();
        // The wallet row is clicked only after the balance text has loaded, so the row has a
        // balance to hand on.
        waitUntil(() -> ((TextView) wallet.findViewById(R.id.activity_pocket_tv_money)).length() > 0);
        wallet.findViewById(R.id.activity_pocket_layout_withdraw).performClick();
        // Building from the intent the wallet started keeps the extras the wallet put into it.
        WithdrawActivity a = Robolectric.buildActivity(WithdrawActivity.class, awaitStarted(WithdrawActivity.class))
                .setup().get();
        waitUntil(() -> a.findViewById(R.id.rl_no_data).getVisibility() == View.GONE);
        assertEquals("本次最多可转出100.0元", ((EditText) a.findViewById(R.id.activity_withdrawl_et_money)).getHint());

        type(a, R.id.activity_withdrawl_et_name, "张三");
        pickBank(a, 3);
        assertEquals("中国建设银行", text(a, R.id.tv_withdraw_bank));
        type(a, R.id.activity_withdrawl_et_account, "6222000011112222");
        type(a, R.id.activity_withdrawl_et_money, "30");
        a.findViewById(R.id.activity_withdrawl_tv_getVc).performClick();
        awaitToast("验证码发送成功");
        // The code typed is the last one the server sent by SMS to the user's phone, so the code
        // request must come first.
        type(a, R.id.activity_withdrawl_et_vc, server.lastSmsCode(u.phone));
        submit(a, "提现成功");

        assertTrue(a.isFinishing());
        // The screen finishes with result code 22343 for its caller before the success screen is
        // shown.
        assertEquals(22343, shadowOf(a).getResultCode());
        MyWithDrawSucActivity done = Robolectric.buildActivity(MyWithDrawSucActivity.class,
                awaitStarted(MyWithDrawSucActivity.class)).setup().get();
        done.findViewById(R.id.activity_withdraw_suc_tv_done).performClick();
        assertTrue(done.isFinishing());
        // 100.00 minus 30 leaves 70.00, and the first bill records the 30.00 withdrawal with deal
        // type 6.
        assertEquals("70.00", u.balance.toPlainString());
        assertEquals(6, u.bills.get(0).dealType);
        assertEquals("30.00", u.bills.get(0).money);

        // the next withdrawal is prefilled from the last one
        WithdrawActivity next = open("70.00");
        assertEquals("张三", text(next, R.id.activity_withdrawl_et_name));
        assertEquals("中国建设银行", text(next, R.id.tv_withdraw_bank));
        assertEquals("6222000011112222", text(next, R.id.activity_withdrawl_et_account));
    }

    @Test
    public void eachFieldIsCheckedInTurnWithItsToast() {
        State.User u = loggedIn("2");
        server.credit(u.userId, "100.00", 0);
        WithdrawActivity a = open("100.00");
        // The checks run in a fixed order: name, bank, card number, amount, code, then the 10 yuan
        // minimum, then the balance.
        submit(a, "请输入您的真实姓名");
        type(a, R.id.activity_withdrawl_et_name, "张三");
        submit(a, "请选择银行");
        pickBank(a, 0);
        submit(a, "请输入您的卡号");
        type(a, R.id.activity_withdrawl_et_account, "6222000011112222");
        submit(a, "请输入您要提现的金额");
        type(a, R.id.activity_withdrawl_et_money, "9.9");
        // 9.9 already fails the minimum, but the missing code is reported first because the range
        // checks come last.
        submit(a, "请输入您收到的验证码");
        type(a, R.id.activity_withdrawl_et_vc, "123456");
        submit(a, "提现金额不能小于10元");
        type(a, R.id.activity_withdrawl_et_money, "100.5");
        // 100.5 is over the 100.00 balance, so the last check fires.
        submit(a, "提现金额不能大于余额");

        // the amount keeps one decimal; a leading point becomes "0."; 全部提现 fills the balance
        EditText money = a.findViewById(R.id.activity_withdrawl_et_money);
        money.setText("50.5");
        // Appending to "50.5" is refused because a second decimal digit is not accepted.
        money.append("5");
        assertEquals("50.5", money.getText().toString());
        money.setText(".5");
        assertEquals("0.5", money.getText().toString());
        a.findViewById(R.id.activity_withdrawl_tv_allMoney).performClick();
        // The 100.00 extra fills in as 100.0, and the balance stays untouched because nothing was
        // sent.
        assertEquals("100.0", money.getText().toString());
        assertEquals("100.00", u.balance.toPlainString());
    }

    @Test
    public void aWrongCodeIsRefusedAndANetworkErrorLeavesTheButtonUsable() {
        State.User u = loggedIn("2");
        server.credit(u.userId, "100.00", 0);
        WithdrawActivity a = open("100.00");
        type(a, R.id.activity_withdrawl_et_name, "张三");
        pickBank(a, 1);
        type(a, R.id.activity_withdrawl_et_account, "6222000011112222");
        type(a, R.id.activity_withdrawl_et_money, "20");
        type(a, R.id.activity_withdrawl_et_vc, "000000");
        // The server rejects 000000, and the balance stays at 100.00.
        submit(a, "验证码错误");
        assertEquals("100.00", u.balance.toPlainString());

        offline(() -> {
            // Resetting the toasts stops earlier ones from satisfying the wait that follows.
            ShadowToast.reset();
            a.findViewById(R.id.activity_withdrawl_tv_getVc).performClick();
            awaitToast("验证码发送失败");
            submit(a, "网络连接失败,请检查网络");
            // After a failed request the withdraw button stays enabled, so the user can retry.
            assertTrue(a.findViewById(R.id.activity_withdrawl_tv_getMoney).isEnabled());
            ShadowToast.reset();
            // Opening the screen offline makes its history request fail with the network toast.
            open("100.00");
            awaitToast("网络连接失败,请检查网络");
        });
    }

    @Test
    public void theWalletWithdrawalFormSendsTheNameAccountAndCode() {
        State.User u = loggedIn("2");
        server.credit(u.userId, "100.00", 0);
        MyWithdrawlActivity a = Robolectric.buildActivity(MyWithdrawlActivity.class, new Intent(RuntimeEnvironment
                .getApplication(), MyWithdrawlActivity.class).putExtra("money", "100.00")).setup().get();
        // The 支付宝 option is used here, so no bank is picked and the account field takes an email
        // address.
        a.findViewById(R.id.activity_withdraw_layout_ali).performClick();
        ((EditText) a.findViewById(R.id.activity_withdrawl_et_name)).setText("张三");
        ((EditText) a.findViewById(R.id.activity_withdrawl_et_account)).setText("zhangsan@example.com");
        ((EditText) a.findViewById(R.id.activity_withdrawl_et_money)).setText("30");
        a.findViewById(R.id.activity_withdrawl_tv_getVc).performClick();
        awaitToast("验证码发送成功");
        ((EditText) a.findViewById(R.id.activity_withdrawl_et_vc)).setText(server.lastSmsCode(u.phone));
        a.findViewById(R.id.activity_withdrawl_tv_getMoney).performClick();
        awaitToast("提现成功");
        awaitStarted(MyWithDrawSucActivity.class);
        assertEquals("70.00", u.balance.toPlainString());
        // The server stores 支付宝 as the card bank and the email as the card number.
        assertEquals("张三 支付宝 zhangsan@example.com", u.cardName + " " + u.cardBank + " " + u.cardNo);
    }
}
