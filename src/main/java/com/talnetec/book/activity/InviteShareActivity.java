/*
 * Invitation and referral screen: shows the user's invite code, balance, invite count, the inviter
 * they are bound to and the users they invited. It offers sharing to WeChat and QQ, withdrawal and
 * binding to an inviter. enjoyShare posts the stored token to the share-page endpoint and fills
 * every view from the SharePageBean reply; it runs from initData and again on every onResume, so
 * coming back from withdrawal fetches fresh figures. bind posts an entered invite code with the
 * device id and, when the reply names a user, swaps the code entry row for that user's photo and
 * name. minMoney and allMoney are filled by enjoyShare and passed to the withdrawal screen.
 */
package com.talnetec.book.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talnetec.book.R;
import com.talnetec.book.base.BaseActivity;
import com.talnetec.book.base.BaseBean;
import com.talnetec.book.base.BaseViewHolder;
import com.talnetec.book.bean.SharePageBean;
import com.talnetec.book.bean.User;
import com.talnetec.book.tool.ImageUtil;
import com.talnetec.book.tool.ShareData;
import com.talnetec.book.tool.T;
import com.talnetec.book.tool.UtilTool;
import com.talnetec.book.tool.web.BaseHandlerCallBack;
import com.talnetec.book.tool.web.WebInterface;
import com.talnetec.book.tool.web.WebService;
import com.talnetec.book.view.CircleImage;
import com.talnetec.book.view.ExpandListView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.HashMap;
import java.util.Map;

