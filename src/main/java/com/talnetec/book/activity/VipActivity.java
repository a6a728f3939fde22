/*
 * Membership screen: showState renders the cached "associator" flag and hides the buy button for
 * members. getPersonal refreshes that flag from MY_DATA whenever a token is stored. Buying needs a
 * token, so without one LoginActivity opens first; with one, DialogOpenPay offers two payment
 * routes, both of which start AlipayMoney with BUY_VIP. The screen stays registered with EventBus
 * from onCreate to onDestroy, so a PayForBean event reloads the member state, and any activity
 * result does the same.
 */
package com.talnetec.book.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talnetec.book.R;
import com.talnetec.book.base.BaseActivity;
import com.talnetec.book.bean.PayForBean;
import com.talnetec.book.bean.User;
import com.talnetec.book.tool.ShareData;
import com.talnetec.book.tool.web.BaseHandlerCallBack;
import com.talnetec.book.tool.web.WebInterface;
import com.talnetec.book.tool.web.WebService;
import com.talnetec.book.view.DialogOpenPay;
import com.talnetec.book.wxapi.alipay.AlipayMoney;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.HashMap;
import java.util.Map;

/**
 * VIP会员: shows the member state ("associator" 1 = member) and sells the membership through
 * DialogOpenPay and AlipayMoney (buyType BUY_VIP). A PayForBean event re-reads MY_DATA.
 */
public class VipActivity extends BaseActivity {

    private TextView tvState;
    private TextView tvBuy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered after super.onCreate, so initView and initData have already run; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_vip);
        setTitle(getString(R.string.MINE_CELL_VIP));
        tvState = findViewById(R.id.tv_vip_state);
        tvBuy = findViewById(R.id.tv_vip_buy);
        registerBtn(tvBuy);
    }

    @Override
    protected void initData() {
        // The cached state shows at once, and the request may update it afterwards.
        showState();
        getPersonal();
    }

    private void showState() {
        boolean member = "1".equals(ShareData.getStrData("associator"));
        tvState.setText(getString(member ? R.string.PAGE_VIP_STATE_ON : R.string.PAGE_VIP_STATE_OFF));
        tvBuy.setVisibility(member ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_vip_buy) {
            // No token means no login; request code 1 brings control back to onActivityResult,
            // which refreshes the state.
            if (TextUtils.isEmpty(ShareData.getStrData("token"))) {
                startActivityForResult(new Intent(this, LoginActivity.class), 1);
                return;
            }
            DialogOpenPay.showDialog(this, getString(R.string.PAGE_VIP_PRICE), new DialogOpenPay.PayListener() {
                @Override
                public void wechatPay() {
                    // The second argument picks the route: 0 here for WeChat, 1 below for Alipay.
                    new AlipayMoney(VipActivity.this, 0, WebInterface.BUY_VIP);
                }

                @Override
                public void aliPay() {
                    new AlipayMoney(VipActivity.this, 1, WebInterface.BUY_VIP);
                }
            });
        }
    }

    @Subscribe
    public void onEventMainThread(PayForBean bean) {
        getPersonal();
    }

    public void getPersonal() {
        // Without a token there is nothing to fetch, and the cached state stays as it is.
        if (TextUtils.isEmpty(ShareData.getStrData("token"))) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("token", ShareData.getStrData("token"));
        WebService.doRequest(WebService.POST, WebInterface.MY_DATA, map, new BaseHandlerCallBack() {
            @Override
            public void success(int code, String msg, String result) {
                // Only code 0 updates the cache, and the state is redrawn from ShareData after the
                // write.
                if (code == 0) {
                    User user = JSONObject.parseObject(result, User.class);
                    ShareData.addStrData("associator", user.getAssociator() + "");
                    ShareData.addStrData("videoFun", user.getVideoFun() + "");
                    showState();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every request and result code, for example after returning from LoginActivity.
        showState();
        getPersonal();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
