/*
 * Robolectric tests for the profile menu and the screens it leads to, run under the Device rule
 * with the stub server answering requests. Each test builds its activities directly, takes the
 * intent a click started from the activity shadow, opens the target with Device.start, and passes
 * the target's result code back with receiveResult, so every screen chain is stepped by hand.
 * Session and ShareData set up and check login state, and small helpers turn each screen action
 * into a row click, a field write or a text read. Server replies land asynchronously, so the
 * checks poll with Device.idleUntil or read the latest toast.
 */
package com.talnetec.book.profile;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.canyinghao.canrefresh.CanRefreshLayout;
import com.talnetec.book.R;
import com.talnetec.book.Session;
import com.talnetec.book.activity.*;
import com.talnetec.book.bean.MessageBean;
import com.talnetec.book.stubserver.Device;
import com.talnetec.book.stubserver.StubServer;
import com.talnetec.book.tool.CodeUtils;
import com.talnetec.book.tool.ShareData;
import com.talnetec.book.tool.web.BaseHandlerCallBack;
import com.talnetec.book.tool.web.WebInterface;
import com.talnetec.book.tool.web.WebService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile menu, personal data and its edits, language, messages, about and help. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @Rule
    public final TestRule device = Device.rule();

    /**
     * Loaded once from the test resources. read() turns any I/O failure into an AssertionError,
     * which would fail class initialisation.
     */
    private static final byte[] PNG = read(ProfileTest.class.getResourceAsStream("/stubserver/files/img/b1.png"));

    @Test
    public void menuFollowsLoginAndRightsClearsCacheAndLogsOut() throws Exception {
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        // The logged-out menu has five rows, and row 3 shows the cache size.
        assertEquals(5, rows(user).getCount());
        assertEquals("登录/注册", text(user, R.id.tv_name));
        File junk = new File(user.getCacheDir(), "junk");
        // 3072 zero bytes is exactly 3 KB, so the cache row must read "3.00KB". Clicking that row
        // deletes the file and the label drops to "0K".
        Files.write(junk.toPath(), new byte[3072]);
        assertEquals("3.00KB", cache(user, 3));
        rows(user).performItemClick(null, 3, 3);
        assertFalse(junk.exists());
        assertEquals("0K", cache(user, 3));

        user.findViewById(R.id.ci_head).performClick();
        Intent toLogin = shadowOf(user).getNextStartedActivity();
        // The login screen's guest option finishes it. Its result is handed back by hand so
        // UserActivity refreshes into the six-row signed-in menu.
        LoginActivity login = (LoginActivity) Device.start(toLogin);
        login.findViewById(R.id.tv_passage).performClick();
        Device.idleUntil(login::isFinishing);
        shadowOf(user).receiveResult(toLogin, shadowOf(login).getResultCode(), null);
        assertEquals(6, rows(user).getCount());
        assertEquals(ShareData.getStrData("name"), text(user, R.id.tv_name));
        user.findViewById(R.id.ci_head).performClick();
        // Once signed in, the head opens personal data instead of login.
        assertEquals(PersonalActivity.class.getName(), shadowOf(user).getNextStartedActivity().getComponent().getClassName());

        // Buying VIP adds a seventh row, which moves the cache row from index 3 to 5.
        Session.pay(user, WebInterface.BUY_VIP);
        Device.idleUntil(() -> rows(user).getCount() == 7);
        assertEquals("0K", cache(user, 5));
        // These are the expected screens for rows 0 to 6 of the VIP menu. The cache row starts
        // nothing, so getNextStartedActivity returns null there, matching the null entry.
        Class<?>[] screens = {VipActivity.class, InviteShareActivity.class, MyCollectionActivity.class,
                ChangeLanguageActivity.class, HelpCenterActivity.class, null, AboutUsActivity.class};
        for (int i = 0; i < screens.length; i++) {
            Intent next = open(user, i);
            assertEquals(screens[i] == null ? null : screens[i].getName(), next == null ? null : next.getComponent().getClassName());
        }

        user.findViewById(R.id.bt_exit).performClick();
        Device.idleUntil(() -> rows(user).getCount() == 5);
        // The concatenation equals "" only when both stored values are empty strings, because a
        // null would print as "null".
        assertEquals("", ShareData.getStrData("token") + ShareData.getStrData("associator"));
        assertEquals(View.GONE, user.findViewById(R.id.bt_exit).getVisibility());
    }

    @Test
    public void headPhotoUploadsAndNicknameChangeShowOnPersonalData() throws Exception {
        // Signing in as a guest first makes the head open personal data instead of login.
        guest();
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        user.findViewById(R.id.ci_head).performClick();
        Intent toPersonal = shadowOf(user).getNextStartedActivity();
        PersonalActivity personal = (PersonalActivity) Device.start(toPersonal);

        personal.findViewById(R.id.rl_head).performClick();
        Intent pick = shadowOf(personal).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri image = Uri.parse("content://media/external/images/media/7");
        // The content resolver shadow returns the PNG bytes for this URI, and the URI is handed
        // back as the picker's result.
        shadowOf(personal.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(PNG));
        shadowOf(personal).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        // The upload counts as done once the stored photo URL points under the photo path.
        // Downloading that URL must return the same bytes.
        Device.idleUntil(() -> ShareData.getStrData("photo").startsWith("http://book-oss.example/photo/"));
        assertArrayEquals(PNG, read(new URL(ShareData.getStrData("photo")).openStream()));

        personal.findViewById(R.id.rl_name).performClick();
        Intent toName = shadowOf(personal).getNextStartedActivity();
        ModifyUserNameActivity name = (ModifyUserNameActivity) Device.start(toName);
        // A name made only of spaces is refused with a toast.
        save(name, R.id.txt_save, R.id.tx_name, "  ");
        assertEquals("请输入名字", ShadowToast.getTextOfLatestToast());
        save(name, R.id.txt_save, R.id.tx_name, "Prof Reader");
        Device.idleUntil(name::isFinishing);
        shadowOf(personal).receiveResult(toName, shadowOf(name).getResultCode(), null);
        Device.idleUntil(() -> "Prof Reader".equals(text(personal, R.id.tv_name)));

        personal.findViewById(R.id.iv_app_return).performClick();
        // Returning finishes personal data. Passing its result back makes the menu show the new
        // name.
        assertTrue(personal.isFinishing());
        shadowOf(user).receiveResult(toPersonal, shadowOf(personal).getResultCode(), null);
        assertEquals("Prof Reader", text(user, R.id.tv_name));
    }

    @Test
    public void boundPhoneWithNewPasswordLogsInAndBadInputsAreRefused() throws Exception {
        String phone = "13700137301";
        guest();
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        personal.findViewById(R.id.rl_phone).performClick();
        Intent toBind = shadowOf(personal).getNextStartedActivity();
        BindPhoneActivity bind = (BindPhoneActivity) Device.start(toBind);
        ((EditText) bind.findViewById(R.id.et_code)).setText(CodeUtils.getInstance().getCode());
        // Even with the correct image code filled in, a 10-digit phone number is refused with
        // ERROR_MOBILEPHONE.
        save(bind, R.id.tv_next, R.id.et_phone, "1370013730");
        assertEquals(bind.getString(R.string.ERROR_MOBILEPHONE), ShadowToast.getTextOfLatestToast());
        ((EditText) bind.findViewById(R.id.et_code)).setText("0000");
        // A valid phone with a wrong image code gives ERROR_IMAGE_CODE. The next save writes the
        // right code and opens the SMS step.
        save(bind, R.id.tv_next, R.id.et_phone, phone);
        assertEquals(bind.getString(R.string.ERROR_IMAGE_CODE), ShadowToast.getTextOfLatestToast());
        save(bind, R.id.tv_next, R.id.et_code, CodeUtils.getInstance().getCode());
        Intent toNext = shadowOf(bind).getNextStartedActivity();
        BindPhoneNextActivity next = (BindPhoneNextActivity) Device.start(toNext);
        shadowOf(bind).receiveResult(toNext, Activity.RESULT_CANCELED, null); // back from the code screen
        assertFalse(bind.isFinishing());
        next.findViewById(R.id.bt_get_code).performClick();
        // The stub server keeps the SMS code it sent for this phone, and the test reads it back
        // from there.
        Device.idleUntil(() -> StubServer.get().smsCode(phone) != null);
        // A wrong code is refused with the REGIST_PHONE_REGISTED string as a toast, and the screen
        // stays open.
        save(next, R.id.tv_done, R.id.et_code, "000000");
        Device.idleUntil(() -> next.getString(R.string.REGIST_PHONE_REGISTED).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(next.isFinishing());
        save(next, R.id.tv_done, R.id.et_code, StubServer.get().smsCode(phone));
        Device.idleUntil(next::isFinishing);
        // The results bubble up in order: the code screen finishing closes the bind screen, whose
        // result makes personal data show the phone.
        shadowOf(bind).receiveResult(toNext, shadowOf(next).getResultCode(), null);
        assertTrue(bind.isFinishing());
        shadowOf(personal).receiveResult(toBind, shadowOf(bind).getResultCode(), null);
        Device.idleUntil(() -> phone.equals(text(personal, R.id.tv_phone)));

        personal.findViewById(R.id.rl_password).performClick();
        ModifyPasswordActivity password = (ModifyPasswordActivity) Device.start(shadowOf(personal).getNextStartedActivity());
        // A short password is refused with ERROR_PASSWORD, and two differing entries are refused
        // with ERROR_PASSWORD_UNEQUAL.
        assertEquals(password.getString(R.string.ERROR_PASSWORD), newPassword(password, "abc", "abc"));
        assertEquals(password.getString(R.string.ERROR_PASSWORD_UNEQUAL), newPassword(password, "prof123", "prof124"));
        newPassword(password, "prof123", "prof123");
        Device.idleUntil(password::isFinishing);
        assertEquals(0, shadowOf(password).getResultCode());
        ModifyPasswordActivity second = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        // A fresh screen starts with an empty old password, and saving with it is refused with
        // "原密码错误".
        assertEquals("", text(second, R.id.old_pass));
        assertEquals("原密码错误", newPassword(second, "prof456", "prof456"));
        ((EditText) second.findViewById(R.id.old_pass)).setText("prof123");
        newPassword(second, "prof456", "prof456");
        Device.idleUntil(second::isFinishing);

        // Logging in with the second new password shows the change took effect. A wrong old
        // password after that still keeps the screen open.
        Session.login(phone, "prof456");
        password = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
        ((EditText) password.findViewById(R.id.old_pass)).setText("wrong12");
        assertEquals("原密码错误", newPassword(password, "prof789", "prof789"));
        assertFalse(password.isFinishing());
    }

    @Test
    public void unbindRemovesTheAlipayAccountOnceThenShowsTheServerRefusal() throws Exception {
        Session.login("13800138000", "abc123");
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        // The first pass removes the bound account and closes the screen. The second pass shows
        // the server's refusal and the screen stays open.
        for (int i = 0; i < 2; i++) {
            personal.findViewById(R.id.rl_alipay).performClick();
            UnBindActivity unbind = (UnBindActivity) Device.start(shadowOf(personal).getNextStartedActivity());
            unbind.findViewById(R.id.tv_unbind).performClick();
            String expected = i == 0 ? unbind.getString(R.string.MINE_UNBIND_SUCCESS) : "Account not bound";
            Device.idleUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(i == 0, unbind.isFinishing());
        }
    }

    @Test
    public void uploadFilesStoresThePhotoOnTheSameUploadPath() throws Exception {
        guest();
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
        Files.write(file.toPath(), PNG);
        Map<String, String> form = new HashMap<>();
        form.put("token", ShareData.getStrData("token"));
        String[] photo = new String[1];
        // The callback joins the code with the returned photo path. "0photo/..." therefore means
        // code 0 and a path under photo/, and substring(1) drops that leading digit to build the
        // download URL.
        WebService.uploadFiles(WebInterface.UPLOAD_PHOTO, "file", Collections.singletonList(file.getPath()), form,
                new BaseHandlerCallBack() {
                    @Override
                    public void success(int code, String msg, String data) {
                        photo[0] = code + JSON.parseObject(data).getString("photo");
                    }
                });
        Device.idleUntil(() -> photo[0] != null);
        assertTrue(photo[0], photo[0].startsWith("0photo/"));
        assertArrayEquals(PNG, read(new URL("http://book-oss.example/" + photo[0].substring(1)).openStream()));

        File gone = new File(file.getPath() + ".gone"); // both upload calls tell their caller of a missing file
        String[] failed = new String[2];
        WebService.uploadFiles(WebInterface.UPLOAD_PHOTO, "file", Collections.singletonList(gone.getPath()), form,
                new BaseHandlerCallBack() {
                    @Override
                    public void success(int code, String msg, String data) {
                    }

                    @Override
                    public void error(String msg) {
                        failed[0] = msg;
                    }
                });
        // This call takes the File and a file name rather than a list of paths. It must report the
        // missing file through error() just as uploadFiles does.
        WebService.uploadForm(WebInterface.UPLOAD_PHOTO, form, "file", gone, "pic.png", new BaseHandlerCallBack() {
            @Override
            public void success(int code, String msg, String data) {
            }

            @Override
            public void error(String msg) {
                failed[1] = msg;
            }
        });
        // The success handlers are empty, so only calls to error() can fill both slots and end the
        // wait.
        Device.idleUntil(() -> failed[0] != null && failed[1] != null);
    }

    @Test
    public void pickedLanguageSwitchesTheStringsAndMovesTheTick() throws Exception {
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        ChangeLanguageActivity change = (ChangeLanguageActivity) Device.start(open(user, 1));
        // Row 2 stores "en", row 1 brings back the Chinese strings, and row 0 stores "zang" with
        // the app locale set to "bo".
        pick(change, 2);
        assertEquals("en", ShareData.getStrData("language"));
        assertEquals("Language", text(change, R.id.tv_app_title));
        assertEquals("VIP membership", RuntimeEnvironment.getApplication().getString(R.string.MINE_CELL_VIP));
        assertEquals(2, tick(change));
        pick(change, 1);
        assertEquals("切换语言", text(change, R.id.tv_app_title));
        assertEquals("VIP会员", RuntimeEnvironment.getApplication().getString(R.string.MINE_CELL_VIP));
        assertEquals(1, tick(change));
        pick(change, 0);
        assertEquals("zang", ShareData.getStrData("language"));
        assertEquals("bo", RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0).getLanguage());
        // A newly built screen must place the tick on the stored language.
        assertEquals(0, tick(Robolectric.buildActivity(ChangeLanguageActivity.class).setup().get()));
    }

    @Test
    public void messagesPageRefreshAndOpenAsHtml() throws Exception {
        Session.login("13900139000", "abc123");
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        user.findViewById(R.id.iv_message).performClick();
        MessageListActivity messages = (MessageListActivity) Device.start(shadowOf(user).getNextStartedActivity());
        ListView list = messages.findViewById(R.id.can_content_view);
        CanRefreshLayout refresh = messages.findViewById(R.id.warnRiskRefresh);
        // The first page holds 10 notices. Loading more appends 5, with the 11th titled "通知 11",
        // and refreshing drops back to the first 10.
        Device.idleUntil(() -> list.getAdapter().getCount() == 10);
        refresh.autoLoadMore();
        Device.idleUntil(() -> !refresh.isLoadingMore());
        assertEquals(15, list.getAdapter().getCount());
        assertEquals("通知 11", ((MessageBean) list.getAdapter().getItem(10)).getTitle());
        refresh.autoRefresh();
        Device.idleUntil(() -> !refresh.isRefreshing());
        assertEquals(10, list.getAdapter().getCount());

        // Row 1 is the second notice, and its HTML body is loaded into the WebView as data.
        list.performItemClick(null, 1, 1);
        MessageDeatilActivity detail = (MessageDeatilActivity) Device.start(shadowOf(messages).getNextStartedActivity());
        assertEquals("<p>这是第 2 条通知。Notice number 2.</p>",
                shadowOf((WebView) detail.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void aboutShowsInstalledVersionAndHelpItsText() throws Exception {
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        // In the five-row logged-out menu, row 4 opens about and row 2 opens help.
        AboutUsActivity about = (AboutUsActivity) Device.start(open(user, 4));
        assertEquals("关于我们", text(about, R.id.tv_app_title));
        assertEquals("当前版本： V1.0.0", text(about, R.id.tv_about_version));
        HelpCenterActivity help = (HelpCenterActivity) Device.start(open(user, 2));
        assertEquals("帮助中心", text(help, R.id.tv_app_title));
        assertEquals(help.getString(R.string.PAGE_HELP_TEXT), text(help, R.id.tv_help));
    }

    private static ListView rows(UserActivity user) {
        return user.findViewById(R.id.lv_user);
    }

    /**
     * Returns the intent the row click started, or null when it started none.
     */
    private static Intent open(UserActivity user, int row) {
        rows(user).performItemClick(null, row, row);
        return shadowOf(user).getNextStartedActivity();
    }

    /**
     * Builds a new row view through the adapter, so the label reflects the adapter's current data
     * and not a row already on screen.
     */
    private static String cache(UserActivity user, int row) {
        return ((TextView) rows(user).getAdapter().getView(row, null, rows(user)).findViewById(R.id.iv_cache)).getText().toString();
    }

    private static void pick(ChangeLanguageActivity change, int row) {
        ((ListView) change.findViewById(R.id.lv_language)).performItemClick(null, row, row);
    }

    /**
     * Returns the first of rows 0 to 2 whose check mark is visible, or -1 if none is. Rows are
     * built new through the adapter.
     */
    private static int tick(ChangeLanguageActivity change) {
        ListView rows = change.findViewById(R.id.lv_language);
        for (int i = 0; i < 3; i++) {
            if (rows.getAdapter().getView(i, null, rows).findViewById(R.id.iv_choose).getVisibility() == View.VISIBLE) return i;
        }
        return -1;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Taps the guest option and waits for login to finish, leaving a signed-in session in
     * ShareData.
     */
    private static void guest() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_passage).performClick();
        Device.idleUntil(login::isFinishing);
    }

    /**
     * Writes the field, then clicks the button, so validation always sees the new value.
     */
    private static void save(Activity activity, int button, int field, String value) {
        ((EditText) activity.findViewById(field)).setText(value);
        activity.findViewById(button).performClick();
    }

    /**
     * Fills both new-password fields, saves, and returns whatever toast is latest after the tap.
     */
    private static String newPassword(ModifyPasswordActivity activity, String password, String again) {
        ((EditText) activity.findViewById(R.id.new_pass)).setText(password);
        save(activity, R.id.txt_save, R.id.agin_pass, again);
        return ShadowToast.getTextOfLatestToast();
    }

    private static byte[] read(InputStream in) {
        // try-with-resources closes the stream, and any failure is rethrown as AssertionError so
        // callers need no checked exceptions.
        try (InputStream i = in) {
            return i.readAllBytes();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
