/*
 * Starts an in-app payment as soon as it is constructed, asking the server for signed order data
 * and handing it to either the WeChat SDK or the Alipay PayTask. Both routes send the token, a
 * channel number and buyType to WebInterface.PAYFORMONEY. The WeChat route builds a PayReq and
 * sends it, leaving the result to WXPayEntryActivity. The Alipay route passes the order string
 * through mHandler to a worker thread, and the worker's result map comes back through mHandler as
 * SDK_PAY_FLAG to be checked, announced on EventBus and shown as a toast.
 */
package com.talnetec.book.wxapi.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.talnetec.book.R;
import com.talnetec.book.application.BookApplication;
import com.talnetec.book.bean.PayForBean;
import com.talnetec.book.bean.WechatPayfor;
import com.talnetec.book.tool.ShareData;
import com.talnetec.book.tool.T;
import com.talnetec.book.tool.web.BaseHandlerCallBack;
import com.talnetec.book.tool.web.WebInterface;
import com.talnetec.book.tool.web.WebService;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AlipayMoney {


    private static final int SDK_PAY_FLAG = 1;

    private static final int ALIPATY_OK = 0;
    /**
     * 支付宝消息处理
     */
    private Handler mHandler = new Handler() {


        public void handleMessage(Message msg) {
            switch (msg.what) {

                case ALIPATY_OK: {
                    final String orderInfo = (String)msg.obj;
                    Runnable payRunnable = new Runnable() {

                        @Override
                        public void run() {
                            // payV2 blocks until the payment flow ends, which is why it runs on
                            // its own thread; its result map is sent back to mHandler as
                            // SDK_PAY_FLAG.
                            PayTask alipay = new PayTask(context);
                            Map<String, String> result = alipay.payV2(orderInfo, true);
                            Log.i("msp", result.toString());

                            Message msg = new Message();
                            msg.what = SDK_PAY_FLAG;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };
                    // 必须异步调用
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                }
                    break;

                case SDK_PAY_FLAG: {

                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 通知支付成功
                        EventBus.getDefault().post(new PayForBean());
                        T.showShort(context.getResources().getText(R.string.COMMON_PAY_SUCCESS));
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        T.showShort(context.getResources().getText(R.string.COMMON_PAY_FAILED));
                    }
                }
                    break;

                default:
                    break;

            }
        }
    };
    Activity context;
    int buyType;
    PayReq req;

    /**
     * A type of 0 chooses WeChat and 1 chooses Alipay, matching the type sent to the server; any
     * other value sends nothing. For example, type 1 with buyType 3 posts the token, type 1 and
     * buyType 3, and the alipay string in the reply starts the Alipay flow.
     */
    public AlipayMoney(Activity context,int type,int buyType) {
        this.context = context;
        if (type==0){
            payforWechat(buyType);
        }else if (type==1){
            payforAlipay(buyType);
        }
    }

    /**
     * 支付宝支付接口
     */
    private void payforAlipay(int buyType){
        Map<String,Object> parameters =  new HashMap<>();
        parameters.put("token", ShareData.getStrData("token"));
        parameters.put("type",1);//0=微信,1=支付宝
        parameters.put("buyType",buyType);


        WebService.doRequest(WebService.POST, WebInterface.PAYFORMONEY, parameters, new BaseHandlerCallBack() {
            @Override
            public void success(int code, String msg, String data) {
                // A non-zero code is dropped without any message to the user.
                if (code == 0){

                    JSONObject jsonObject = JSON.parseObject(data);
                    String alipay = jsonObject.getString("alipay");

                    // The order string goes through mHandler so that the pay thread is started
                    // from the handler's thread.
                    Message message = new Message();
                    message.what = ALIPATY_OK;
                    message.obj = alipay;
                    mHandler.sendMessage(message);
                }
            }
        });

    }

    /**
     * 微信支付接口
     */
    private void payforWechat(int buyType){
        Map<String,Object> parameters =  new HashMap<>();
        parameters.put("token", ShareData.getStrData("token"));
        parameters.put("type",0);//0=微信,1=支付宝
        parameters.put("buyType",buyType);

        WebService.doRequest(WebService.POST, WebInterface.PAYFORMONEY, parameters, new BaseHandlerCallBack() {
            @Override
            public void success(int code, String msg, String data) {
                if (code == 0){
                    JSONObject jsonObject = JSON.parseObject(data);
                    String WxInfo = jsonObject.getString("wx");
                    // A reply without a wx object ends here silently.
                    if (WxInfo == null){
                        return;
                    }
                    WechatPayfor wechatPayfor =  JSON.parseObject(WxInfo,WechatPayfor.class);
                    // The package value is read from the raw JSON by its key rather than taken
                    // from WechatPayfor.
                    String pagages = JSON.parseObject(WxInfo).getString("package");

                    req = new PayReq();
                    req.appId = wechatPayfor.getAppid();
                    req.partnerId = wechatPayfor.getPartnerid();
                    req.prepayId = wechatPayfor.getPrepayid();
                    req.nonceStr = wechatPayfor.getNoncestr();
                    req.timeStamp = wechatPayfor.getTimestamp();
                    req.packageValue = pagages;
                    req.sign = wechatPayfor.getSign();

                    // The SDK answers this request through WXPayEntryActivity.onResp, not through
                    // this class.
                    BookApplication.mWxApi.sendReq(req);
                }
            }
        });
    }

}
