/*
 * Drives the bound-phone change end to end on Robolectric against the test server.
 * openFromSettings reaches BindPhoneActivity the way a user does and stores it in the bind field,
 * which the type and click helpers then act on. passStep1 clears the first verification step with
 * the code the server recorded for the current phone, so a test can go on from step 2. One test
 * follows a full change and checks the server user, the local preference and the push alias
 * broadcast. The other checks that local format checks and server refusals leave the phone
 * unchanged.
 */
package com.qs10000.jls.yz.activities;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.qs10000.jls.yz.AppTestBase;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * H5: changing the bound phone, from the settings row through both verification steps.
 */
public class BindPhoneActivityTest extends AppTestBase {

    /**
     * Set by openFromSettings. type and click look up views in it, so a test must open the screen
     * before using them.
     */
    private BindPhoneActivity bind;

    /** Opens the settings, taps the phone row and opens what it starts. */
    private BindPhoneActivity openFromSettings(State.User u) {
        StageSettingActivity st = Robolectric.buildActivity(StageSettingActivity.class).setup().get();
        // Waits for the settings row to show the masked phone, so the row is tapped only after the
        // profile has loaded.
        waitUntil(() -> ((TextView) st.findViewById(R.id.tv_setting_phone)).getText().toString().contains("****"));
        st.findViewById(R.id.rl_setting_phone).performClick();
        Intent next = awaitStarted(BindPhoneActivity.class);
        bind = Robolectric.buildActivity(BindPhoneActivity.class, next).setup().get();
        return bind;
    }

    private void type(int id, String text) {
        ((EditText) bind.findViewById(id)).setText(text);
    }

    private void click(int id) {
        // Clearing toasts first means ShadowToast's latest text answers this tap alone. idle then
        // runs the work the tap posted on the main looper.
        ShadowToast.reset();
        bind.findViewById(id).performClick();
        idle();
    }

    /** Step 1 up to step 2: the code sent to the current phone, then CHANGE_PHONE step 1. */
    private void passStep1(State.User u) {
        click(R.id.rl_bind_modify);
        click(R.id.tv_verification_step_1);
        awaitToast("验证码发送成功");
        type(R.id.et_verification_step_1, server.lastSmsCode(u.phone));
        click(R.id.bt_save_step_1);
        // Step 2 counts as reached once its phone field exists in the activity's layout.
        waitUntil(() -> bind.findViewById(R.id.et_phone_step_2) != null);
    }

    @Test
    public void theBoundPhoneIsChangedInTwoVerifiedSteps() {
        State.User u = loggedIn("2");
        String old = u.phone;
        openFromSettings(u);
        assertEquals(old, ((TextView) bind.findViewById(R.id.tv_bind_phone)).getText().toString());

        passStep1(u);
        String phone = newPhone();
        type(R.id.et_phone_step_2, phone);
        click(R.id.tv_verification_step_2);
        awaitToast("验证码发送成功");
        type(R.id.et_verification_step_2, server.lastSmsCode(phone));
        click(R.id.bt_verification_step_2);
        awaitToast("手机号修改成功");

        assertTrue(bind.isFinishing());
        assertEquals(phone, u.phone);
        assertEquals(phone, SPUtils.getPhone(bind));
        Intent alias = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Scans every broadcast sent. If several carry the alias operation, the last one is
            // kept.
            if ("alias".equals(i.getStringExtra("cn.jpush.android.OP"))) {
                alias = i;
            }
        }
        assertEquals(phone, alias.getStringExtra("cn.jpush.android.ALIAS"));
        assertTrue(SPUtils.commonSetting(bind).getBoolean("hasAlias", false));
    }

    @Test
    public void wrongInputsAndRefusalsKeepThePhone() {
        State.User u = loggedIn("2");
        String old = u.phone;
        openFromSettings(u);
        click(R.id.rl_bind_modify);
        // Step 1: a short code, then a wrong one, which the server refuses: no step 2.
        type(R.id.et_verification_step_1, "123");
        click(R.id.bt_save_step_1);
        // The three-digit code fails the local format check, so no request is made.
        assertEquals("请输入格式正确的验证码", ShadowToast.getTextOfLatestToast());
        click(R.id.tv_verification_step_1);
        awaitToast("验证码发送成功");
        // Picks a code that is sure to differ from the real one: if the server sent 000000, the
        // test types 111111; otherwise it types 000000.
        type(R.id.et_verification_step_1, "000000".equals(server.lastSmsCode(old)) ? "111111" : "000000");
        Dialog before = ShadowDialog.getLatestDialog();
        click(R.id.bt_save_step_1);
        // A new dialog that has been shown and then dismissed marks the end of the refused
        // request.
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
        assertNull(bind.findViewById(R.id.et_phone_step_2));

        type(R.id.et_verification_step_1, server.lastSmsCode(old));
        click(R.id.bt_save_step_1);
        waitUntil(() -> bind.findViewById(R.id.et_phone_step_2) != null);

        // Step 2: a malformed phone; a phone another station holds is refused with the server's message.
        type(R.id.et_phone_step_2, "1380000");
        click(R.id.tv_verification_step_2);
        // The seven-digit number fails the local format check before any code is requested.
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        // Registers another account on a fresh phone, so that number is already taken when it is
        // submitted here with any code.
        String taken = server.newUser(newPhone()).phone;
        type(R.id.et_phone_step_2, taken);
        type(R.id.et_verification_step_2, "123456");
        click(R.id.bt_verification_step_2);
        awaitToast("该手机号已被注册");
        assertFalse(bind.isFinishing());
        assertEquals(old, u.phone);
    }
}
