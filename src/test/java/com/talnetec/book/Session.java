package com.talnetec.book;

import android.app.Activity;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.talnetec.book.activity.LoginActivity;
import com.talnetec.book.stubserver.Device;
import com.talnetec.book.wxapi.alipay.AlipayMoney;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Test helper: a user's session and purchases, made through the app's own screens and classes. */
public final class Session {
    private Session() {
    }

    /** Logs in through LoginActivity as the user would and returns once the screen has closed. */
    public static void login(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        Device.idleUntil(login::isFinishing);
    }

    /** Pays for buyType through Alipay, the billing stand-in set to pay for this one call. */
    public static void pay(Activity from, int buyType) {
        PayTask.setPaid(true);
        try {
            new AlipayMoney(from, 1, buyType);
            String success = from.getString(R.string.COMMON_PAY_SUCCESS);
            Device.idleUntil(() -> success.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        } finally {
            PayTask.setPaid(false);
        }
    }
}
