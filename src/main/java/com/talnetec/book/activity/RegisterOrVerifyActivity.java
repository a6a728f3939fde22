/*
 * Checks a phone number and an image captcha, then asks the server whether the number is
 * registered and opens the next step. The title from the intent selects the mode. With the
 * register title, SetPasswordActivity opens only for an unregistered number; with any other title,
 * ReSetPasswordActivity opens only for a registered one. Either child is started for a result.
 */
package com.talnetec.book.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnetec.book.R;
import com.talnetec.book.base.BaseActivity;
import com.talnetec.book.tool.CodeUtils;
import com.talnetec.book.tool.JsonUtils;
import com.talnetec.book.tool.PhoneCheck;
import com.talnetec.book.tool.T;
import com.talnetec.book.tool.UtilTool;
import com.talnetec.book.tool.web.BaseHandlerCallBack;
import com.talnetec.book.tool.web.WebInterface;
import com.talnetec.book.tool.web.WebService;

import java.util.HashMap;
import java.util.Map;

public class RegisterOrVerifyActivity extends BaseActivity {
	private ImageView ivCode;
	private EditText etPhone, etCode;
	private CodeUtils codeUtils;
	private String title;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		statusBarNull();
		setContentView(R.layout.activity_phone_verify);
		title = getIntent().getStringExtra("title");
		setTitle(title);
		ivCode = (ImageView)findViewById(R.id.iv_code);
		etPhone = (EditText)findViewById(R.id.et_phone);
		etCode = (EditText)findViewById(R.id.et_code);
		TextView tvNext = (TextView)findViewById(R.id.tv_next);

		registerBtn(ivCode, tvNext);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()){
			case R.id.iv_code:// 获取图片验证码
				changeCode();
				break;
			case R.id.tv_next:
				next();
				break;
			
			default:
				break;
		}
	}

	@Override
	protected void initData() {
		// Draws the first image code so that codeUtils is set before next compares against it;
		// tapping the image draws a new one.
		changeCode();
	}

	// 图片验证码
	private void changeCode () {
		// Each call replaces codeUtils, so only the most recently shown code is accepted.
		codeUtils = UtilTool.setCode(ivCode);
	}

	private void next() {
		String phone = etPhone.getText().toString();
		if (!TextUtils.isEmpty(phone) && PhoneCheck.isPhone(phone)) {
			String imageCode = etCode.getText().toString();
			// The image code is checked only here on the device, with case-sensitive equals; a
			// mismatch stops before any request is made.
			if (TextUtils.isEmpty(imageCode) || !imageCode.equals(codeUtils.getCode())) {
				T.showShort(getString(R.string.ERROR_IMAGE_CODE));
				return ;
			}
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("phone", phone);
			WebService.doRequest(WebService.POST, WebInterface.IS_REGISTER, params, new BaseHandlerCallBack() {

				@Override
				public void success(int code, String msg, String result) {
					if (code == 0) {
						Map<String, Object> data = JsonUtils.json2Map(result);
						// phoneStatus 0 is treated as not registered and 1 as registered, as the
						// branches below show.
						int status = (Integer) data.get("phoneStatus");
						if (title.equals(getString(R.string.LOGIN_REGIST))) {
							if (status == 0) {
								Intent intent = new Intent();
								intent.setClass(RegisterOrVerifyActivity.this, SetPasswordActivity.class);
								intent.putExtra("phone", phone);
								// Both children use request code 0; onActivityResult looks only at
								// the result code.
								startActivityForResult(intent, 0);
							}else {
								T.showShort(getString(R.string.REGIST_PHONE_REGISTED));
							}
						}else {
							if (status == 1) {
								Intent intent = new Intent();
								intent.setClass(RegisterOrVerifyActivity.this, ReSetPasswordActivity.class);
								intent.putExtra("phone", phone);
								startActivityForResult(intent, 0);
							}else {
								T.showShort(getString(R.string.REGIST_PHONE_UNREGISTED));
							}
						}
					}
				}
			});
		}else {
			T.showShort(getString(R.string.ERROR_MOBILEPHONE));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both child screens set RESULT_OK on success, which closes this screen too; going back
		// from a child (RESULT_CANCELED) keeps it open.
		if (resultCode == RESULT_OK) {
			finish();
		}
	}
}
