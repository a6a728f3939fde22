/*
 * Tests the login screen and session storage, each under the Device rule. The tests fill the phone
 * and password fields through enter, wait with Device.idleUntil for the screen to finish or a
 * toast to appear, then check the stored ShareData values and the activity result. The WeChat test
 * builds the SDK's SendAuth response by hand and starts WXEntryActivity with it. The stale-session
 * test follows UserActivity into PersonalActivity, where the session ends up cleared and the
 * re-login dialog is shown.
 */
package com.talnetec.book.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.talnetec.book.R;
import com.talnetec.book.activity.LoginActivity;
import com.talnetec.book.activity.PersonalActivity;
import com.talnetec.book.activity.UserActivity;
import com.talnetec.book.stubserver.Device;
import com.talnetec.book.tool.ShareData;
import com.talnetec.book.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone, guest, WeChat and QQ login on LoginActivity; the re-login dialog on status -2. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {
    @Rule
    public final TestRule device = Device.rule();

    private static final int WX_SDK = 638058496;

    /**
     * String.valueOf turns a missing toast into "null", so the comparisons are always between
     * strings.
     */
    static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    static void enter(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
    }

    @Test
    public void phoneLoginStoresSessionAndClosesWithResultZero() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        enter(login, "13800138000", "abc123");
        Device.idleUntil(login::isFinishing);

        assertEquals(login.getString(R.string.LOGIN_SUCCESS), toast());
        assertEquals(0, shadowOf(login).getResultCode());
        assertFalse(ShareData.getStrData("token").isEmpty());
        assertEquals("Tester", ShareData.getStrData("name"));
        assertEquals("13800138000", ShareData.getStrData("loginPhone"));
        assertEquals("3", ShareData.getStrData("loginType"));
        assertEquals("0", ShareData.getStrData("associator"));
        assertEquals("0", ShareData.getStrData("videoFun"));
        assertEquals("http://book-oss.example/img/head.png", ShareData.getStrData("photo"));
    }

    @Test
    public void badFormatSendsNothingAndWrongPasswordShowsServerMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty number, ten digits, a leading 12 and twelve digits must each be rejected with
        // the phone error.
        for (String phone : new String[]{"", "1380013800", "12800138000", "138001380001"}) {
            enter(login, phone, "abc123");
            assertEquals(login.getString(R.string.ERROR_MOBILEPHONE), toast());
        }
        // An empty password, five characters, a symbol and seventeen characters must each be
        // rejected with the password error.
        for (String password : new String[]{"", "abc12", "abc!123", "abcdefgh123456789"}) {
            enter(login, "13800138000", password);
            assertEquals(login.getString(R.string.ERROR_PASSWORD), toast());
        }
        int[] turns = {0};
        // The condition becomes true on its eleventh check, which gives queued work time to run
        // before the toasts are counted.
        Device.idleUntil(() -> ++turns[0] > 10);
        // Eight toasts means four phone errors and four password errors; any reply to a request
        // would have added more.
        assertEquals(8, ShadowToast.shownToastCount());

        // A well-formed but wrong password reaches the server; its message is shown while the
        // screen stays open and no token is stored.
        enter(login, "13800138000", "abc124");
        Device.idleUntil(() -> "Wrong phone number or password".equals(toast()));
        assertFalse(login.isFinishing());
        assertEquals("", ShareData.getStrData("token"));
    }

    @Test
    public void guestLoginCreatesSession() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_passage).performClick();
        Device.idleUntil(login::isFinishing);

        assertEquals(0, shadowOf(login).getResultCode());
        assertEquals("2", ShareData.getStrData("loginType"));
        assertFalse(ShareData.getStrData("token").isEmpty());
    }

    @Test
    public void weChatLoginThroughSdkAndOAuthWhileQQAppIsMissing() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        // With neither app installed on the test device, each button only shows its not-installed
        // toast.
        login.findViewById(R.id.iv_QQ).performClick();
        assertEquals("您还未安装QQ客户端", toast());
        login.findViewById(R.id.iv_wechat).performClick();
        assertEquals("您还未安装微信客户端", toast());

        // WeChat's part: it hands the SDK's SendAuth response to the app's WXEntryActivity
        SendAuth.Resp resp = new SendAuth.Resp();
        // An ERR_OK response carrying code "tester" is written into the bundle that
        // WXEntryActivity receives.
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "tester";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The extras carry the sender package, the SDK version and a checksum that a.a computes
        // from that same version and package.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", WX_SDK)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", a.a(null, WX_SDK, "com.tencent.mm"));
        assertTrue(Device.start(intent).isFinishing());

        // The login screen is paused and resumed before the test waits for it to finish.
        controller.pause().resume();
        Device.idleUntil(login::isFinishing);
        assertEquals("Tester", ShareData.getStrData("name")); // the seeded user bound to WeChat openid wx-tester
        assertEquals(0, shadowOf(login).getResultCode());
    }

    @Test
    public void staleSessionShowsReloginDialogWhoseButtonOpensLogin() throws Exception {
        // Seeds a stale token and a name, so the test can see both cleared afterwards.
        ShareData.addStrData("token", "stale-token");
        ShareData.addStrData("name", "Old");
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        user.findViewById(R.id.ci_head).performClick();
        // Tapping the avatar starts PersonalActivity; the test then waits for its dialog and
        // checks the cleared session.
        Activity personal = Device.start(shadowOf(user).getNextStartedActivity());
        assertTrue(personal instanceof PersonalActivity);
        Device.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", ShareData.getStrData("token"));
        assertEquals("", ShareData.getStrData("name"));

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's confirm button opens LoginActivity; after a fresh login, the dialog must be
        // closed.
        dialog.findViewById(R.id.tv_sure).performClick();
        LoginActivity login = (LoginActivity) Device.start(shadowOf(personal).getNextStartedActivity());
        enter(login, "13800138000", "abc123");
        Device.idleUntil(login::isFinishing);
        assertFalse(dialog.isShowing());
    }
}
