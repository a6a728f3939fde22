// Stand-in for the Alipay SDK's PayTask. No wallet exists here: payV2 answers "6001" (cancelled) unless a test
// has called setPaid(true); then it posts the order to the server's alipay_notify, as Alipay would, and answers "9000".
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static final String NOTIFY_URL = "https://app.bookstore.example/ebook/appservice/alipay_notify";
    private static volatile boolean paid;

    /**
     * The activity is ignored here; the real PayTask uses it to show Alipay's payment screen.
     */
    public PayTask(Activity activity) {
    }

    public static void setPaid(boolean value) {
        paid = value;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        if (!paid) return result("6001", "", "user cancelled");
        try {
            // Unlike the SDK, where Alipay's own servers call the notify URL, this device posts
            // orderInfo to it directly as the form body.
            HttpURLConnection c = (HttpURLConnection) new URL(NOTIFY_URL).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(orderInfo.getBytes("UTF-8"));
            }
            int code = c.getResponseCode();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
                byte[] buf = new byte[4096];
                for (int n; in != null && (n = in.read(buf)) != -1; ) body.write(buf, 0, n);
            }
            c.disconnect();
            return code == 200 ? result("9000", body.toString("UTF-8"), "")
                    : result("4000", body.toString("UTF-8"), "HTTP " + code);
        } catch (IOException e) {
            return result("6002", "", String.valueOf(e));
        }
    }

    private static Map<String, String> result(String status, String result, String memo) {
        Map<String, String> map = new HashMap<>();
        map.put("resultStatus", status);
        map.put("result", result);
        map.put("memo", memo);
        return map;
    }
}
