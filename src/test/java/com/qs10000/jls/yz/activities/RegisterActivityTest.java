package com.qs10000.jls.yz.activities;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.qs10000.jls.yz.AppTestBase;
import com.qs10000.jls.yz.R;
import com.qs10000.jls.yz.config.UrlConstant;
import com.qs10000.jls.yz.fragments.RegisterFragment;
import com.qs10000.jls.yz.fragments.StageNameFragment;
import com.qs10000.jls.yz.fragments.StageTypeFragment;
import com.qs10000.jls.yz.fragments.StageWorkTimeFragment;
import com.qs10000.jls.yz.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A3 SMS code and login, A4 the registration agreement, A5 the station profile, all from RegisterActivity.
 */
public class RegisterActivityTest extends AppTestBase {

    private RegisterActivity ra;

    @Before
    public void noShopType() {
        StageTypeFragment.type_shop = -1;
    }

    private RegisterActivity open() {
        return ra = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    private <T extends View> T v(int id) {
        return ra.findViewById(id);
    }

    private void type(int id, String text) {
        this.<EditText>v(id).setText(text);
    }

    /** The step the user sees. */
    private Fragment shown() {
        Fragment top = null;
        for (Fragment f : ra.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                top = f;
            }
        }
        return top;
    }

    private void awaitStep(final Class<? extends Fragment> step) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return step.isInstance(shown());
            }
        });
    }

    /** Asks for a code and logs in with the one the server sent. */
    private void login(String phone) {
        open();
        type(R.id.et_login_phone, phone);
        v(R.id.tv_login_get_code).performClick();
        awaitToast("验证码发送成功");
        type(R.id.et_login_code, server.lastSmsCode(phone));
        v(R.id.bt_login).performClick();
    }

    @Test
    public void aNewPhoneGetsACodeLogsInAndGoesOnToTheStationProfile() {
        String phone = newPhone();
        login(phone);
        TextView getCode = v(R.id.tv_login_get_code);
        assertFalse(getCode.isEnabled());
        assertTrue(getCode.getText().toString().startsWith("重新发送("));
        awaitStep(StageTypeFragment.class);

        State.User u = server.user(phone);
        assertEquals(u.token, SPUtils.getToken(ra));
        assertEquals(u.userId, SPUtils.getUserID(ra));
        assertEquals(phone, SPUtils.getPhone(ra));
        assertEquals("4", SPUtils.userSetting(ra).getString("userState", ""));
        assertTrue(SPUtils.commonSetting(ra).getBoolean("hasAlias", false));
        assertTrue(SPUtils.commonSetting(ra).getBoolean("hasTags", false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(getCode.isEnabled());
        assertEquals("重新获取", getCode.getText().toString());
    }

    @Test
    public void aRecreatedScreenKeepsItsOneLoginStep() {
        ra = Robolectric.buildActivity(RegisterActivity.class).setup().recreate().get();
        int logins = 0;
        for (Fragment f : ra.getSupportFragmentManager().getFragments()) {
            logins += f instanceof RegisterFragment ? 1 : 0;
        }
        assertEquals(1, logins);
        assertTrue(shown() instanceof RegisterFragment);
    }

    @Test
    public void anAuditedStationLogsInToHome() {
        String phone = newPhone();
        State.User u = server.newUser(phone);
        u.userState = "2";
        u.name = "幸福驿站";
        u.shopImg = "http://127.0.0.1/shop.png";
        login(phone);
        awaitStarted(HomeActivity.class);
        assertTrue(ra.isFinishing());
        assertEquals("2", SPUtils.userSetting(ra).getString("userState", ""));
        assertEquals("幸福驿站", SPUtils.userSetting(ra).getString("name", ""));
        assertEquals(u.shopImg, SPUtils.userSetting(ra).getString("shopImg", ""));
    }

    @Test
    public void wrongPhoneShortCodeAndACodeTheServerRefusesAreToldAndNoLoginIsStored() {
        open();
        type(R.id.et_login_phone, "1234567890");
        v(R.id.tv_login_get_code).performClick();
        assertEquals("请输入格式正确的手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(v(R.id.tv_login_get_code).isEnabled());
        ShadowToast.reset();
        v(R.id.bt_login).performClick();
        assertEquals("请输入格式正确的手机号", ShadowToast.getTextOfLatestToast());

        String phone = newPhone();
        type(R.id.et_login_phone, phone);
        type(R.id.et_login_code, "12345");
        v(R.id.bt_login).performClick();
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());

        v(R.id.tv_login_get_code).performClick();
        awaitToast("验证码发送成功");
        String code = server.lastSmsCode(phone);
        type(R.id.et_login_code, code.equals("000000") ? "111111" : "000000");
        v(R.id.bt_login).performClick();
        assertEquals("登录中…", this.<TextView>v(R.id.bt_login).getText().toString());
        awaitToast("验证码错误");
        assertEquals("确定", this.<TextView>v(R.id.bt_login).getText().toString());
        assertEquals("", SPUtils.getToken(ra));
        assertEquals(code, server.lastSmsCode(phone));
    }

    @Test
    public void networkErrorsAreToldForTheCodeTheLoginAndTheAgreement() {
        open();
        type(R.id.et_login_phone, newPhone());
        type(R.id.et_login_code, "123456");
        offline(new Runnable() {
            @Override
            public void run() {
                v(R.id.tv_login_get_code).performClick();
                awaitToast("验证码发送失败");
                v(R.id.bt_login).performClick();
                awaitToast("网络连接失败,请检查网络");
            }
        });
        assertEquals("确定", this.<TextView>v(R.id.bt_login).getText().toString());
        assertEquals("", SPUtils.getToken(ra));

        final WebViewActivity web = openAgreement();
        ShadowToast.reset();
        offline(new Runnable() {
            @Override
            public void run() {
                web.findViewById(R.id.tv_ensure).performClick();
                awaitToast("网络连接失败,请检查网络");
            }
        });
    }

    /** Taps the agreement link of the login step. */
    private WebViewActivity openAgreement() {
        TextView link = v(R.id.tv_login_agreement);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        return Robolectric.buildActivity(WebViewActivity.class, awaitStarted(WebViewActivity.class)).setup().get();
    }

    @Test
    public void theAgreementLinkOpensTheAgreementWhoseConfirmRecordsConsent() {
        State.User u = loggedIn("4");
        open();
        WebViewActivity web = openAgreement();
        assertEquals("用户注册协议", ((TextView) web.findViewById(R.id.tv_web_title)).getText().toString());
        assertEquals(UrlConstant.AGREEMENT + "?type=0", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.findViewById(R.id.tv_ensure).getVisibility());
        web.findViewById(R.id.tv_ensure).performClick();
        waitUntil(() -> u.consents.contains("0"));
    }

    /** Logs a new station in and leads it to the type step. */
    private State.User newStation() {
        String phone = newPhone();
        login(phone);
        awaitStep(StageTypeFragment.class);
        return server.user(phone);
    }

    private void pickType(int position) {
        RecyclerView rv = v(R.id.rv_stage_type);
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ib_item_stage_type).performClick();
        v(R.id.bt_stage_type).performClick();
        idle();
    }

    @Test
    public void aNewStationPicksTypeNameAndAllDayHoursAndIsSaved() {
        State.User u = newStation();
        pickType(1);
        assertTrue(shown() instanceof StageNameFragment);
        type(R.id.et_fragment_stage_name, "幸福驿站");
        v(R.id.tv_fragment_stage_name_next).performClick();
        idle();
        assertTrue(shown() instanceof StageWorkTimeFragment);
        v(R.id.fragment_stage_wt_switch).performClick();
        assertEquals("全天24小时", this.<TextView>v(R.id.fragment_stage_tv_timeset).getText().toString());
        v(R.id.tv_fragment_stage_wt_next).performClick();
        awaitToast("提交信息成功");
        awaitStarted(HomeActivity.class);
        assertTrue(ra.isFinishing());
        assertEquals("2", u.userState);
        assertEquals("2", u.type);
        assertEquals("幸福驿站", u.name);
        assertEquals("0", u.workingType);
        assertEquals("2", SPUtils.userSetting(ra).getString("userState", ""));
        assertEquals("幸福驿站", SPUtils.userSetting(ra).getString("name", ""));
    }

    @Test
    public void anHourRangeIsPickedAndSavedAndNoneChosenIsRefused() {
        State.User u = newStation();
        pickType(0);
        type(R.id.et_fragment_stage_name, "社区驿站");
        v(R.id.tv_fragment_stage_name_next).performClick();
        idle();
        TextView set = v(R.id.fragment_stage_tv_timeset);
        v(R.id.fragment_stage_wt_switch).performClick();
        v(R.id.fragment_stage_wt_switch).performClick();
        assertEquals("设置", set.getText().toString());
        v(R.id.tv_fragment_stage_wt_next).performClick();
        assertEquals("请选择营业时间段", ShadowToast.getTextOfLatestToast());

        set.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        int[] ids = {R.id.np_timepick_option1, R.id.np_timepick_option2, R.id.np_timepick_option3, R.id.np_timepick_option4};
        int[] values = {9, 1, 18, 0};
        for (int i = 0; i < 4; i++) {
            ((NumberPicker) picker.findViewById(ids[i])).setValue(values[i]);
        }
        picker.findViewById(R.id.tv_finish).performClick();
        assertFalse(picker.isShowing());
        assertEquals("09:30-18:00", set.getText().toString());
        v(R.id.tv_fragment_stage_wt_next).performClick();
        awaitToast("提交信息成功");
        assertEquals("0", u.type);
        assertEquals("1", u.workingType);
        assertEquals("09:30", u.businessTime);
        assertEquals("18:00", u.samplingTime);
    }

    @Test
    public void theTypeStepNeedsATypeAndKeepsBackAndTheNameIsNeededWithoutEmojiUpTo15() {
        newStation();
        v(R.id.bt_stage_type).performClick();
        assertEquals("请选择门店类型", ShadowToast.getTextOfLatestToast());
        ra.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ra.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(shown() instanceof StageTypeFragment);

        pickType(4);
        v(R.id.tv_fragment_stage_name_next).performClick();
        assertEquals("您还没有输入驿站名称", ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof StageNameFragment);
        type(R.id.et_fragment_stage_name, "快乐\uD83D\uDE00驿站一二三四五六七八九十百千");
        assertEquals("快乐驿站一二三四五六七八九十百", this.<EditText>v(R.id.et_fragment_stage_name).getText().toString());
    }

    @Test
    public void aRefusedOrFailedProfileIsToldAndTheStationStaysOnTheStep() {
        final State.User u = newStation();
        pickType(2);
        type(R.id.et_fragment_stage_name, "服装驿站");
        v(R.id.tv_fragment_stage_name_next).performClick();
        idle();
        v(R.id.fragment_stage_wt_switch).performClick();
        u.token = "on another phone";
        v(R.id.tv_fragment_stage_wt_next).performClick();
        awaitToast("登录已过期,请重新登录");
        assertEquals("4", u.userState);
        offline(new Runnable() {
            @Override
            public void run() {
                v(R.id.tv_fragment_stage_wt_next).performClick();
                awaitToast("网络连接失败,请检查网络");
            }
        });
        assertTrue(shown() instanceof StageWorkTimeFragment);
        assertFalse(ra.isFinishing());
        assertEquals("4", SPUtils.userSetting(ra).getString("userState", ""));
    }
}
