package com.talnetec.book.tool.web;

/**
 * Server endpoints; each path is relative to https://app.bookstore.example/ebook/appservice/.
 */
public enum WebInterface {
    /**
     * The string is sent as the request path. Changing it changes the endpoint; renaming the
     * constant does not.
     */
    ABLUM("ablum"),
    BINDPEOPLE("bindpeople"),
    BIND_PHONE("bind_phone"),
    CALENDAR("calendar"),
    CANCELBINDING("cancelbinding"),
    COLLECTION("collection"),
    COLLECTIONS("collections"),
    EBOOK_DETAIL("ebook_detail"),
    EBOOK_LIST("ebook_list"),
    EXIT("exit"),
    EXTRACTCASH("extractcash"),
    GETPRIVACY("getprivacy"),
    GET_CODE("get_code"),
    HOME_AUDIO("home_audio"),
    HOME_AUDIO_LIST("home_audio_list"),
    HOME_BOOK("home_book"),
    IS_REGISTER("is_register"),
    LOGIN("login"),
    MESSAGE("message"),
    MY_DATA("my_data"),
    PAYFORMONEY("payformoney"),
    REGISTER("register"),
    RESET_PASSWORD("reset_password"),
    SERVICE_AGREEMENT("service_agreement"),
    SHAREPAGE("sharepage"),
    THIRD_LOGIN("third_login"),
    UPDATE_Name("update_name"),
    UPDATE_PWD("update_pwd"),
    VERSION_UPDATE("version_update"),
    /** Multipart: file part "file", text field "token"; data = {"photo": relative path}. */
    UPLOAD_PHOTO("upload_photo"),
    /** POST token, money (fen, integer string), type 0 Alipay / 1 WeChat. */
    WITHDRAW("withdraw");

    /** PAYFORMONEY buyType: VIP membership ("associator") or audio rights ("videoFun"). */
    public static final int BUY_VIP = 0, BUY_AUDIO = 1;

    private final String url;

    WebInterface(String url) {
        this.url = url;
    }

    /**
     * Returns only the relative path, e.g. "ebook_list" for EBOOK_LIST.
     */
    public String getUrl() {
        return url;
    }
}
