/*
 * Receives the callbacks the WeChat SDK routes to this activity, passes each launching or
 * re-delivered intent to BookApplication.mWxApi, and closes once a response is handled. If the SDK
 * does not accept the intent, the activity finishes at once. A successful sign-in response leaves
 * its authorization code in static fields of BookApplication, which is the only way the result
 * leaves this screen.
 */
package com.talnetec.book.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.talnetec.book.R;
import com.talnetec.book.application.BookApplication;
import com.talnetec.book.tool.T;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			if (!BookApplication.mWxApi.handleIntent(getIntent(), this)) {
				Log.v("--", "参数不合法，未被SDK处理，退出");
				finish();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Replacing the stored intent keeps getIntent in step with the latest delivery, which the
		// SDK then dispatches to onReq or onResp again.
		setIntent(intent);
		BookApplication.mWxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

		Toast.makeText(WXEntryActivity.this,
				"baseresp.getType = " + req.getType(), Toast.LENGTH_SHORT).show();
		switch (req.getType()) {

			default:
				break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {

		// Every branch ends in finish; only the denied and send-failed codes show the common
		// failure toast, while cancel and all other codes close silently.
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:// 用户同意
				// A finished share answers here too; only a sign-in answer carries a code.
				if (resp instanceof SendAuth.Resp) {
					BookApplication.WX_CODE = ((SendAuth.Resp)resp).code;
					BookApplication.type = 0;
				}
				finish();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:// 用户不同意：
				finish();
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:// 用户拒绝授权：
				T.showShort(this.getString(R.string.COMMON_FAILED));

				finish();
				break;
			case BaseResp.ErrCode.ERR_SENT_FAILED:// 发送失败：
				T.showShort(this.getString(R.string.COMMON_FAILED));

				finish();
				break;
			case BaseResp.ErrCode.ERR_UNSUPPORT:// 不支持错误：
			default:
				finish();
				break;
		}
	}

}
