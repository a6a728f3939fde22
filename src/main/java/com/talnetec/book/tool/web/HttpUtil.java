package com.talnetec.book.tool.web;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP(S) helper; call it off the main thread.
 */
public class HttpUtil {

    /**
     * Returns the body of a GET to url, or null on any failure or a non-200 reply.
     */
    public static String httpsGet(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Both limits are 8 s. The read limit applies to each read, so a slow body can take
            // longer overall.
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            // Only exactly 200 counts; a 204 or any redirect that is not followed yields null.
            if (conn.getResponseCode() != 200) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[2048];
            int count;
            while ((count = in.read(buf)) != -1) {
                out.write(buf, 0, count);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the reply declares.
            return out.toString("utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early null return.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
