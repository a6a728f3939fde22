/*
 * Lets a user whose phone number arrives in the launching intent request an SMS code and then set
 * a new password. When the server accepts the code request, getCode starts a one-second background
 * countdown. The countdown posts messages to userHandler, which relabels and locks the code button
 * on the main thread. resetPassword checks the code and both password fields on the device before
 * sending them, then returns RESULT_OK and closes on success. cancelTimer ends the countdown when
 * it reaches zero and again in onDestroy.
 */
package com.talnetec.book.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

/**
 * 重置密码
 */
public class ReSetPasswordActivity extends BaseActivity {
	/**
	 * Values of msg.what sent from the timer thread to userHandler: one per tick, and one when the
	 * countdown ends.
	 */
	private final static int COUNT_DOWN = 1;
	private final static int COUNT_OVER = 2;

	private EditText etCode, etPassword, etRePassword;
	private Button btGetCode;
	private String phone;


    /**
     * Non-null only while a countdown runs; startTimer checks it, so a second successful code
     * request does not start a second timer.
     */
    private ScheduledExecutorService executorService;
    private final int CAPTCHA_LIMIT = 60;
    /**
     * Seconds left before another code may be requested. The timer thread writes it and
     * userHandler reads it on the main thread; cancelTimer sets it back to 60.
     */
    private int captchaCount = CAPTCHA_LIMIT;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		statusBarNull();
		setContentView(R.layout.activity_password);
		setTitle(getString(R.string.LOGIN_RESET_PWD));

		AutoLinkStyleTextView autoAgree = (AutoLinkStyleTextView) findViewById(R.id.auto_agree);
		btGetCode = (Button) findViewById(R.id.bt_get_code);
		etCode = (EditText) findViewById(R.id.et_code);
		etPassword = (EditText) findViewById(R.id.et_password);
		etRePassword = (EditText) findViewById(R.id.et_re_password);
		Button btFinish = (Button) findViewById(R.id.bt_finish);
		autoAgree.setVisibility(View.GONE);

		registerBtn(btGetCode, btFinish);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		// The phone number comes only from the launching intent; getCode and resetPassword both
		// stop early when it is missing or empty.
		phone = intent.getStringExtra("phone");

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bt_get_code:// 获取验证码
			getCode();
			break;
		case R.id.bt_finish:
			resetPassword();
			break;

		default:
			break;
		}
	}
	/**
	 * 获取验证码
	 */
	private void getCode() {
		if (TextUtils.isEmpty(phone)) {
			T.showShort(getString(R.string.ERROR_MOBILEPHONE));
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		WebService.doRequest(WebService.GET, WebInterface.GET_CODE, params, new BaseHandlerCallBack() {

			@Override
			public void success(int status, String msg, String data) {
				// Only status 0 starts the countdown; with any other status the button stays
				// enabled so the user can ask again.
				if (status == 0) {
					startTimer();
				}
			}
		});
	}

	/**
	 * 提交重置密码
	 */
	private void resetPassword() {
		if (TextUtils.isEmpty(phone)) {
			return;
		}
		String code = etCode.getText().toString();
		String password = etPassword.getText().toString();
		String rePassword = etRePassword.getText().toString();
		// The checks run in the order code, password, repeat. The first failure shows its message
		// and stops, and nothing is sent until all of them pass.
		if (TextUtils.isEmpty(code)) {
			T.showShort(getString(R.string.ERROR_SMS_CODE));
			return;
		}
		// An empty password and one that PhoneCheck.codeCheck rejects get the same error message.
		if (TextUtils.isEmpty(password) || !PhoneCheck.codeCheck(password)) {
			T.showShort(getString(R.string.ERROR_PASSWORD));
			return;
		}
		if (!password.equals(rePassword)) {
			T.showShort(getString(R.string.ERROR_PASSWORD_UNEQUAL));
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phone);
		params.put("password", password);
		params.put("code", code);

		WebService.doRequest(WebService.GET, WebInterface.RESET_PASSWORD, params, new BaseHandlerCallBack() {

			@Override
			public void success(int status, String msg, String data) {
				if (status == 0) {
					T.showShort(getString(R.string.LOGIN_RESET_PWD_SUCCESS));
					Intent it = new Intent();
					// RESULT_OK tells RegisterOrVerifyActivity to finish as well, so the whole
					// reset flow closes together.
					setResult(RESULT_OK, it);
					finish();
				}
			}
		});
	}

	/**
	 * 倒数
	 */
    private void startTimer () {
        // The first run has zero delay, so the button shows 59S at once and 58S a second later.
        if (executorService == null) {
            executorService = Executors.newSingleThreadScheduledExecutor();
            executorService.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    /**获取验证码：轮询计时*/
                    if (captchaCount>0) {
                        // Example: after 60 ticks captchaCount is 0 and the label reads 0S; the
                        // next tick takes the else branch.
                        captchaCount--;
                        userHandler.sendEmptyMessage(COUNT_DOWN);
                    } else {
                        userHandler.sendEmptyMessage(COUNT_OVER);
                        // This runs inside the executor's own task; shutdown lets the current run
                        // finish and cancels further periodic runs.
                        cancelTimer();
                    }
                }
            }, 0, 1000, TimeUnit.MILLISECONDS);
        }
    }

	/**
	 * synchronized because the timer thread and onDestroy on the main thread can both call it.
	 * Resetting the count first means the next startTimer counts a full 60 seconds.
	 */
	private synchronized void cancelTimer () {
        captchaCount = CAPTCHA_LIMIT;
        if (executorService != null) {
            executorService.shutdown();
            executorService = null;
        }
    }

	/**
	 * Built with the no-argument constructor while the activity is created, so handleMessage runs
	 * on the main thread's looper.
	 */
	@SuppressLint("HandlerLeak")
    Handler userHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
            switch (msg.what) {
                case COUNT_DOWN :
                    String text = captchaCount + "S";
                    btGetCode.setText(text);
                    // The button is unclickable during the countdown, so no further code requests
                    // can be sent.
                    btGetCode.setClickable(false);
                    break;
                case COUNT_OVER :
                    String reget = getString(R.string.REGIST_GAIN_CODE);
                    btGetCode.setText(reget);
                    btGetCode.setClickable(true);
                    break;
                default:
            		break;
            }
		}
	};

    @Override
    protected void onDestroy () {
        super.onDestroy();
        // Shuts down the executor so no further ticks post messages after the activity is
        // destroyed.
        cancelTimer();
    }
}
