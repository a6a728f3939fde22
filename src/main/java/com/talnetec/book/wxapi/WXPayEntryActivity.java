/*
 * Receives the payment results the WeChat SDK delivers after AlipayMoney sends a PayReq, then
 * closes itself. A successful pay response posts a PayForBean on the default EventBus and shows a
 * success toast, and a failed one shows a failure toast.
 */
package com.talnetec.book.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.talnetec.book.R;
import com.talnetec.book.application.BookApplication;
import com.talnetec.book.bean.PayForBean;
import com.talnetec.book.tool.T;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {

			if(!BookApplication.mWxApi.handleIntent(getIntent(), this)) {		
		    	Log.v("--","参数不合法，未被SDK处理，退出");
		    	finish();
		    }
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	 
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	 
		setIntent(intent);
		// Handling the new intent here lets a result that arrives while this activity is already
		// on top still reach onResp.
		BookApplication.mWxApi.handleIntent(intent, this);
	}
	
	@Override
	public void onReq(BaseReq req) {

	}
	
	@Override
	public void onResp(BaseResp resp) {
		// Responses of any other type skip both the toast and the event but still reach the finish
		// below.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) { //支付结果
			if ( resp.errCode == BaseResp.ErrCode.ERR_OK ) {
				EventBus.getDefault().post(new PayForBean());
				T.showShort(getResources().getText(R.string.COMMON_PAY_SUCCESS));
			}else{
				T.showShort(getResources().getText(R.string.COMMON_PAY_FAILED));
			}
		}
		finish();
	}
	
}
