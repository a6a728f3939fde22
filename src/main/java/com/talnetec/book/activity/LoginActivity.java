/*
 * Signs a user in by one of three routes: phone and password, WeChat or QQ authorization, or a
 * one-tap account with random credentials. Every route ends in loginSuccess, which stores the
 * returned user in ShareData and finishes with result 0. The third-party routes meet in bindThird,
 * which posts the external id, type and nickname. The WeChat route spans the app switch: the click
 * sets the static isWXLogin flag, and onResume later fetches the token on a background thread. The
 * QQ route runs through onActivityResult, loginListener and BaseUiListener, which share the
 * qqopenId field.
 */
package com.talnetec.book.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.talnetec.book.R;
import com.talnetec.book.application.BookApplication;
import com.talnetec.book.base.BaseActivity;
import com.talnetec.book.bean.QQUserBean;
import com.talnetec.book.bean.User;
import com.talnetec.book.bean.WeChatBean;
import com.talnetec.book.bean.WeichatUserInfoBean;
import com.talnetec.book.tool.CharacterUtils;
import com.talnetec.book.tool.PhoneCheck;
import com.talnetec.book.tool.ShareData;
import com.talnetec.book.tool.T;
import com.talnetec.book.tool.UtilTool;
import com.talnetec.book.tool.web.BaseHandlerCallBack;
import com.talnetec.book.tool.web.HttpUtil;
import com.talnetec.book.tool.web.WebInterface;
import com.talnetec.book.tool.web.WebService;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人登录 页面
 */
public class LoginActivity extends BaseActivity {
    private EditText etPhone;
    private EditText etPassword;
    /**
     * Set by the WeChat button and cleared by loadWXUserInfo; onResume checks it so the token
     * exchange runs only on a resume after a tap.
     */
    public static boolean isWXLogin;
    /**
     * Static, so it outlives this activity; when it is true and the QQ session is valid, a QQ tap
     * logs out, logs in again and clears it.
     */
    private static boolean isServerSideLogin;
    /**
     * Written by loginListener from the QQ authorization and read later by BaseUiListener, so the
     * profile callback depends on the authorization callback having run first.
     */
    String qqopenId;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    protected void initView() {
        statusBarNull();
        setContentView(R.layout.activity_login);
        TextView tvRegister = findViewById(R.id.tv_register);
        TextView tvPassage = findViewById(R.id.tv_passage);
        TextView tvForgetPassword = findViewById(R.id.tv_forget_password);
        TextView tvLogin = findViewById(R.id.tv_login);
        etPhone = findViewById(R.id.et_phone);
        etPassword = findViewById(R.id.et_password);
        // Prefills the phone number that loginSuccess stored under loginPhone on the last
        // successful login.
        if (!TextUtils.isEmpty(ShareData.getStrData("loginPhone"))) {
            etPhone.setText(ShareData.getStrData("loginPhone"));
        }
        ImageView ivReturn = findViewById(R.id.iv_return);
        ImageView ivWechat = findViewById(R.id.iv_wechat);
        ImageView ivQQ = findViewById(R.id.iv_QQ);
        registerBtn(tvRegister, tvForgetPassword, tvLogin, ivWechat, ivReturn, ivQQ, tvPassage);
    }

