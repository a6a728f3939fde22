/*
 * Buys VIP membership and audio rights in the app under Robolectric, checking both the screens and
 * the account the server reports afterwards. The first test goes from a book's detail page through
 * its prompt to VipActivity and pays with Alipay twice. PayTask.setPaid is toggled so that the
 * first payment fails and the second succeeds. The second test opens an album list from the home
 * banner and buys through the WeChat dialog. It replays WeChat's answer into WXPayEntryActivity,
 * posting the server notification itself before the success answer. Helpers click dialog views,
 * wait for a given toast, post to the server and fetch the current user through me.
 */
package com.talnetec.book.purchase;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.talnetec.book.R;
import com.talnetec.book.Session;
import com.talnetec.book.activity.BooksDetailActivity;
import com.talnetec.book.activity.HomeActivity;
import com.talnetec.book.activity.UserActivity;
import com.talnetec.book.activity.VipActivity;
import com.talnetec.book.bean.User;
import com.talnetec.book.stubserver.Device;
import com.talnetec.book.stubserver.StubServer;
import com.talnetec.book.tool.ShareData;
import com.talnetec.book.tool.web.WebInterface;
import com.talnetec.book.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.youth.banner.Banner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** VIP and audio rights bought through DialogOpenPay and AlipayMoney, Alipay and WeChat. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    @Rule
    public final TestRule device = Device.rule();

    @Test
    public void vipFromBookDetailIsBoughtWithAlipayOnlyWhenPaid() throws Exception {
        Session.newUser("13700137201");
        // The user screen is built first and kept, so its list can be checked after a purchase
        // made from other screens.
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        BooksDetailActivity detail = (BooksDetailActivity) Device.start(new Intent(RuntimeEnvironment.getApplication(),
                BooksDetailActivity.class).putExtra("ebookId", "e1").putExtra("title", "Book"));
        detail.findViewById(R.id.iv_down).performClick();
        // Confirming the detail page's download prompt is what starts VipActivity.
        click(ShadowDialog.getLatestDialog(), R.id.bt_tishi_sure);
        VipActivity vip = (VipActivity) Device.start(shadowOf(detail).getNextStartedActivity());
        TextView state = vip.findViewById(R.id.tv_vip_state);

        // PayTask is not set to paid yet, so this Alipay attempt ends in the failure toast and the
        // account stays non-VIP.
        pay(vip, R.id.tv_pay_alipay, R.string.COMMON_PAY_FAILED);
        assertEquals(vip.getString(R.string.PAGE_VIP_STATE_OFF), state.getText().toString());
        assertEquals(0, me().getAssociator());

        // setPaid is reset in finally, so a failed assertion cannot leave the static paid flag on
        // for later tests.
        PayTask.setPaid(true);
        try {
            pay(vip, R.id.tv_pay_alipay, R.string.COMMON_PAY_SUCCESS);
        } finally {
            PayTask.setPaid(false);
        }
        String on = vip.getString(R.string.PAGE_VIP_STATE_ON);
        // Three effects of success are awaited together: the VIP label turns on, the detail page's
        // openpay field becomes true and the user list shows 7 rows.
        Device.idleUntil(() -> on.equals(state.getText().toString()) && ReflectionHelpers.<Boolean>getField(detail, "openpay")
                && ((ListView) user.findViewById(R.id.lv_user)).getAdapter().getCount() == 7);
        assertEquals(View.GONE, vip.findViewById(R.id.tv_vip_buy).getVisibility());
        // Buying VIP leaves the audio right at 0.
        assertEquals(0, me().getVideoFun());
    }

    @Test
    public void audioRightsFromAlbumSearchAreBoughtWithWeChat() throws Exception {
        Session.newUser("13700137202");
        HomeActivity home = Device.launch(HomeActivity.class);
        Banner banner = home.findViewById(R.id.banner_home);
        // The first banner page opens the album list inside the home activity, so lv_album is
        // looked up on home.
        banner.getViewPager().getChildAt(0).performClick();
        Device.idleUntil(() -> home.findViewById(R.id.lv_album) != null);
        ListView albums = home.findViewById(R.id.lv_album);
        // Two albums are expected, and the first one starts locked.
        Device.idleUntil(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, lock(albums));

        albums.performItemClick(null, 0, 0);
        click(ShadowDialog.getLatestDialog(), R.id.bt_tishi_sure);
        // The last order id is read before WeChat is chosen, so the wait below sees when a new
        // order has been made.
        String before = StubServer.get().lastOrderId();
        click(ShadowDialog.getLatestDialog(), R.id.tv_pay_wechat);
        Device.idleUntil(() -> !Objects.equals(before, StubServer.get().lastOrderId()));

        // Error code -2 from WeChat shows the failure toast and grants nothing.
        wechatAnswers(-2, R.string.COMMON_PAY_FAILED);
        assertEquals(0, me().getVideoFun());
        // The server is notified for the latest order before the success answer, so the right is
        // granted when the app reacts to success.
        post("wxpay_notify", "prepayid=" + StubServer.get().lastOrderId());
        wechatAnswers(0, R.string.COMMON_PAY_SUCCESS);
        Device.idleUntil(() -> lock(albums) == View.GONE);
        // Buying audio rights leaves the VIP flag at 0.
        assertEquals(0, me().getAssociator());
    }

    private static int lock(ListView list) {
        // Inflates the first row with a null convertView and reports its lock icon's visibility.
        return list.getAdapter().getView(0, null, list).findViewById(R.id.iv_lock).getVisibility();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    /**
     * Opens the buy dialog and picks the channel, then waits until the latest toast equals the
     * given string; String.valueOf turns a missing toast into "null", so equals never gets null.
     */
    private static void pay(VipActivity vip, int channel, int toast) {
        vip.findViewById(R.id.tv_vip_buy).performClick();
        click(ShadowDialog.getLatestDialog(), channel);
        String text = vip.getString(toast);
        Device.idleUntil(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** Plays WeChat returning to the app with its pay response, as handleIntent expects the intent. */
    private static void wechatAnswers(int errCode, int toast) throws Exception {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle b = new Bundle();
        // toBundle writes errCode into the bundle under the SDK's own keys, which the entry
        // activity reads back.
        resp.toBundle(b);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null, 0, "com.tencent.mm"));
        // Toasts are cleared first, so a matching toast from an earlier call cannot satisfy the
        // wait.
        ShadowToast.reset();
        Device.start(intent);
        String text = RuntimeEnvironment.getApplication().getString(toast);
        Device.idleUntil(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    static void post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://app.bookstore.example/ebook/appservice/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        // Any reply other than 200 fails the test, so a rejected notification is caught here.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    static User me() {
        // Reads the account from the server with the stored token and maps the JSON onto User, so
        // asserts see server state rather than what screens show.
        return JSON.parseObject(Session.request(WebInterface.MY_DATA, "token", ShareData.getStrData("token")), User.class);
    }
}
