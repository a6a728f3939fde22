/*
 * Sends form-encoded GET/POST requests and multipart file uploads on a three-thread pool, and
 * reports results through CallBack. doRequest queues work on the pool, where executeRequestSync
 * checks connectivity, adds requestFrom and any stored token, encodes the map and passes it to
 * sendRequest. The two upload methods build their own multipart bodies on the pool. Every path
 * builds its URL with getWebServiceUrl and parses a 200 response with fastjson into BaseData, then
 * calls success(status, msg, data) followed by success(raw). The shared static Handler carries UI
 * work: the offline toast, the login-error hook and BaseHandlerCallBack results.
 */
package com.talnetec.book.tool.web;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.talnetec.book.R;
import com.talnetec.book.bean.BaseData;
import com.talnetec.book.tool.NetManager;
import com.talnetec.book.tool.ShareData;
import com.talnetec.book.tool.T;
import com.talnetec.book.tool.UtilTool;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WebService {

    /**
     * The no-argument Handler binds to the Looper of the thread that first loads this class, so
     * every handler.post here runs on that thread.
     */
    private static Handler handler = new Handler();

    /**
     * Method codes read by the switches in executeRequestSync and sendRequest; any other value
     * sends nothing and never reaches the callback.
     */
    public static final int POST = 1;

    public static final int GET = 0;

    /**
     * Used both for URL-encoding form values and for turning multipart headers into bytes.
     */
    private static final String CHARSET = "utf-8";

    /**
     * At most three requests run at once; further submissions wait in the pool's queue.
     */
    private static ExecutorService webServicePool = Executors.newFixedThreadPool(3);

    /**
     * Fills placeholders PARAM0, PARAM1, … in the interface path with the given strings in order,
     * e.g. path "book/PARAM0/PARAM1" with "12", "3" gives "book/12/3".
     */
    private static String getWebServiceUrl(WebInterface webInterface, String... param) {
        String url = webInterface.getUrl();
        for (int i = 0; i < param.length; i++) {
            // A null argument makes the whole URL null, which then fails URL construction in the
            // caller and is reported through the callback's error path.
            if (param[i] == null) {
                return null;
            }
            url = url.replace("PARAM" + i, param[i]);
        }
        // The relative path is appended to the fixed service base address.
        return "https://app.bookstore.example/ebook/appservice/" + url;
    }

    /**
     * Returns immediately; the request and every callback happen after the pool picks up the task.
     */
    public static void doRequest(final int method, final WebInterface webInterface, final Map<String, Object> param,
                                 final CallBack callBack, final String... paramStrings) {
        webServicePool.execute(new Runnable() {
            @Override
            public void run() {
                executeRequestSync(method, webInterface, param, callBack, paramStrings);
            }
        });
    }

    private static void executeRequestSync(int method, WebInterface webInterface, Map<String, Object> param,
                                           final CallBack callBack, String... paramStrings) {
        // Offline: the toast and error callback are posted to the handler thread, and no request
        // is attempted.
        if (!NetManager.isOpenNet()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    T.showShort(T.getStringById(R.string.COMMON_NETWORK_ERROR));
                    callBack.error("No Internet");
                }
            });
            return;
        }
        String url = getWebServiceUrl(webInterface, paramStrings);
        String str = "";
        // A fresh map is used only when none is given; a caller's map is modified in place, so a
        // reused map keeps requestFrom and token.
        if (param == null) {
            param = new HashMap<>(15);
        }
        param.put("requestFrom", "android");
        String token = ShareData.getStrData("token");
        if (!TextUtils.isEmpty(token)) {
            param.put("token", token);
        }

        for (String key : param.keySet()) {
            try {
                // Only values are URL-encoded, keys go in as given; e.g. value "a b" becomes
                // "a+b".
                str += key + "=" + URLEncoder.encode(param.get(key).toString(), CHARSET) + "&";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // requestFrom is always present, so str is never empty here; "requestFrom=android&"
        // becomes "requestFrom=android" by dropping the trailing ampersand.
        str = str.substring(0, str.length() - 1);

        switch (method) {
            case GET:
                // GET carries the encoded pairs in the query string; POST sends the same string as
                // the request body.
                sendRequest(method, url + "?" + str, null, callBack);
                break;
            case POST:
                sendRequest(method, url, str, callBack);
                break;
            default:
                break;
        }
    }


    /**
     * Runs on a pool thread, blocks until the response is read, then dispatches to the callback;
     * it does not return the result itself.
     */
    private static void sendRequest(int method, final String url, String data, final CallBack callBack) {
        HttpURLConnection conn = null;
        InputStream in = null;
        PrintWriter out = null;
        ByteArrayOutputStream byteArrayOut = null;
        try {
            URL httpurl = new URL(url);
            conn = (HttpURLConnection) httpurl.openConnection();
            // Both reading and connecting give up after 8000 ms, which surfaces as an IOException
            // below.
            conn.setReadTimeout(8000);
            conn.setConnectTimeout(8000);
            switch (method) {
                case GET:
                    conn.setDoInput(true);
                    conn.setRequestMethod("GET");
                    break;
                case POST:
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("accept", "*/*");
                    conn.setRequestProperty("connection", "Keep-Alive");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    conn.setRequestProperty("charset", "utf-8");
                    conn.setUseCaches(false);
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    // With empty data no output stream is opened and the POST goes without a body.
                    if (!TextUtils.isEmpty(data)) {
                        out = new PrintWriter(conn.getOutputStream());
                        out.print(data);
                        out.flush();
                    }
                    break;
                default:
                    break;
            }
            // The first getResponseCode call sends the request and waits for the reply; the second
            // call returns the stored code.
            T.log("code" + conn.getResponseCode());
            if (conn.getResponseCode() == 200) {
                in = conn.getInputStream();
                byteArrayOut = new ByteArrayOutputStream();
                byte[] buf = new byte[2048];
                int count = 0;
                while ((count = in.read(buf)) != -1) {
                    byteArrayOut.write(buf, 0, count);
                }

                // The no-argument toString decodes the bytes with the platform default charset,
                // not CHARSET.
                final String str = byteArrayOut.toString();

                BaseData baseData = JSONObject.parseObject(str, BaseData.class);
                final String jsonString = baseData.getData();
                final int status = baseData.getStatus();
                final String msg = baseData.getMsg();

                // Status -2 posts the login-error hook, yet processing continues, so the callback
                // still receives this response.
                if (status == -2) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            UtilTool.loginError();
                        }
                    });

                }

                // Only BaseHandlerCallBack results are moved to the handler thread; any other
                // callback runs on the pool thread, as do all error calls in this method.
                if (callBack instanceof BaseHandlerCallBack) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.success(status, msg, jsonString);
                            callBack.success(str);
                        }
                    });
                } else {
                    callBack.success(status, msg, jsonString);
                    callBack.success(str);
                }

            } else {
                // Any non-200 code reports the HTTP reason phrase without reading a body.
                callBack.error(conn.getResponseMessage());
            }

        } catch (IOException | JSONException e) {

            // A bad URL, timeout, I/O failure or unparsable JSON all reach the caller as the same
            // "No Internet" message.
            callBack.error("No Internet");
            e.printStackTrace();

        } finally {
            // A failure closing one stream skips closing the remaining ones.
            try {
                if (byteArrayOut != null)
                    byteArrayOut.close();
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Sends each listed file and then each text field as one multipart POST; callbacks run on the
     * pool thread.
     */
    public static void uploadFiles(final WebInterface webInterface, final String fileFormName,
                                   final List<String> uploadFiles, final Map<String, String> param,
                                   final CallBack callBack, String... values) {


        // The URL is built on the caller's thread before queuing, so values are read at call time.
        final String url = getWebServiceUrl(webInterface, values);
        webServicePool.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                DataOutputStream dos = null;
                BufferedReader reader = null;
                String lineEnd = "\r\n";// 换行
                String twoHyphens = "--";// 前缀
                String boundary = "*****";// 分隔线,用于分割不同的表单内容
                try {
                    URL uri = new URL(url);
                    conn = (HttpURLConnection) uri.openConnection();
                    conn.setDoInput(true);// 允许输入流
                    conn.setDoOutput(true);// 允许输出流
                    conn.setUseCaches(false);// 不允许使用缓存
                    conn.setRequestMethod("POST");// 请求方式
                    conn.setRequestProperty("accept", "*/*");
                    conn.setRequestProperty("Connection", "Keep-Alive");
                    conn.setRequestProperty("Charset", CHARSET);// 设置编码
                    conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

                    dos = new DataOutputStream(conn.getOutputStream());
                    // 建立文件上传流
                    for (String filePath : uploadFiles) {
                        // The part's filename is the text after the last slash, e.g.
                        // "/sdcard/a/b.jpg" gives "b.jpg"; a path without a slash is used whole.
                        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                        StringBuilder fileParam = new StringBuilder();
                        fileParam.append(twoHyphens + boundary + lineEnd);
                        fileParam.append("Content-Disposition: form-data; name=\"" + fileFormName + "\";filename=\""
                                + fileName + "\"" + lineEnd);
                        // Every file part is labelled image/jpg whatever its real content.
                        fileParam.append("Content-Type: image/jpg" + lineEnd);
                        fileParam.append(lineEnd);
                        dos.write(fileParam.toString().getBytes(CHARSET));
                        FileInputStream in = new FileInputStream(filePath);
                        byte[] buffer = new byte[1024];
                        int count = 0; // 每次写出1024字节
                        while ((count = in.read(buffer)) != -1) {

                            dos.write(buffer, 0, count);
                        }
                        // The CRLF ends the file content so the next boundary line starts on its
                        // own line.
                        dos.writeBytes(lineEnd);
                        in.close();
                    }

                    // 发送表单字段数据

                    if (param != null && !param.isEmpty()) {
                        // Text fields are gathered into one builder and written in a single call
                        // after all file parts.
                        StringBuilder stringParam = new StringBuilder();
                        for (String key : param.keySet()) {
                            stringParam.append(twoHyphens);
                            stringParam.append(boundary);
                            stringParam.append(lineEnd);
                            stringParam.append("Content-Disposition:form-data;name=\"");
                            stringParam.append(key);
                            stringParam.append("\"" + lineEnd + lineEnd);
                            stringParam.append(param.get(key));
                            stringParam.append(lineEnd);
                        }
                        dos.write(stringParam.toString().getBytes(CHARSET));
                    }

                    // The closing delimiter "--*****--" ends the body; without it the server
                    // cannot tell the last part is complete.
                    dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
                    dos.flush();
                    // This first getResponseCode call sends the buffered body and waits for the
                    // reply; later calls reuse the code.
                    Log.v("----", conn.getResponseCode() + "");
                    conn.getResponseCode();

                    T.log("code");
                    if (conn.getResponseCode() == 200) {
                        reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), CHARSET));

                        StringBuilder sb = new StringBuilder();

                        String line = null;

                        while ((line = reader.readLine()) != null) {

                            sb.append(line);

                        }

                        String str = sb.toString();

                        System.out.println(str);

                        // Lines are joined without their line breaks before parsing, which JSON
                        // does not need.
                        BaseData baseData = JSONObject.parseObject(str, BaseData.class);
                        String data = baseData.getData();
                        // Unlike sendRequest, status -2 gets no special handling here, and success
                        // is never posted to the handler.
                        callBack.success(baseData.getStatus(), baseData.getMsg(), data);
                        callBack.success(str);

                    } else {

                        callBack.error(conn.getResponseMessage());

                    }
                } catch (Exception e) {
                    // Any exception, including a null URL or a missing file, ends the upload and
                    // is reported as its toString text.
                    T.log("if" + e);
                    callBack.error(e.toString());
                } finally {

                    try {

                        if (reader != null) {
                            reader.close();
                        }
                        if (dos != null) {
                            dos.close();
                        }
                    } catch (IOException e) {

                        e.printStackTrace();

                    }

                }
            }
        });
    }

    /**
     * Posts text fields and a single file named newFileName in one multipart body with an explicit
     * Content-Length.
     */
    public static void uploadForm(final WebInterface webInterface, final Map<String, String> param, final String fileFormName, final File uploadFile,
                                  final String newFileName, final CallBack callBack) {
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String boundary = "*****";
        // Passing "" replaces any PARAM0 placeholder with nothing.
        final String url = getWebServiceUrl(webInterface, "");
        webServicePool.execute(new Runnable() {
            @Override
            public void run() {
                InputStream inputStream = null;
                OutputStream outputStream = null;

                try {

                    StringBuilder textEntity = new StringBuilder();
                    if (param != null) {
                        for (String key : param.keySet()) {
                            textEntity.append(twoHyphens);
                            textEntity.append(boundary);
                            textEntity.append(lineEnd);
                            textEntity.append("Content-Disposition: form-data; name=\"" + key + "\"" + lineEnd);
                            textEntity.append(lineEnd);
                            textEntity.append(param.get(key) + lineEnd);
                        }
                    }

                    // the file part header follows the text fields in the same entity
                    StringBuilder fileEntity = textEntity;
                    // fileEntity is the same builder as textEntity, so the file part header
                    // follows the text fields in one byte array.
                    fileEntity.append(twoHyphens + boundary + lineEnd);
                    fileEntity.append("Content-Disposition: form-data; name=\"" + fileFormName + "\"; filename=\""
                            + newFileName + "\"" + lineEnd);
                    fileEntity.append("Content-Type: " + "image/jpg" + lineEnd);
                    fileEntity.append(lineEnd);

                    // The divider is CRLF, "--*****--", CRLF: 2 + 2 + 5 + 2 + 2 = 13 bytes.
                    byte[] fileDivider = (lineEnd + twoHyphens + boundary + twoHyphens + lineEnd).getBytes("UTF-8");
                    byte[] fileEntityBytes = fileEntity.toString().getBytes("UTF-8");

                    URL myURL = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();

                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

                    // Length must match the bytes written exactly, e.g. 200 header bytes plus a
                    // 5000-byte file plus 13 gives 5213.
                    long requestLength = fileEntityBytes.length + uploadFile.length() + fileDivider.length;
                    conn.setRequestProperty("Content-Length", String.valueOf(requestLength));
                    conn.setDoOutput(true);

                    outputStream = conn.getOutputStream();
                    inputStream = new FileInputStream(uploadFile);

                    outputStream.write(fileEntityBytes);

                    int bytesRead = 0;
                    byte[] bufferOut = new byte[1024];
                    while ((bytesRead = inputStream.read(bufferOut)) != -1) {
                        outputStream.write(bufferOut, 0, bytesRead);
                    }

                    outputStream.write(fileDivider);

                    inputStream.close();
                    // The output stream is closed before the response is read, ending the request
                    // body.
                    outputStream.close();
                    if (conn.getResponseCode() == 200) {

                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), CHARSET));

                        StringBuilder sb = new StringBuilder();

                        String line = null;

                        while ((line = reader.readLine()) != null) {

                            sb.append(line);

                        }
                        reader.close();

                        String str = sb.toString();

                        System.out.println(str);

                        BaseData baseData = JSONObject.parseObject(str, BaseData.class);
                        String data = baseData.getData();
                        callBack.success(baseData.getStatus(), baseData.getMsg(), data);
                        callBack.success(str);

                    } else {

                        callBack.error(conn.getResponseMessage());

                    }

                } catch (Exception e) {
                    // Callback errors here, like success calls, run on the pool thread.
                    callBack.error(e.toString());
                } finally {

                    try {

                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (outputStream != null) {
                            outputStream.close();
                        }

                    } catch (IOException e) {

                        e.printStackTrace();

                    }

                }
            }
        });
    }
}