public class InviteShareActivity extends BaseActivity {
    /**
     * Views are looked up once in initView; the response callbacks write into them.
     */
    EditText invitecode;
    CircleImage imgPhoto;
    TextView txtName;
    /**
     * bindLiner (code entry) and imgPhotoliner (bound inviter) are shown one at a time: each reply
     * that changes them makes one VISIBLE and the other GONE.
     */
    LinearLayout bindLiner;
    LinearLayout imgPhotoliner;
    TextView bindinvite;
    TextView myinvitecode;
    TextView invitewechat;
    TextView invitecicure;
    TextView inviteqq;
    TextView inviteqqcircles;
    TextView invitemoney;
    TextView inviterecord;
    TextView invitegetmoney;
    TextView howperson;
    /**
     * Last parsed share page, replaced on each enjoyShare reply.
     */
    SharePageBean bean;
    ExpandListView invitelistView;
    /**
     * Formatted amounts, each the server figure divided by 100; they stay empty strings until the
     * first reply, and a withdraw tap before then passes the empty strings on.
     */
    String minMoney = "";
    String allMoney = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_invite_share);
        setTitle(getString(R.string.MINE_CELL_SHARE));
        imgPhotoliner = ((LinearLayout) findViewById(R.id.img_photoliner));
        bindLiner = ((LinearLayout) findViewById(R.id.bind_liner));
        invitecode = (EditText) findViewById(R.id.invite_code);
        imgPhoto = (CircleImage) findViewById(R.id.img_photo);
        txtName = ((TextView) findViewById(R.id.txt_name));
        bindinvite = ((TextView) findViewById(R.id.bind_invite));
        myinvitecode = ((TextView) findViewById(R.id.my_invite_code));
        invitewechat = ((TextView) findViewById(R.id.invite_wechat));
        invitecicure = ((TextView) findViewById(R.id.invite_cicure));
        inviteqq = ((TextView) findViewById(R.id.invite_qq));
        inviteqqcircles = ((TextView) findViewById(R.id.invite_qq_circles));
        invitemoney = ((TextView) findViewById(R.id.invite_money));
        inviterecord = ((TextView) findViewById(R.id.invite_record));
        invitegetmoney = ((TextView) findViewById(R.id.invite_getmoney));
        howperson = ((TextView) findViewById(R.id.how_person));
        invitelistView = ((ExpandListView) findViewById(R.id.invite_listView));
        inviterecord.setText(getString(R.string.WITHDRAW_RECORDS)+" >>");

        registerBtn(bindinvite, inviterecord, invitegetmoney, invitewechat, invitecicure, inviteqq, inviteqqcircles);

    }

    @Override
    protected void initData() {
        // First load of the page data; onResume loads it again.
        enjoyShare();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.invite_wechat:
                // All four share targets use the same title, link, description and logo; the two
                // WeChat cases differ only in scene, a chat session versus the timeline.
                UtilTool.sendToWeiXin(
                "藏经阁",
                "http://share.example/guide/",
                "藏经阁是一款佛经大全APP,面向广大僧俗信众提供与佛教相关的内容与服务", BitmapFactory.decodeResource(getResources(), R.mipmap.ic_logo), SendMessageToWX.Req.WXSceneSession);
                break;
            case R.id.invite_cicure:
                UtilTool.sendToWeiXin(
                        "藏经阁",
                        "http://share.example/guide/",
                        "藏经阁是一款佛经大全APP,面向广大僧俗信众提供与佛教相关的内容与服务", BitmapFactory.decodeResource(getResources(), R.mipmap.ic_logo), SendMessageToWX.Req.WXSceneTimeline);
                break;
            case R.id.invite_qq:
                // The two QQ cases differ only in the last argument, 2 here and 1 below, which
                // UtilTool.shareToQQ interprets.
                UtilTool.shareToQQ(
                        this,
                        "藏经阁",
                        "藏经阁是一款佛经大全APP,面向广大僧俗信众提供与佛教相关的内容与服务",
                        "http://share.example/guide/",
                        R.drawable.ic_logo,
                        2);
                break;
            case R.id.invite_qq_circles:
                UtilTool.shareToQQ(
                        this,
                        "藏经阁",
                        "藏经阁是一款佛经大全APP,面向广大僧俗信众提供与佛教相关的内容与服务",
                        "http://share.example/guide/",
                        R.drawable.ic_logo,
                        1);
                break;
            case R.id.invite_getmoney:
                //提现
                startActivity(GetMoneyActivity.class, "minMoney", minMoney, "balance", allMoney);
                break;
            case R.id.invite_record:
                //记录
                startActivity(DepositShareActivity.class);
                break;
            case R.id.bind_invite:
                //绑定其他用户
                bind();
                break;
            case R.id.iv_app_return:
                finish();
                break;
        }
    }

    private void bind() {
        // Trimmed, so a code of only spaces counts as empty and is rejected before any request is
        // made.
        String code = invitecode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            T.showShort(getString(R.string.SHARE_NOTICE_INPUT_CODE));
            return;
        }
        Map<String, Object> paramsMap = new HashMap<>();
        // The request identifies the user by the stored token and the device by the IMEI from
        // UtilTool.
        paramsMap.put("token", ShareData.getStrData("token"));
        paramsMap.put("invitCode", code);
        paramsMap.put("deviceId", UtilTool.getIMEI(InviteShareActivity.this));
        WebService.doRequest(WebService.POST, WebInterface.BINDPEOPLE, paramsMap,
                new BaseHandlerCallBack() {
                    @Override
                    public void success(int errCode, String msg, String body) {
                        if (errCode == 0) {
                            User bean = JSON.parseObject(body, User.class);
                            // A reply with a name means the binding took effect, so the entry row
                            // is hidden and the inviter shown; an empty name leaves the entry row
                            // showing.
                            if (!TextUtils.isEmpty(bean.getName())) {
                                bindLiner.setVisibility(View.GONE);
                                imgPhotoliner.setVisibility(View.VISIBLE);
                                txtName.setText(bean.getName());
                                // Photo paths from the server are relative and get a fixed image
                                // host prepended; the same pattern is used for every photo on this
                                // screen.
                                ImageUtil.loadPhotoImage(InviteShareActivity.this, "http://images.example/" + bean.getPhoto(), imgPhoto);
                            } else {
                                bindLiner.setVisibility(View.VISIBLE);
                                imgPhotoliner.setVisibility(View.GONE);
                            }
                        }
                        // The server message is shown for every reply that reaches success,
                        // including non-zero error codes.
                        T.showShort(msg);
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the page data on every return to the screen.
        enjoyShare();
    }

    private void enjoyShare() {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("token", ShareData.getStrData("token"));
        WebService.doRequest(WebService.POST, WebInterface.SHAREPAGE, paramsMap,
                new BaseHandlerCallBack() {
                    @Override
                    public void success(int errCode, String msg, String body) {
                        // An empty body or error code is ignored, leaving the previous values on
                        // screen.
                        if (errCode == 0 && !TextUtils.isEmpty(body)) {
                            bean = JSON.parseObject(body, SharePageBean.class);
                            myinvitecode.setText(bean.getInviteCode());
                            String mon = bean.getMoney();
                            // An empty amount counts as 0; a non-numeric string would make
                            // parseDouble throw a NumberFormatException.
                            double dMon = TextUtils.isEmpty(mon) ? 0 : Double.parseDouble(mon);
                            // Amounts arrive scaled by 100 and are divided down before formatting:
                            // a money value of "1234" gives 12.34, which saveNumber formats and
                            // the label shows after "¥ ".
                            allMoney = UtilTool.saveNumber(dMon / 100);
                            String minMon = bean.getMinMoney();
                            double dMinMon = TextUtils.isEmpty(minMon) ? 0 : Double.parseDouble(minMon);
                            minMoney = UtilTool.saveNumber(dMinMon / 100);

                            // The withdraw button is enabled with the green background only when
                            // the balance is present and positive; an empty, zero or negative
                            // value disables it with the plain background.
                            if (!TextUtils.isEmpty(mon)) {
                                if (dMon > 0) {
                                    invitegetmoney.setEnabled(true);
                                    invitegetmoney.setBackground(getResources().getDrawable(R.drawable.get_money_green));
                                } else {
                                    invitegetmoney.setEnabled(false);
                                    invitegetmoney.setBackground(getResources().getDrawable(R.drawable.get_money));
                                }
                            } else {
                                invitegetmoney.setEnabled(false);
                                invitegetmoney.setBackground(getResources().getDrawable(R.drawable.get_money));
                            }
                            invitemoney.setText("¥ "+ allMoney);
                            // The invite count is shown with a suffix meaning persons.
                            howperson.setText(bean.getInvitTotal() + "人");
                            // A null bindPeople means no inviter yet, so the code entry row is
                            // offered.
                            if (bean.getBindPeople() == null) {
                                bindLiner.setVisibility(View.VISIBLE);
                                imgPhotoliner.setVisibility(View.GONE);
                            } else {
                                bindLiner.setVisibility(View.GONE);
                                imgPhotoliner.setVisibility(View.VISIBLE);
                                txtName.setText(bean.getBindPeople().getName());
                                ImageUtil.loadPhotoImage(InviteShareActivity.this, "http://images.example/" + bean.getBindPeople().getPhoto(), imgPhoto);
                            }
                            // With no invited users the list is hidden and no adapter is set, so
                            // an adapter from an earlier reply stays attached to the hidden list.
                            if (bean.getShareInfo() == null || bean.getShareInfo().size() == 0) {
                                invitelistView.setVisibility(View.GONE);
                                return;
                            }
                            // Each row binds one ShareInfoBean into share_page_item: name, bind
                            // date and photo.
                            BaseBean adapter = new BaseBean<SharePageBean.ShareInfoBean>(InviteShareActivity.this, bean.getShareInfo(), R.layout.share_page_item) {
                                @Override
                                public void setData(BaseViewHolder holder, SharePageBean.ShareInfoBean item, int position) {
                                    TextView tvname = (TextView) holder.getView(R.id.share_name);
                                    CircleImage imgPhoto = (CircleImage) holder.getView(R.id.share_img);
                                    TextView tvdate = (TextView) holder.getView(R.id.share_date);

                                    tvname.setText(item.getName());
                                    tvdate.setText(item.getBindDate());
                                    ImageUtil.loadPhotoImage(InviteShareActivity.this, "http://images.example/" + item.getPhoto(), imgPhoto);
                                }
                            };
                            invitelistView.setAdapter(adapter);
                        }
                    }
                });
    }


}
