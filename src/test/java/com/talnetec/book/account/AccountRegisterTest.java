/*
 * Drives registration and password reset end to end through Robolectric-built screens, with the
 * device rule in place. verifyScreen opens RegisterOrVerifyActivity from one of LoginActivity's
 * links. next fills that screen's phone and picture-code boxes and submits them. setPassword
 * follows the screen that opens through the SMS code, the password check and the result sent back
 * to the verify screen. Each test first sends next some inputs that are refused, lets setPassword
 * finish the flow, and then checks the outcome by logging in with the new password.
 */
package com.talnetec.book.account;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talnetec.book.R;
import com.talnetec.book.Session;
import com.talnetec.book.activity.LoginActivity;
import com.talnetec.book.activity.ReSetPasswordActivity;
import com.talnetec.book.activity.RegisterOrVerifyActivity;
import com.talnetec.book.activity.SetPasswordActivity;
import com.talnetec.book.stubserver.Device;
import com.talnetec.book.stubserver.StubServer;
import com.talnetec.book.tool.CodeUtils;
import com.talnetec.book.tool.ShareData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.talnetec.book.account.AccountLoginTest.enter;
import static com.talnetec.book.account.AccountLoginTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register and forgot password, from LoginActivity's links through RegisterOrVerifyActivity. */
@RunWith(RobolectricTestRunner.class)
public class AccountRegisterTest {
    /**
     * Installs the shared device rule around every test; the Device and StubServer calls below run
     * inside it.
     */
    @Rule
    public final TestRule device = Device.rule();

