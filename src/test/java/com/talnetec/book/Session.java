package com.talnetec.book;

import android.app.Activity;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.talnetec.book.activity.LoginActivity;
import com.talnetec.book.stubserver.Device;
import com.talnetec.book.stubserver.StubServer;
import com.talnetec.book.tool.web.BaseHandlerCallBack;
import com.talnetec.book.tool.web.WebInterface;
import com.talnetec.book.tool.web.WebService;
import com.talnetec.book.wxapi.alipay.AlipayMoney;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** Test helper: a user's session and purchases, made through the app's own screens and classes. */
public final class Session {
    private Session() {
    }

    /** Logs in through LoginActivity as the user would and returns once the screen has closed. */
    public static void login(String phone, String password) {
        // setup runs the activity through create, start and resume before its views are used.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        Device.idleUntil(login::isFinishing);
    }

    /** Pays for buyType through Alipay, the billing stand-in set to pay for this one call. */
    public static void pay(Activity from, int buyType) {
        // Reset in finally, so a failed wait cannot make later tests pay.
        PayTask.setPaid(true);
        try {
            new AlipayMoney(from, 1, buyType);
            String success = from.getString(R.string.COMMON_PAY_SUCCESS);
            // Success shows as the latest toast; the wait ends when that toast reads the
            // pay-success text.
            Device.idleUntil(() -> success.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        } finally {
            PayTask.setPaid(false);
        }
    }

    /** Registers a phone no other test uses (the server keeps its users for the whole run) and logs it in. */
    public static void newUser(String phone) {
        // The code must be requested first, so the server has one for smsCode to return.
        request(WebInterface.GET_CODE, "phone", phone);
        // "abc123" meets the password rules checked in AccountLoginTest.
        request(WebInterface.REGISTER, "phone", phone, "code", StubServer.get().smsCode(phone), "password", "abc123");
        login(phone, "abc123");
    }

    /** Sends one request through the app's WebService and returns its data; fails unless the status is 0. */
    public static String request(WebInterface path, Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        // Keys and values alternate. Keys must be Strings, and an odd count throws.
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        // A one-element array, so the anonymous callback can hand the result out.
        String[] data = new String[1];
        WebService.doRequest(WebService.POST, path, map, new BaseHandlerCallBack() {
            @Override
            public void success(int code, String msg, String result) {
                // A non-zero status fails the test with the server's message as the assertion
                // text.
                assertEquals(msg, 0, code);
                // String.valueOf turns null data into "null", so the wait still ends.
                data[0] = String.valueOf(result);
            }
        });
        Device.idleUntil(() -> data[0] != null);
        return data[0];
    }
}
