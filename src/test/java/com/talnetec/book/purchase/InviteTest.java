/*
 * Drives the invite screen and the screens it opens under Robolectric, with Session logging in or
 * creating a user before each screen is built. Each test starts an activity and waits with
 * Device.idleUntil for asynchronous loads to fill views. It then clicks views and follows the
 * started intents with Device.start to the next screen. submit presses the withdrawal button and
 * follows to the RenderActivity result page, and text reads a TextView's string from either an
 * activity or a view. The expected values come from the server's data for each user.
 */
package com.talnetec.book.purchase;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talnetec.book.R;
import com.talnetec.book.Session;
import com.talnetec.book.activity.DepositShareActivity;
import com.talnetec.book.activity.GetMoneyActivity;
import com.talnetec.book.activity.InviteShareActivity;
import com.talnetec.book.activity.RenderActivity;
import com.talnetec.book.stubserver.Device;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Invite page, inviter binding, withdrawal records and withdrawals. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {
    @Rule
    public final TestRule device = Device.rule();

    @Test
    public void invitePageListsRecordsAndWithdrawsToWeChat() throws Exception {
        // Logs in before the screen is built, since the page shows that user's invite code,
        // invitee count, invitees and balance.
        Session.login("13800138000", "abc123");
        ActivityController<InviteShareActivity> controller = Robolectric.buildActivity(InviteShareActivity.class).setup();
        InviteShareActivity invite = controller.get();
        TextView money = invite.findViewById(R.id.invite_money);
        ListView invitees = invite.findViewById(R.id.invite_listView);
        // Waiting for the adapter to appear lets the asynchronous page load finish before the
        // code, count and first invitee are read.
        Device.idleUntil(() -> invitees.getAdapter() != null);
        assertEquals("TEST01", text(invite, R.id.my_invite_code));
        assertEquals("1人", text(invite, R.id.how_person));
        // getView with a null convertView inflates the first row, so its name is read without
        // laying out the ListView.
        assertEquals("Friend", text(invitees.getAdapter().getView(0, null, invitees), R.id.share_name));
        // Clicks each of the four share buttons in turn; the check after the loop asserts that
        // none of them started an activity.
        for (int id : new int[]{R.id.invite_wechat, R.id.invite_cicure, R.id.invite_qq, R.id.invite_qq_circles}) {
            invite.findViewById(id).performClick();
        }
        assertNull(shadowOf(invite).getNextStartedActivity());

        invite.findViewById(R.id.invite_record).performClick();
        // Device.start turns the intent that the click queued into a running DepositShareActivity.
        DepositShareActivity records = (DepositShareActivity) Device.start(shadowOf(invite).getNextStartedActivity());
        ListView list = records.findViewById(R.id.money_listView);
        Device.idleUntil(() -> list.getAdapter() != null);
        // The last record is checked with its amount, channel and status joined by spaces, e.g.
        // "-20.00 <alipay text> <success text>".
        View last = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("-20.00 " + records.getString(R.string.COMMON_ALIPAY) + " " + records.getString(R.string.COMMON_SUCCESS),
                text(last, R.id.get_money) + " " + text(last, R.id.get_pathway) + " " + text(last, R.id.get_fail));

        // substring(2) drops the two-character "¥ " prefix that the expected string below also
        // uses; for "¥ 35.00" the balance parses as 35.0.
        double balance = Double.parseDouble(money.getText().toString().substring(2));
        invite.findViewById(R.id.invite_getmoney).performClick();
        GetMoneyActivity withdraw = (GetMoneyActivity) Device.start(shadowOf(invite).getNextStartedActivity());
        ((EditText) withdraw.findViewById(R.id.et_money)).setText("10");
        withdraw.findViewById(R.id.rb_wechat).performClick();
        RenderActivity render = submit(withdraw);
        assertEquals(render.getString(R.string.COMMON_WITHDRAW) + render.getString(R.string.COMMON_SUCCESS), text(render, R.id.txt_hint));

        controller.pause().resume();
        // The expected label is the old balance less 10 at two decimals, e.g. 35.0 gives "¥
        // 25.00"; %.2f formats in the default locale.
        String lowered = "¥ " + String.format("%.2f", balance - 10);
        Device.idleUntil(() -> lowered.equals(money.getText().toString()));
    }

    @Test
    public void withdrawalOutsideMinAndBalanceIsRefused() throws Exception {
        Session.login("13900139000", "abc123");
        // The minimum and the balance go straight into the intent, so the screen's local limits
        // are tested without the invite page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetMoneyActivity.class)
                .putExtra("minMoney", "10.00").putExtra("balance", "100.00");
        GetMoneyActivity withdraw = (GetMoneyActivity) Device.start(intent);
        EditText amount = withdraw.findViewById(R.id.et_money);
        // 9.99 is one cent under the 10.00 minimum, and the refusal toast names that minimum.
        amount.setText("9.99");
        withdraw.findViewById(R.id.tv_money_submit).performClick();
        assertEquals(withdraw.getString(R.string.PAGE_MONEY_TOO_LOW, "10.00"), ShadowToast.getTextOfLatestToast());
        // 100.01 is one cent over the 100.00 balance from the intent, so it is refused locally
        // even though the server holds 0.
        amount.setText("100.01");
        withdraw.findViewById(R.id.tv_money_submit).performClick();
        assertEquals(withdraw.getString(R.string.PAGE_MONEY_TOO_HIGH), ShadowToast.getTextOfLatestToast());
        // Neither refusal moved on to a result page.
        assertNull(shadowOf(withdraw).getNextStartedActivity());

        amount.setText("20");   // the server holds a balance of 0 for this user
        // 20 passes both local checks, so the server's own answer decides what the result page
        // shows.
        RenderActivity render = submit(withdraw);
        assertEquals("系统维护\n请稍候重试", text(render, R.id.txt_hint));
    }

    @Test
    public void bindingAnInviterCodeShowsTheInviter() throws Exception {
        // A fresh user has no inviter yet, so the binding row starts visible.
        Session.newUser("13700137211");
        InviteShareActivity invite = Robolectric.buildActivity(InviteShareActivity.class).setup().get();
        Device.settle(); // the screen asks for its page twice, in onCreate and onResume
        // Clicking bind with an empty code field only shows the input-code toast.
        invite.findViewById(R.id.bind_invite).performClick();
        assertEquals(invite.getString(R.string.SHARE_NOTICE_INPUT_CODE), ShadowToast.getTextOfLatestToast());

        ((EditText) invite.findViewById(R.id.invite_code)).setText(" FRND03 ");
        // The code is typed with surrounding spaces, and the bind still leads to the inviter's
        // name.
        invite.findViewById(R.id.bind_invite).performClick();
        Device.idleUntil(() -> "Friend".equals(text(invite, R.id.txt_name)));
        assertEquals(View.GONE, invite.findViewById(R.id.bind_liner).getVisibility());

        // A second, new screen must read the binding from the server, which shows the bind
        // outlived the first screen's state.
        InviteShareActivity again = Robolectric.buildActivity(InviteShareActivity.class).setup().get();
        Device.idleUntil(() -> "Friend".equals(text(again, R.id.txt_name)));
        assertEquals(View.VISIBLE, again.findViewById(R.id.img_photoliner).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.bind_liner).getVisibility());
    }

    /**
     * Presses submit and follows the next started activity to the result page.
     */
    private static RenderActivity submit(GetMoneyActivity withdraw) throws Exception {
        withdraw.findViewById(R.id.tv_money_submit).performClick();
        // The lambda cannot assign a local variable, so a one-element array carries the intent
        // that the poll found out of it.
        Intent[] next = new Intent[1];
        Device.idleUntil(() -> (next[0] = shadowOf(withdraw).getNextStartedActivity()) != null);
        return (RenderActivity) Device.start(next[0]);
    }

    /**
     * Accepts an Activity or a View because Activity does not extend View; any other type fails
     * the cast, and an unknown id yields a null view and a NullPointerException.
     */
    private static String text(Object parent, int id) {
        View v = parent instanceof View ? ((View) parent).findViewById(id) : ((android.app.Activity) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
