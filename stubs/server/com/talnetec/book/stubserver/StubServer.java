// Stand-in for the app's backend: app.bookstore.example/ebook/appservice, the WeChat OAuth calls and the
// media/file/image/APK hosts, in memory, seeded from /stubserver/seed.json (stubs/server/data). Test scope only.
package com.talnetec.book.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    private static final String KEEPER = "stubserver-keeper", APP = "/ebook/appservice/";
    private static final Pattern NAME = Pattern.compile("[;:\\s]name=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final List<String> MEMBER = Arrays.asList("exit", "my_data", "update_name", "update_pwd", "bind_phone",
            "cancelbinding", "collection", "collections", "sharepage", "bindpeople", "extractcash", "withdraw", "payformoney", "upload_photo");
    private static StubServer instance;

    private final JSONObject seed;
    private final Map<String, JSONObject> users = new LinkedHashMap<>(), albums = new LinkedHashMap<>(),
            audios = new LinkedHashMap<>(), ebooks = new LinkedHashMap<>(), orders = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>(), codes = new HashMap<>(), wxTokens = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final JSONArray calendar = new JSONArray();
    private final Random random = new Random();
    private JSONObject version;
    private String lastOrderId;
    private int seq = 100;
    private HttpServer http;
    private HttpsServer https;
    private Thread keeper;

    private StubServer() throws IOException {
        seed = JSON.parseObject(new String(read(StubServer.class.getResourceAsStream("/stubserver/seed.json")),
                StandardCharsets.UTF_8), Feature.OrderedField);
        version = seed.getJSONObject("version");
        for (Object o : seed.getJSONArray("users")) users.put(((JSONObject) o).getString("id"), (JSONObject) o);
        for (Object o : seed.getJSONArray("albums")) albums.put(((JSONObject) o).getString("id"), (JSONObject) o);
        for (Object o : seed.getJSONArray("audios")) {
            JSONObject a = (JSONObject) o;
            a.put("classify_id", albums.get(a.getString("album_id")).getString("classifyId"));
            for (String k : new String[]{"english_name", "tibetan_name", "englise_synopsis", "tibetan_synopsis", "create_user"}) a.putIfAbsent(k, "");
            a.putIfAbsent("bg_img", "img/bg.png");
            a.putIfAbsent("status", 1);
            a.putIfAbsent("create_time", "2024-01-01 00:00:00");
            audios.put(a.getString("id"), a);
        }
        for (Object o : seed.getJSONArray("ebooks")) {
            JSONObject e = (JSONObject) o;
            JSONArray cs = e.getJSONArray("catalogs");
            StringBuilder toc = new StringBuilder();
            for (int i = 0; i < cs.size(); i++) {
                JSONObject c = cs.getJSONObject(i);
                c.put("catalog_url", "pdf/" + c.getString("catalog_id") + ".pdf");
                c.put("ebook_id", e.getString("id"));
                c.put("seq", i + 1);
                c.putIfAbsent("catalog_tibetan_name", "");
                c.put("create_time", "2024-01-01 00:00:00");
                c.put("create_user", "admin");
                toc.append("<p>").append(i + 1).append(". ").append(c.getString("catalog_chinese_name")).append("</p>");
            }
            for (String k : new String[]{"ebook_tibetan_name", "ebook_english_content", "ebook_tibetan_content", "create_user", "update_time", "update_user"}) e.putIfAbsent(k, "");
            e.putIfAbsent("ebook_cover_pics", "img/cover.png");
            e.put("description", toc.toString());
            e.put("catalog_num", cs.size());
            e.putIfAbsent("ebook_version", 1);
            e.putIfAbsent("status", 1);
            e.putIfAbsent("create_time", "2024-01-01 00:00:00");
            ebooks.put(e.getString("id"), e);
        }
        LocalDate today = LocalDate.now();
        for (Object o : seed.getJSONArray("calendar")) {
            JSONObject c = (JSONObject) o, d = new JSONObject(true);
            LocalDate m = today.plusMonths(c.getIntValue("m"));
            d.put("id", c.getString("id"));
            d.put("gregorianDate", m.withDayOfMonth(Math.min(c.getIntValue("d"), m.lengthOfMonth())).toString());
            for (String k : new String[]{"tibetanYear", "lunarMonth", "lunarDay", "tibetanMonth", "tibetanDay"}) d.put(k, "");
            for (String k : new String[]{"festivalDay", "dateContent", "videoName", "videoContent"}) d.put(k, c.getString(k));
            d.put("pics", "img/cal.png");
            d.put("videoFile", "a1.wav");
            calendar.add(d);
        }
    }

    /** Starts the server once (http 127.0.0.1:80, https 127.0.0.1:443) and returns it. */
    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                StubServer s = new StubServer();
                s.listen();
                instance = s;
            } catch (Exception e) {
                throw new IllegalStateException("stub server failed to start", e);
            }
        }
        return instance;
    }

    public static StubServer get() {
        return start();
    }

    /** Stops this server and frees both ports. */
    public void stop() {
        keeper.interrupt();
        try {
            keeper.join();
        } catch (InterruptedException ignored) {
        }
    }

    /** The last SMS code GET_CODE sent to this phone, or null. */
    public synchronized String smsCode(String phone) {
        return codes.get(phone);
    }

    public synchronized void setVersion(String versionName, boolean must) {
        version.put("versionName", versionName);
        version.put("must", must);
    }

    /** The id of the last order PAYFORMONEY created (the Alipay out_trade_no, the WeChat prepayid). */
    public synchronized String lastOrderId() {
        return lastOrderId;
    }

    private void listen() throws Exception {
        // a server left by another (Robolectric sandbox) class loader holds the ports: stop it first
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (KEEPER.equals(t.getName())) {
                t.interrupt();
                t.join();
            }
        }
        char[] pw = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", this::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stubserver-worker");
                t.setDaemon(true);
                return t;
            }));
            s.start();
        }
        keeper = new Thread(() -> {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                http.stop(0);
                https.stop(0);
                synchronized (StubServer.class) {
                    if (instance == this) instance = null;
                }
            }
        }, KEEPER);
        keeper.setDaemon(true);
        keeper.start();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getPath();
            byte[] body = read(ex.getRequestBody());
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            if (host.equals("app.bookstore.example") && path.startsWith(APP)) {
                String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                byte[] file = null;
                if (type.startsWith("multipart/")) {
                    file = multipart(body, type.replaceAll(".*boundary=\"?([^\";]*).*", "$1"), p);
                } else {
                    form(new String(body, StandardCharsets.UTF_8), p);
                }
                JSONObject r = api(path.substring(APP.length()), p, file);
                send(ex, r == null ? 404 : 200, "application/json;charset=utf-8", r);
            } else if (host.equals("api.weixin.qq.com")) {
                send(ex, 200, "application/json;charset=utf-8", wechat(path, p));
            } else {
                byte[] f = file(path.substring(1));
                String ext = path.substring(path.lastIndexOf('.') + 1);
                String mime = ext.equals("wav") ? "audio/wav" : ext.equals("png") ? "image/png" : ext.equals("pdf") ? "application/pdf"
                        : ext.equals("apk") ? "application/vnd.android.package-archive" : ext.equals("jpg") ? "image/jpeg" : "application/octet-stream";
                send(ex, f == null ? 404 : 200, mime, f);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, Object body) throws IOException {
        byte[] b = body == null ? "not found".getBytes(StandardCharsets.UTF_8) : body instanceof byte[] ? (byte[]) body
                : JSON.toJSONString(body, SerializerFeature.DisableCircularReferenceDetect, SerializerFeature.BrowserCompatible).replace("\\/", "/").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : b.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        }
        ex.close();
    }

    private synchronized byte[] file(String path) throws IOException {
        if (uploads.containsKey(path)) return uploads.get(path);
        InputStream in = StubServer.class.getResourceAsStream("/stubserver/files/" + path);
        return in == null ? null : read(in);
    }

    private synchronized JSONObject wechat(String path, Map<String, String> p) {
        JSONObject r = new JSONObject(true);
        String code = p.getOrDefault("code", ""), at = p.getOrDefault("access_token", ""), openid = wxTokens.get(at);
        // Any code except empty or "null" is accepted here, and the same code works again; WeChat
        // also checks appid and secret, which are ignored here, and takes each code only once.
        if (path.equals("/sns/oauth2/access_token") && !code.isEmpty() && !code.equals("null")) {
            at = "AT" + UUID.randomUUID().toString().replace("-", "");
            // This token stays in wxTokens and never lapses, while a WeChat access token stops
            // working once the expires_in seconds sent below have passed.
            wxTokens.put(at, "wx-" + code);
            r.put("access_token", at);
            r.put("expires_in", 7200);
            // Only the access_token and userinfo paths are served, so sending this refresh_token
            // to /sns/oauth2/refresh_token gets the 40029 reply from the last branch, where WeChat
            // would issue a new token.
            r.put("refresh_token", "RT" + at.substring(2));
            r.put("openid", "wx-" + code);
            r.put("scope", "snsapi_userinfo");
        } else if (path.equals("/sns/userinfo") && openid != null && openid.equals(p.get("openid"))) {
            // WeChat's userinfo reply also carries fields such as province, city, country and
            // privilege; this one gives only openid, nickname, sex and headimgurl.
            r.put("openid", openid);
            r.put("nickname", "WeChat-" + openid.substring(3));
            r.put("sex", 1);
            r.put("headimgurl", "http://images.example/img/head.png");
        } else {
            r.put("errcode", path.endsWith("userinfo") ? 40001 : 40029);
            r.put("errmsg", path.endsWith("userinfo") ? "invalid credential" : "invalid code");
        }
        return r;
    }

    private static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String msg) {
            super(msg, null, false, false);
            this.status = status;
        }
    }

    private static class Reply extends JSONObject {
        Reply() {
            super(true);
        }
    }

    private static JSONObject reply(int status, String msg, Object data) {
        JSONObject r = new Reply();
        r.put("status", status);
        r.put("msg", msg);
        r.put("data", data);
        return r;
    }

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private synchronized JSONObject api(String name, Map<String, String> p, byte[] file) {
        try {
            Object data = call(name, p, file);
            if (data == null) return null;
            return data instanceof Reply ? (JSONObject) data : reply(0, "ok", data);
        } catch (Fail f) {
            Object empty = name.equals("ablum") ? obj("albumList", new JSONArray()) : name.startsWith("ebook_") ? new JSONArray()
                    : name.equals("collection") ? obj("collects", new JSONArray()) : new JSONObject();
            return reply(f.status, f.getMessage(), empty);
        }
    }

    private Object call(String name, Map<String, String> p, byte[] file) {
        String phone = p.getOrDefault("phone", "");
        JSONObject u;
        switch (name) {
            case "login":
                u = byPhone(phone);
                if (u == null || !hash(p.getOrDefault("password", "")).equals(u.getString("pwd")))
                    throw new Fail(-1, "Wrong phone number or password");
                return view(u, issue(u));
            case "third_login": {
                String id = p.getOrDefault("thirdId", ""), type = p.getOrDefault("thirdType", "");
                if (id.isEmpty() || type.isEmpty()) throw new Fail(-1, "Missing third-party id");
                u = null;
                for (JSONObject x : users.values()) if (id.equals(binds(x).getString(type))) u = x;
                if (u == null) {
                    String icon = p.getOrDefault("thirdIconUrl", "");
                    u = newUser("", p.getOrDefault("thirdName", ""), Integer.parseInt(type));
                    u.put("photo", icon.replaceFirst("^https?://[^/]*/?", ""));
                    binds(u).put(type, id);
                }
                return view(u, issue(u));
            }
            case "is_register":
                return obj("phoneStatus", byPhone(phone) == null ? 0 : 1);
            case "get_code":
                if (phone.isEmpty()) throw new Fail(-1, "Phone number required");
                codes.put(phone, String.format("%06d", random.nextInt(1000000)));
                return reply(0, "Verification code sent", new JSONObject());
            case "register":
                if (byPhone(phone) != null) throw new Fail(-1, "Phone number already registered");
                checkCode(phone, p);
                u = newUser(phone, "User" + phone.substring(Math.max(0, phone.length() - 4)), 3);
                u.put("pwd", hash(password(p, "password")));
                codes.remove(phone);
                return reply(0, "Registered", new JSONObject());
            case "reset_password":
                u = byPhone(phone);
                if (u == null) throw new Fail(-1, "Phone number not registered");
                checkCode(phone, p);
                u.put("pwd", hash(password(p, "password")));
                codes.remove(phone);
                return reply(0, "Password reset", new JSONObject());
            case "version_update":
                return reply(0, "ok", version.clone());
            case "home_audio":
                return obj("banner", seed.getJSONObject("banners").getOrDefault(p.getOrDefault("type", "1"), new JSONArray()));
            case "home_audio_list": {
                JSONArray list = new JSONArray();
                for (JSONObject a : audios.values()) if (a.getString("album_id").equals(p.get("albumId"))) list.add(a);
                return obj("audioList", page(list, p.getOrDefault("page", "1"), p.getOrDefault("rows", "50")));
            }
            case "ablum": {
                JSONArray list = new JSONArray();
                for (JSONObject a : albums.values()) if (a.getString("classifyId").equals(p.get("classifyId"))) list.add(a);
                return obj("albumList", list);
            }
            case "home_book": {
                JSONArray list = new JSONArray();
                String ids = p.get("ids"), cls = p.getOrDefault("classifyId", p.get("ClassifyId"));
                if (ids != null) {
                    for (String id : ids.split(",")) if (ebooks.containsKey(id.trim())) list.add(book(ebooks.get(id.trim())));
                } else {
                    for (JSONObject e : ebooks.values()) if (cls == null || e.getString("ebook_classify").equals(cls)) list.add(book(e));
                }
                return obj("ebookList", page(list, p.getOrDefault("page", "1"), p.getOrDefault("rows", "100")));
            }
            case "ebook_detail": {
                JSONObject e = ebook(p);
                return new JSONArray().fluentAdd(obj("id", e.get("id"), "chineseName", e.get("ebook_chinese_name"),
                        "downloadNum", e.get("download_num"), "description", e.get("description")));
            }
            case "ebook_list":
                return ebook(p).getJSONArray("catalogs");
            case "calendar":
                return obj("calendar", calendar);
            case "message":
                return obj("message", page(seed.getJSONArray("messages"), p.getOrDefault("pageNo", "1"), p.getOrDefault("pageSize", "10")));
            case "getprivacy":
                return obj("privacy", seed.getString("privacy"));
            case "service_agreement":
                return obj("protocol", seed.getString("protocol"));
            case "alipay_notify":
                return pay(p.get("out_trade_no"));
            case "wxpay_notify":
                return pay(p.get("prepayid"));
            default:
                return member(name, p, file);
        }
    }

    private Object member(String name, Map<String, String> p, byte[] file) {
        if (!MEMBER.contains(name)) return null;
        String token = p.getOrDefault("token", "");
        if (token.isEmpty()) throw new Fail(-1, "Please log in first");
        JSONObject u = users.get(tokens.get(token));
        if (u == null) throw new Fail(-2, "Login expired, please log in again");
        switch (name) {
            case "exit":
                tokens.remove(token);
                return reply(0, "Logged out", new JSONObject());
            case "my_data":
                return view(u, token);
            case "update_name": {
                String n = p.getOrDefault("name", "").trim();
                if (n.isEmpty()) throw new Fail(-1, "Nickname required");
                u.put("name", n);
                return new JSONObject();
            }
            case "update_pwd":
                if (u.getString("pwd") != null && !u.getString("pwd").equals(hash(p.getOrDefault("oldPwd", ""))))
                    throw new Fail(-1, "Old password is wrong");
                u.put("pwd", hash(password(p, "newPwd")));
                return new JSONObject();
            case "bind_phone": {
                String phone = p.getOrDefault("phone", "");
                JSONObject other = byPhone(phone);
                if (phone.isEmpty() || other != null && other != u) throw new Fail(-1, "Phone number already bound");
                checkCode(phone, p);
                u.put("phone", phone);
                codes.remove(phone);
                return new JSONObject();
            }
            case "cancelbinding": {
                int t = Integer.parseInt(p.getOrDefault("type", "-1"));
                if (t < 0 || t > 2 || binds(u).remove(new String[]{"1", "0", "alipay"}[t]) == null) throw new Fail(-1, "Account not bound");
                return reply(0, "Unbound", new JSONObject());
            }
            case "collection": {
                String type = p.getOrDefault("type", "0");
                JSONArray list = new JSONArray();
                for (Object id : collects(u, type)) list.add(type.equals("1") ? book(ebooks.get(id)) : audios.get(id));
                return obj("collects", list);
            }
            case "collections": {
                String id = p.getOrDefault("aimsId", ""), type = p.getOrDefault("aimsType", "0");
                if (!(type.equals("1") ? ebooks : audios).containsKey(id)) throw new Fail(-1, "Item not found");
                JSONArray list = collects(u, type);
                list.remove(id);
                if ("1".equals(p.get("type"))) list.add(id);
                return reply(0, "1".equals(p.get("type")) ? "Collected" : "Removed", new JSONObject());
            }
            case "sharepage": {
                JSONArray info = new JSONArray();
                for (JSONObject x : users.values())
                    if (u.getString("id").equals(x.getString("inviter"))) info.add(obj("name", x.get("name"), "photo", x.get("photo"), "bindDate", x.get("bindDate")));
                JSONObject inviter = users.get(u.getString("inviter"));
                return obj("inviteCode", u.getString("inviteCode"), "money", u.getString("money"), "minMoney", seed.getString("minMoney"),
                        "invitTotal", info.size(), "shareInfo", info, "bindPeople", inviter == null ? null : obj("name", inviter.get("name"), "photo", inviter.get("photo")));
            }
            case "bindpeople": {
                JSONObject owner = null;
                for (JSONObject x : users.values()) if (x.getString("inviteCode").equals(p.getOrDefault("invitCode", "").trim())) owner = x;
                if (owner == null) throw new Fail(-1, "Invite code not found");
                if (owner == u) throw new Fail(-1, "You cannot use your own invite code");
                if (u.getString("inviter") != null) throw new Fail(-1, "You have already used an invite code");
                u.put("inviter", owner.getString("id"));
                u.put("bindDate", LocalDate.now().toString());
                owner.put("money", owner.getIntValue("money") + seed.getIntValue("inviteReward"));
                return reply(0, "Invite code accepted", obj("name", owner.get("name"), "photo", owner.get("photo")));
            }
            case "extractcash":
                return obj("record", records(u));
            case "withdraw": {
                int money;
                try {
                    money = Integer.parseInt(p.getOrDefault("money", ""));
                } catch (NumberFormatException e) {
                    throw new Fail(-1, "Invalid amount");
                }
                if (money < seed.getIntValue("minMoney") || money > u.getIntValue("money"))
                    throw new Fail(-1, "Amount must be between the minimum and your balance");
                u.put("money", u.getIntValue("money") - money);
                records(u).add(0, obj("userId", u.get("id"), "extractMoney", String.valueOf(money),
                        "extractTtype", Integer.parseInt(p.getOrDefault("type", "0")), "extractTime", LocalDateTime.now().format(TIME), "status", 1));
                return reply(0, "Withdrawal done", new JSONObject());
            }
            case "payformoney": {
                String buy = p.getOrDefault("buyType", "");
                if (!buy.equals("0") && !buy.equals("1")) throw new Fail(-1, "Unknown purchase");
                String id = "ORD" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + (++seq);
                orders.put(id, obj("orderId", id, "userId", u.get("id"), "buyType", Integer.parseInt(buy), "paid", false));
                lastOrderId = id;
                String price = seed.getJSONObject("prices").getString(buy);
                if ("1".equals(p.get("type"))) return obj("alipay", "out_trade_no=" + id + "&total_amount=" + price);
                String ts = String.valueOf(System.currentTimeMillis() / 1000), nonce = UUID.randomUUID().toString().replace("-", "");
                // WeChat Pay signs appid, noncestr, package, partnerid, prepayid and timestamp
                // with the merchant key, but this sign is cut from a SHA-256 digest of prepayid,
                // nonce and timestamp alone.
                return obj("wx", obj("appid", "wx0000000000stub", "partnerid", "1900000109", "prepayid", id, "noncestr", nonce,
                        "timestamp", ts, "package", "Sign=WXPay", "sign", hash(id + nonce + ts).substring(0, 32).toUpperCase()));
            }
            default: {
                if (file == null) throw new Fail(-1, "No file uploaded");
                String fn = p.getOrDefault("filename", "");
                String path = "photo/" + u.getString("id") + "_" + (++seq) + (fn.contains(".") ? fn.substring(fn.lastIndexOf('.')) : ".jpg");
                uploads.put(path, file);
                u.put("photo", path);
                return reply(0, "Photo uploaded", obj("photo", path));
            }
        }
    }

    private JSONObject pay(String id) {
        JSONObject o = orders.get(id);
        if (o == null) throw new Fail(-1, "Unknown order");
        o.put("paid", true);
        users.get(o.getString("userId")).put(o.getIntValue("buyType") == 0 ? "associator" : "videoFun", 1);
        return reply(0, "success", new JSONObject());
    }

    private JSONObject byPhone(String phone) {
        for (JSONObject u : users.values()) if (!phone.isEmpty() && phone.equals(u.getString("phone"))) return u;
        return null;
    }

    private JSONObject newUser(String phone, String name, int loginType) {
        String id = "u" + (++seq);
        JSONObject u = obj("id", id, "phone", phone, "name", name, "photo", "", "loginType", loginType, "inviteCode", "INV" + seq, "money", 0);
        users.put(id, u);
        return u;
    }

    private String issue(JSONObject u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.getString("id"));
        return t;
    }

    private static JSONObject view(JSONObject u, String token) {
        return obj("token", token, "name", u.getString("name"), "phone", u.getString("phone"), "photo", u.getString("photo"),
                "associator", u.getIntValue("associator"), "videoFun", u.getIntValue("videoFun"), "loginType", u.getIntValue("loginType"));
    }

    private static JSONObject binds(JSONObject u) {
        if (!u.containsKey("binds")) u.put("binds", new JSONObject());
        return u.getJSONObject("binds");
    }

    private static JSONArray collects(JSONObject u, String type) {
        if (!u.containsKey("collects")) u.put("collects", new JSONObject());
        JSONObject c = u.getJSONObject("collects");
        if (!c.containsKey(type)) c.put(type, new JSONArray());
        return c.getJSONArray(type);
    }

    private static JSONArray records(JSONObject u) {
        if (!u.containsKey("records")) u.put("records", new JSONArray());
        JSONArray r = u.getJSONArray("records");
        for (Object o : r) ((JSONObject) o).put("userId", u.get("id"));
        return r;
    }

    private JSONObject ebook(Map<String, String> p) {
        JSONObject e = ebooks.get(p.getOrDefault("ebookId", ""));
        if (e == null) throw new Fail(-1, "Ebook not found");
        return e;
    }

    private static JSONObject book(JSONObject e) {
        JSONObject b = new JSONObject(new LinkedHashMap<>(e));
        b.remove("catalogs");
        return b;
    }

    private static JSONArray page(JSONArray list, String page, String rows) {
        int n = Integer.parseInt(rows), from = Math.min(list.size(), (Integer.parseInt(page) - 1) * n);
        return new JSONArray(list.subList(from, Math.min(list.size(), from + n)));
    }

    private void checkCode(String phone, Map<String, String> p) {
        if (codes.get(phone) == null || !codes.get(phone).equals(p.get("code"))) throw new Fail(-1, "Wrong verification code");
    }

    private static String password(Map<String, String> p, String key) {
        String pw = p.getOrDefault(key, "");
        if (pw.isEmpty()) throw new Fail(-1, "Password required");
        return pw;
    }

    private static String hash(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void form(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    /** Puts the text fields into p and returns the file part's bytes (its file name goes to p "filename"). */
    private static byte[] multipart(byte[] body, String boundary, Map<String, String> p) {
        String s = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + boundary;
        byte[] file = null;
        int i = s.indexOf(delim);
        while (i >= 0 && !s.startsWith("--", i + delim.length())) {
            int start = i + delim.length(), next = s.indexOf("\r\n" + delim, start), h = s.indexOf("\r\n\r\n", start);
            if (next < 0 || h < 0 || h > next) break;
            String head = s.substring(start, h), content = s.substring(h + 4, next);
            Matcher n = NAME.matcher(head), f = FILE.matcher(head);
            if (f.find()) {
                file = content.getBytes(StandardCharsets.ISO_8859_1);
                p.put("filename", f.group(1));
            } else if (n.find()) {
                p.put(n.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
            i = next + 2;
        }
        return file;
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream i = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = i.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