    @Override
    protected void initData() {


    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.tv_register:
                // Register and forgot-password open the same screen and differ only in the title
                // extra.
                startActivity(RegisterOrVerifyActivity.class, "title", getString(R.string.LOGIN_REGIST));
                break;
            case R.id.tv_forget_password:
                startActivity(RegisterOrVerifyActivity.class, "title", getString(R.string.LOGIN_VERFIY_PHONE));
                break;
            case R.id.tv_login:
                login();
                break;
            case R.id.tv_passage:
                // Creates an account without input: type 2, a random 10-character id, a random
                // 6-character name and no avatar; both strings are non-empty, so bindThird's guard
                // passes.
                bindThird(2, CharacterUtils.getRandomString(10), CharacterUtils.getRandomString(6),null);
                break;
            case R.id.iv_wechat:
                // Marks a pending WeChat authorization so that onResume, which runs on return from
                // the WeChat app, fetches the token.
                isWXLogin = true;
                if (!BookApplication.mWxApi.isWXAppInstalled()) {
                    T.showShort("您还未安装微信客户端");
                    return;
                }
                final SendAuth.Req req = new SendAuth.Req();
                // Asks for the user-info scope so the profile request in loadWXUserInfo can return
                // a nickname and avatar; state gets a random numeric suffix.
                req.scope = "snsapi_userinfo";
                req.state = "ceshi" + Math.random() * 30;
                BookApplication.mWxApi.sendReq(req);
                break;
            case R.id.iv_QQ:
                if (!BookApplication.mQQApi.isQQInstalled(this)) {
                    T.showShort("您还未安装QQ客户端");
                    return;
                }
                // With no valid session, starts QQ authorization, and the result comes back
                // through onActivityResult to loginListener; with a valid session, the tap only
                // logs out (or relogs in server-side mode), so the next tap starts a fresh login.
                if (!BookApplication.mQQApi.isSessionValid()) {
                    BookApplication.mQQApi.login(LoginActivity.this, "all", loginListener);
                } else {
                    if (isServerSideLogin) { // Server-Side 模式登陆, 需要先退出，再进行SSO登陆
                        BookApplication.mQQApi.logout(LoginActivity.this);
                        BookApplication.mQQApi.login(LoginActivity.this, "all", loginListener);
                        isServerSideLogin = false;
                        return;
                    }
                    BookApplication.mQQApi.logout(LoginActivity.this);

                }
                break;

        }
    }

    /**
     * Validates locally first: an empty or malformed phone, or a password failing codeCheck, only
     * shows a toast. On code 0 the data goes to loginSuccess and the typed password is cached,
     * which ModifyPasswordActivity compares against; other codes show the server message.
     */
    private void login() {
        final String phone = etPhone.getText().toString();
        final String password = etPassword.getText().toString();
        if (TextUtils.isEmpty(phone) || !PhoneCheck.isPhone(phone)) {
            T.showShort(getString(R.string.ERROR_MOBILEPHONE));
            return;
        }
        if (TextUtils.isEmpty(password) || !PhoneCheck.codeCheck(password)) {
            T.showShort(getString(R.string.ERROR_PASSWORD));
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("password", password);
        WebService.doRequest(WebService.GET, WebInterface.LOGIN, map, new BaseHandlerCallBack() {
            @Override
            public void success(int code, String msg, String data) {
                if (code == 0) {
                    loginSuccess(data);
                    ShareData.addStrData("password", password);
                } else {
                    T.showShort(msg);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isWXLogin) {
            loadWXUserInfo();
        }
    }

    /**
     * Both HTTPS calls block, so they run on a new thread: WX_CODE is traded for a token and
     * openid, the profile is fetched with them, and bindThird runs with type 1 on the UI thread. A
     * null token reply or a null parsed profile ends the thread silently.
     */
    private void loadWXUserInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //获取授权口令
                String result = HttpUtil.httpsGet("https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code=" + BookApplication.WX_CODE + "&grant_type=authorization_code");
                if (result != null) {
                    WeChatBean weChatBean = JSONObject.parseObject(result, WeChatBean.class);
                    T.log(weChatBean.toString());
                    //获取用户信息
                    String userInfo = HttpUtil.httpsGet("https://api.weixin.qq.com/sns/userinfo?access_token=" + weChatBean.getAccess_token() + "&openid=" + weChatBean.getOpenid());
                    T.log(userInfo);
                    final WeichatUserInfoBean weichatUserInfoBean = JSONObject.parseObject(userInfo, WeichatUserInfoBean.class);
                    if (weichatUserInfoBean == null) {
                        return;
                    }
                    final String nickName = weichatUserInfoBean.getNickname();
                    final String headImg = weichatUserInfoBean.getHeadimgurl();
                    final String openId = weichatUserInfoBean.getOpenid();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bindThird(1, openId, nickName, headImg);
                        }
                    });
                }

            }
        }).start();
        // Cleared as soon as the thread starts, not when it finishes, so a resume during the
        // network calls starts no second exchange.
        isWXLogin = false;
    }


    /**
     * Returns early when the id or nickname is empty, and sends the avatar only when present. The
     * type is 0 for QQ, 1 for WeChat and 2 for the random account. Only code 0 continues to
     * loginSuccess.
     */
    private void bindThird(final int type, final String openId, String nikeName, String headImg) {
        Map<String, Object> map = new HashMap<>();
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(nikeName)) {
            return;
        }
        map.put("thirdId", openId);
        map.put("thirdType", type);
        map.put("thirdName", nikeName);
        if (!TextUtils.isEmpty(headImg)) {
            map.put("thirdIconUrl", headImg);
        }
        WebService.doRequest(WebService.POST, WebInterface.THIRD_LOGIN, map, new BaseHandlerCallBack() {
            @Override
            public void success(int code, String msg, String data) {
                if (code == 0) {//绑定成功调用登录接口
                    loginSuccess(data);
                }
            }
        });
    }

    //登录成功保存相关数据
    private void loginSuccess(String data) {
        // Shows the toast before parsing, copies the user fields into ShareData with numbers
        // turned to strings by + "", and prefixes the photo path with the image host. Result 0 is
        // set and the screen finishes even if data does not parse to a User.
        T.showShort(getString(R.string.LOGIN_SUCCESS));
        User user = JSONObject.parseObject(data, User.class);
        if (user != null) {
            ShareData.addStrData("token", user.getToken());
            ShareData.addStrData("associator", user.getAssociator() + "");
            ShareData.addStrData("name", user.getName());
            ShareData.addStrData("loginType", user.getLoginType() + "");
            ShareData.addStrData("loginPhone", user.getPhone());
            ShareData.addStrData("videoFun", user.getVideoFun() + "");
            if (!TextUtils.isEmpty(user.getPhoto())) {
                ShareData.addStrData("photo", "http://book-oss.example/" + user.getPhoto());
            }
            UtilTool.removeDialog();
        }
        setResult(0, new Intent());
        finish();
    }


    /**
     * Reads the QQ result through WeChatBean only for its token, expiry and openid fields; all
     * three must be present before the token is installed on the shared Tencent instance. A
     * profile request follows, whose reply goes to BaseUiListener; errors and cancels are ignored.
     */
    IUiListener loginListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            if (!TextUtils.isEmpty((o.toString()))) {
                WeChatBean weChatBean = JSON.parseObject(o.toString(), WeChatBean.class);
                String expires_in = weChatBean.getExpires_in();
                String access_token = weChatBean.getAccess_token();
                qqopenId = weChatBean.getOpenid();
                if (!TextUtils.isEmpty(access_token)
                        && !TextUtils.isEmpty(expires_in)
                        && !TextUtils.isEmpty(qqopenId)) {
                    // Must precede the UserInfo below, which takes its token from getQQToken().
                    BookApplication.mQQApi.setAccessToken(access_token, expires_in);
                    BookApplication.mQQApi.setOpenId(qqopenId);
                }
                UserInfo info = new UserInfo(LoginActivity.this,
                        BookApplication.mQQApi.getQQToken());
                info.getUserInfo(new BaseUiListener(LoginActivity.this));
                info.toString();

            }

        }

        @Override
        public void onError(UiError uiError) {

        }

        @Override
        public void onCancel() {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only these two request codes go to the Tencent SDK, which parses the result and calls
        // loginListener.
        switch (requestCode) {
            case 11101:
            case 10102:
                Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Takes the nickname and the figureurl_2 avatar from the QQ profile and binds with type 0 on
     * the UI thread, using the qqopenId saved by loginListener; the context argument is not kept.
     */
    private class BaseUiListener implements IUiListener {

        public BaseUiListener(Context context) {
        }

        @Override
        public void onComplete(Object response) {
            String json = response.toString();
            if (!TextUtils.isEmpty(json)) {
                QQUserBean qqUserBean = JSON.parseObject(json, QQUserBean.class);
                final String nickName = qqUserBean.getNickname();
                final String headImg = qqUserBean.getFigureurl_2();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bindThird(0, qqopenId, nickName, headImg);
                    }
                });
            }

        }

        @Override
        public void onError(UiError uiError) {
        }

        @Override
        public void onCancel() {
        }

    }

}
