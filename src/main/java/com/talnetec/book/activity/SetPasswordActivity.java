/*
 * Collects an SMS code and a password, typed twice, for the phone number passed in the launching
 * Intent, and sends them with the device's Android ID to the registration endpoint. The get-code
 * button asks the server for an SMS code. When the reply has code 0, a single-thread scheduled
 * executor ticks once a second, lowering captchaCount and posting messages to userHandler.
 * userHandler updates the button text on the main thread and keeps the button unclickable until
 * the count runs out. cancelTimer resets the count and shuts the executor down, both when the
 * countdown ends and in onDestroy. Successful registration closes the screen with RESULT_OK. The
 * agreement links open ShowActivity with a title that chooses which text it loads.
 */
package com.talnetec.book.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talnetec.book.R;
import com.talnetec.book.base.BaseActivity;
import com.talnetec.book.tool.AutoLinkStyleTextView;
import com.talnetec.book.tool.PhoneCheck;
import com.talnetec.book.tool.T;
import com.talnetec.book.tool.web.BaseHandlerCallBack;
import com.talnetec.book.tool.web.WebInterface;
import com.talnetec.book.tool.web.WebService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SetPasswordActivity extends BaseActivity implements AutoLinkStyleTextView.ClickCallBack {

    private EditText etCode,etPassword,etRePassword;
    private Button btGetCode;
    private ScheduledExecutorService executorService;
    /**
     * Message codes for userHandler: COUNT_DOWN redraws the remaining seconds and COUNT_OVER
     * restores the button.
     */
    private static final int COUNT_DOWN = 1;
    private static final int COUNT_OVER = 2;
    private static final int CAPTCHA_LIMIT = 60;
    /**
     * Seconds left in the countdown. It is lowered on the executor thread, read by userHandler on
     * the main thread, and put back to CAPTCHA_LIMIT by cancelTimer.
     */
    private int captchaCount = CAPTCHA_LIMIT;
    private String phone;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        statusBarNull();
        setContentView(R.layout.activity_password);
        setTitle(getString(R.string.REGIST_SET_PWD));
        AutoLinkStyleTextView tvAgree = findViewById(R.id.auto_agree);
        btGetCode = findViewById(R.id.bt_get_code);
        etCode = findViewById(R.id.et_code);
        etPassword = findViewById(R.id.et_password);
        etRePassword = findViewById(R.id.et_re_password);
        Button btFinish = findViewById(R.id.bt_finish);
        tvAgree.setOnClickCallBack(this);
        registerBtn(btGetCode,btFinish);
    }

    @Override
    protected void initData() {
        // Null when the extra is missing, which getCode and userRegister both check before sending
        // anything.
        phone = getIntent().getStringExtra("phone");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.bt_get_code:
                getCode();
                break;
            case R.id.bt_finish:
                userRegister();
                break;
        }
    }
    /**
     * 获取验证码
     */
    private void getCode() {
        // Without a phone number no request is sent and only the error text is shown.
        if (TextUtils.isEmpty(phone)){
            T.showShort(getString(R.string.ERROR_MOBILEPHONE));
            return;
        }
        Map<String,Object> map = new HashMap<>();
            map.put("phone",phone);
            WebService.doRequest(WebService.GET, WebInterface.GET_CODE, map, new BaseHandlerCallBack() {
                @Override
                public void success(int code, String msg, String result) {
                    // The countdown starts only on code 0, so a failed request leaves the button
                    // clickable for another try.
                    if (code == 0){
                        startTimer();
                    }
                }
            });
    }
    /**
     * 用户注册服务
     */
    private void userRegister() {
        // Unlike getCode, a missing phone number here returns without any message.
        if (TextUtils.isEmpty(phone)){
            return;
        }
        String smsCode = etCode.getText().toString();
        String password = etPassword.getText().toString();
        String rePassword = etRePassword.getText().toString();
        // The checks run in field order, so only the first failing field's message is shown and
        // nothing is sent.
        if (TextUtils.isEmpty(smsCode)){
            T.showShort(getString(R.string.ERROR_SMS_CODE));
            return;
        }
        // The password must be non-empty and also pass PhoneCheck.codeCheck before the two entries
        // are compared.
        if (TextUtils.isEmpty(password)||!PhoneCheck.codeCheck(password)){
            T.showShort(getString(R.string.ERROR_PASSWORD));
            return;
        }
        if (!password.equals(rePassword)){
            T.showShort(getString(R.string.ERROR_PASSWORD_UNEQUAL));
            return;
        }
        // Reads "android_id" from Settings.System. When it comes back empty, a fixed fallback is
        // used instead, so deviceId is never sent empty.
        String androidID = android.provider.Settings.System.getString(getContentResolver(),
                "android_id");
        if (TextUtils.isEmpty(androidID)) {
            androidID = "379173971756";
        }
        Map<String,Object> map = new HashMap<>();
        map.put("phone",phone);
        map.put("password",password);
        map.put("code",smsCode);
        map.put("deviceId",androidID);
        WebService.doRequest(WebService.GET, WebInterface.REGISTER, map, new BaseHandlerCallBack() {
            @Override
            public void success(int code, String msg, String result) {
                if(code == 0){
                    T.showShort(getString(R.string.REGIST_SUCCESS));
                    Intent intent = new Intent();
                    // RESULT_OK with an empty Intent tells the caller that registration finished.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }
    /**
     * 点击"隐私协议"和"用户协议"的监听
     * @param position 1：AGREEMENT 其他：PRIVACY
     */
    @Override
    public void onClick(int position) {
        // The title string is the only thing passed on, and ShowActivity compares it against these
        // same two resources to pick its endpoint, so the two classes must use the same strings.
        String title = getString(R.string.LOGIN_PRIVACY_PURE);
        if (position == 1){
            title = getString(R.string.LOGIN_AGREEMENT_PURE);
        }
        startActivity(ShowActivity.class, "title", title);
    }

    private void startTimer() {
        // The null check stops a second successful request from starting a second executor while a
        // countdown is already running.
        if (executorService == null) {
            executorService = Executors.newSingleThreadScheduledExecutor();
            // The initial delay is 0, so the first tick runs at once: 60 becomes 59 and the button
            // shows "59S". After 60 ticks the count is 0, and the 61st tick sends COUNT_OVER and
            // stops the timer.
            executorService.scheduleAtFixedRate(new Runnable() {

                @Override
                public void run() {
                    if (captchaCount > 0) {
                        captchaCount--;
                        userHandler.sendEmptyMessage(COUNT_DOWN);
                    }else {
                        //倒计时结束
                        userHandler.sendEmptyMessage(COUNT_OVER);
                        cancelTimer();
                    }
                }
            }, 0, 1000, TimeUnit.MILLISECONDS);
        }
    }
    /**
     * Resetting the count lets the next countdown start again at 60. Setting the field to null
     * lets startTimer create a fresh executor. shutdown lets a tick already running finish but
     * runs no further ticks.
     */
    private synchronized void cancelTimer() {
        captchaCount = CAPTCHA_LIMIT;
        if (executorService != null){
            executorService.shutdown();
            executorService = null;
        }
    }


    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, the main
     * thread, so messages posted from the executor thread can safely touch views here.
     */
    @SuppressLint("HandlerLeak")
    Handler userHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case COUNT_DOWN:
                    // For example, captchaCount 42 produces the button text "42S".
                    String ss = captchaCount + "S";
                    btGetCode.setText(ss);
                    btGetCode.setClickable(false);
                    break;
                case COUNT_OVER:
                    String str = getString(R.string.REGIST_GAIN_CODE);
                    btGetCode.setText(str);
                    btGetCode.setClickable(true);
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks so no further messages are posted after the screen is gone.
        cancelTimer();
    }
}
