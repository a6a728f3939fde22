// Stand-in for the QQ SDK's UserInfo: fetches the signed-in user's profile from the QQ Connect open API.
package com.tencent.connect;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (!token.isSessionValid()) {
            listener.onError(new UiError(-1, "not signed in to QQ", null));
            return;
        }
        new Thread(() -> {
            try {
                String url = Uri.parse("https://graph.qq.com/user/get_user_info").buildUpon()
                        .appendQueryParameter("access_token", token.getAccessToken())
                        .appendQueryParameter("oauth_consumer_key", token.getAppId())
                        .appendQueryParameter("openid", token.getOpenId()).build().toString();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = new URL(url).openStream()) {
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) != -1; ) body.write(buf, 0, n);
                }
                JSONObject json = new JSONObject(body.toString("UTF-8"));
                if (json.optInt("ret", 0) != 0) {
                    main.post(() -> listener.onError(new UiError(json.optInt("ret"), json.optString("msg"), null)));
                } else {
                    main.post(() -> listener.onComplete(json));
                }
            } catch (Exception e) {
                main.post(() -> listener.onError(new UiError(-2, String.valueOf(e), null)));
            }
        }).start();
    }
}
