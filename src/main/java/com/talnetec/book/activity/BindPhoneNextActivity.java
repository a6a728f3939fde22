/*
 * Second step of binding a phone: the user requests a verification code for the number passed in,
 * then submits it with the stored token to bind the phone. A successful code request starts a
 * one-second countdown on a background executor. Each tick posts to userHandler, which shows the
 * remaining seconds and disables the button; at the end the handler re-enables the button and the
 * counter is reset. A successful bind returns RESULT_OK, so the previous step closes as well.
 */
package com.talnetec.book.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talnetec.book.R;
import com.talnetec.book.base.BaseActivity;
import com.talnetec.book.tool.ShareData;
import com.talnetec.book.tool.T;
import com.talnetec.book.tool.web.BaseHandlerCallBack;
import com.talnetec.book.tool.web.WebInterface;
import com.talnetec.book.tool.web.WebService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BindPhoneNextActivity extends BaseActivity {
    Button btgetcode;
    EditText etcode;
    TextView tvdone;
    /**
     * Both values are filled from the previous screen's extras in initView.
     */
    String editCode = "", phone = "";
    private static final int COUNT_DOWN = 0X1;
    private static final int COUNT_OVER = 0X2;
    // 验证码倒数
    private final int CAPTCHA_LIMIT = 60;
    /**
     * Starts at 60, is decremented on the executor thread, and is set back to 60 by cancelTimer.
     */
    private int captchaCount = CAPTCHA_LIMIT;

    private ScheduledExecutorService executorService;

    @Override
    protected void initData() {

    }

    @SuppressLint("HandlerLeak")
    Handler userHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case COUNT_DOWN:
                    // Shows the count after it was decremented: the first tick turns 60 into 59
                    // and shows "59S".
                    String str = captchaCount + "S";
                    btgetcode.setText(str);
                    btgetcode.setClickable(false);
                    break;
                case COUNT_OVER:
                    str = getString(R.string.REGIST_GAIN_CODE);
                    btgetcode.setText(str);
                    btgetcode.setClickable(true);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_bind_phone_next);
        setTitle(getString(R.string.MINE_BIND_PHONE));
        phone = getIntent().getStringExtra("phone");
        editCode = getIntent().getStringExtra("editCode");
        etcode = (EditText) findViewById(R.id.et_code);
        btgetcode = (Button) findViewById(R.id.bt_get_code);
        tvdone = (TextView) findViewById(R.id.tv_done);
        registerBtn(btgetcode, tvdone);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.bt_get_code://验证码
                getCode();
                break;
            case R.id.tv_done://完成
                dones();
                break;
        }
    }

    private void getCode() {
        // The number comes only from the intent extra; this screen has no field to edit it.
        if (TextUtils.isEmpty(phone)) {
            T.showShort(getString(R.string.ERROR_MOBILEPHONE));
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        WebService.doRequest(WebService.GET, WebInterface.GET_CODE, map, new BaseHandlerCallBack() {
            @Override
            public void success(int code, String msg, String data) {
                if (code == 0) {
                    // The countdown starts only when the server accepts the request, so a failed
                    // request leaves the button usable.
                    startTimer();
                }
            }
        });
    }

    private void dones() {
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("token", ShareData.getStrData("token"));
        map.put("code", etcode.getText().toString());
        WebService.doRequest(WebService.POST, WebInterface.BIND_PHONE, map, new BaseHandlerCallBack() {
            @Override
            public void success(int code, String msg, String data) {
                if (code == 0) {
                    T.showShort(getString(R.string.MINE_BIND_SUCCESS));
                    // RESULT_OK tells the first screen to close as well.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // Any nonzero reply code shows the already-registered message, whatever the
                    // server's msg says.
                    T.showShort(getString(R.string.REGIST_PHONE_REGISTED));
                }
            }
        });
    }

    /**
     * 启动执行
     */
    private void startTimer() {
        // The null check stops a second tap from starting a second countdown while one is running;
        // the handler also makes the button unclickable.
        if (executorService == null) {
            executorService = Executors.newSingleThreadScheduledExecutor();
            executorService.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    // From 60, this posts 60 COUNT_DOWN ticks showing 59S down to 0S, then
                    // COUNT_OVER on the 61st run, about one minute after the request.
                    if (captchaCount > 0) {
                        captchaCount--;
                        userHandler.sendEmptyMessage(COUNT_DOWN);
                    } else {
                        userHandler.sendEmptyMessage(COUNT_OVER);
                        cancelTimer();
                    }
                }
            }, 0, 1000, TimeUnit.MILLISECONDS);
        }
    }

    private void cancelTimer() {
        // Resetting first lets the next countdown start again from 60; shutdown stops further
        // runs, and clearing the field lets startTimer create a new executor.
        captchaCount = CAPTCHA_LIMIT;
        if (executorService != null) {
            executorService.shutdown();
            executorService = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the executor so it no longer posts to the handler after the screen is gone.
        cancelTimer();
    }

}