    /**
     * Sets up a fresh LoginActivity, clicks the given link (register or forgot password) and
     * starts the activity it asked for. The cast holds because both links lead to
     * RegisterOrVerifyActivity.
     */
    private static RegisterOrVerifyActivity verifyScreen(int link) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(link).performClick();
        return (RegisterOrVerifyActivity) Device.start(shadowOf(login).getNextStartedActivity());
    }

    /**
     * Fills the phone and picture-code boxes and taps next. It asserts nothing, so callers check
     * the toast or the started activity themselves.
     */
    private static void next(RegisterOrVerifyActivity screen, String phone, String pictureCode) {
        ((EditText) screen.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) screen.findViewById(R.id.et_code)).setText(pictureCode);
        screen.findViewById(R.id.tv_next).performClick();
    }

    /** Goes on from the verify screen to the password screen it opens, gets the SMS code and sets the password. */
    private static void setPassword(RegisterOrVerifyActivity from, Class<? extends Activity> type, String phone,
                                    String password, int success) {
        // Uses the current picture code from CodeUtils so this step passes the image check and
        // reaches the phone lookup.
        next(from, phone, CodeUtils.getInstance().getCode());
        // A one-element array, because the lambda below may capture only effectively final locals
        // yet must store the intent it finds.
        Intent[] intent = new Intent[1];
        // Polls until the verify screen has started its next activity; that happens only after a
        // reply, so a single read could still be null.
        Device.idleUntil(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), intent[0].getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent[0]).setup();
        Activity screen = controller.get();
        // A cancelled result must leave the verify screen open so the user can retry; only
        // RESULT_OK at the end closes it.
        shadowOf(from).receiveResult(intent[0], Activity.RESULT_CANCELED, null); // back from the password screen
        assertFalse(from.isFinishing());
        Button getCode = screen.findViewById(R.id.bt_get_code);
        getCode.performClick();
        // While counting down, the get-code button shows text such as 60S (digits, then S) and
        // must not be clickable.
        Device.idleUntil(() -> getCode.getText().toString().matches("\\d+S"));
        assertFalse(getCode.isClickable());

        // Finishing with the SMS code box still empty is refused with the SMS-code error toast.
        screen.findViewById(R.id.bt_finish).performClick();
        assertEquals(screen.getString(R.string.ERROR_SMS_CODE), toast());
        ((EditText) screen.findViewById(R.id.et_code)).setText(StubServer.get().smsCode(phone));
        ((EditText) screen.findViewById(R.id.et_password)).setText(password);
        ((EditText) screen.findViewById(R.id.et_re_password)).setText(password + "0");
        // The SMS code is now correct, but the repeat password has an extra 0, e.g. pass01 against
        // pass010, which gives the mismatch toast.
        screen.findViewById(R.id.bt_finish).performClick();
        assertEquals(screen.getString(R.string.ERROR_PASSWORD_UNEQUAL), toast());
        ((EditText) screen.findViewById(R.id.et_re_password)).setText(password);
        screen.findViewById(R.id.bt_finish).performClick();
        // With matching passwords the screen finishes after the reply, showing the caller's
        // success string and setting RESULT_OK.
        Device.idleUntil(screen::isFinishing);
        assertEquals(screen.getString(success), toast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Forwards the password screen's own result code to the verify screen, which must finish
        // on RESULT_OK; this ends the whole flow.
        shadowOf(from).receiveResult(intent[0], shadowOf(screen).getResultCode(), new Intent());
        assertTrue(from.isFinishing());
        // Destroys the controller built above so the password screen does not outlive this helper.
        controller.destroy();
    }

    @Test
    public void registerThroughBothScreensThenTheNewAccountLogsIn() throws Exception {
        RegisterOrVerifyActivity screen = verifyScreen(R.id.tv_register);
        // A wrong picture code is caught first, with the image-code toast.
        next(screen, "13755500401", "0000");
        assertEquals(screen.getString(R.string.ERROR_IMAGE_CODE), toast());
        // Ten digits, one short of eleven, fail the phone-number check even with the right picture
        // code.
        next(screen, "1375550040", CodeUtils.getInstance().getCode());
        assertEquals(screen.getString(R.string.ERROR_MOBILEPHONE), toast());
        // A valid number the stub server already knows gets the already-registered toast only
        // after a reply, so the test waits for it.
        next(screen, "13800138000", CodeUtils.getInstance().getCode());
        Device.idleUntil(() -> screen.getString(R.string.REGIST_PHONE_REGISTED).equals(toast()));

        // A new number goes on to SetPasswordActivity. The account then logs in with the password
        // just set, which stores the phone and a non-empty token.
        setPassword(screen, SetPasswordActivity.class, "13755500401", "pass01", R.string.REGIST_SUCCESS);
        Session.login("13755500401", "pass01");
        assertEquals("13755500401", ShareData.getStrData("loginPhone"));
        assertFalse(ShareData.getStrData("token").isEmpty());
    }

    @Test
    public void agreementLinksShowTheServersTexts() throws Exception {
        // Builds SetPasswordActivity directly with only the phone extra, skipping the verify flow.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetPasswordActivity.class).putExtra("phone", "13755500401");
        SetPasswordActivity screen = Robolectric.buildActivity(SetPasswordActivity.class, intent).setup().get();
        TextView agree = screen.findViewById(R.id.auto_agree);
        // The agreement text carries clickable spans; the test expects at least two, in the same
        // order as the expected texts.
        ClickableSpan[] links = ((Spanned) agree.getText()).getSpans(0, agree.length(), ClickableSpan.class);
        String[] texts = {"We keep only your phone number and nickname.", "Using the app means you accept these terms."};
        for (int i = 0; i < texts.length; i++) {
            links[i].onClick(agree);
            // Each span starts a viewer activity whose tv_show text arrives later, so the test
            // polls for it.
            TextView shown = Device.start(shadowOf(screen).getNextStartedActivity()).findViewById(R.id.tv_show);
            String text = texts[i];
            Device.idleUntil(() -> shown.getText().toString().contains(text));
        }
    }

    @Test
    public void forgotPasswordResetsOnlyARegisteredPhone() throws Exception {
        // Registers the phone first so the reset has an account to work on.
        setPassword(verifyScreen(R.id.tv_register), SetPasswordActivity.class, "13755500402", "old123", R.string.REGIST_SUCCESS);
        RegisterOrVerifyActivity screen = verifyScreen(R.id.tv_forget_password);
        // Forgot password refuses a number with no account, the reverse of registration's check.
        next(screen, "13755500499", CodeUtils.getInstance().getCode());
        Device.idleUntil(() -> screen.getString(R.string.REGIST_PHONE_UNREGISTED).equals(toast()));

        // A reset goes to ReSetPasswordActivity instead and ends with the reset-success toast.
        setPassword(screen, ReSetPasswordActivity.class, "13755500402", "new456", R.string.LOGIN_RESET_PWD_SUCCESS);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The old password must now fail, and the new one must log in, which finishes
        // LoginActivity.
        enter(login, "13755500402", "old123");
        Device.idleUntil(() -> "Wrong phone number or password".equals(toast()));
        enter(login, "13755500402", "new456");
        Device.idleUntil(login::isFinishing);
        assertEquals("13755500402", ShareData.getStrData("loginPhone"));
    }
}
