/*
 * Exercises the send screen end to end as users 1001 and 1002 against a freshly reset wallet
 * server: filling amount, count and message, the checks run on commit, the pay dialog, and the
 * result handed back to the caller. Most tests follow one path: openSend waits for coins to load,
 * fields are set directly, the commit button opens the pay dialog, pay submits, and the screen
 * finishing marks success. Balances are checked by opening a second send screen, so they show what
 * the server recorded rather than the first screen's state. The picker test builds
 * CoinSelecterActivity from the intent the send screen started and feeds its result back.
 */
package org.telegram.btcchat.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.telegram.btcchat.redpacket.RedPacketSteps.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.telegram.btcchat.TestEnv;
import org.telegram.btcchat.model.SendRedPacketResult;
import org.telegram.btcchat.redpacket.widget.RedPacketPayPasswordDialog;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;

import java.util.List;

/** Sending and the coin choice, as Alice (1001) and Bob (1002) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SendRedPacketTest {

    /**
     * Success is reported as RESULT_OK with a serialized SendRedPacketResult under
     * send_red_packet_response; a missing extra gives null here and the caller's getters then
     * throw.
     */
    private static SendRedPacketResult result(Activity send) {
        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
        return (SendRedPacketResult) shadowOf(send).getResultIntent().getSerializableExtra("send_red_packet_response");
    }

    @Test
    public void sendsAGroupPacketAndTheServerTakesTheAmount() {
        TestEnv.freshServer();
        TestEnv.signIn(1001);
        // With 5 contacts the group form is shown, and user 1001 starts with 1.5 BTC.
        SendRedPacketActivity send = openSend(5);
        assertEquals("BTC", text(send, R.id.coin_type_name));
        assertEquals("1.50000000", text(send, R.id.available_coin_number));
        assertEquals("5", text(send, R.id.group_contact_count));
        type(send, R.id.coin_amount_number, "0.3");
        type(send, R.id.red_packet_count, "3");
        // The spaces around the message are expected to be trimmed in the result's description.
        type(send, R.id.red_packet_message_text, " 新年快乐 ");
        // The screen starts in total mode, so the total equals the typed amount, shown at 8
        // decimals.
        assertEquals("0.30000000", text(send, R.id.red_packet_coin_total_number));
        tap(send, R.id.red_packet_commit_button);
        assertEquals("0.30000000 BTC", text(ShadowDialog.getLatestDialog(), R.id.tv_pay_amount));
        pay("123456");
        TestEnv.await(send::isFinishing);
        SendRedPacketResult sent = result(send);
        assertEquals(1001, sent.getSenderId());
        assertEquals(0, sent.getRedType());
        assertEquals("BTC", sent.getCoin());
        assertEquals("新年快乐", sent.getDescribe());
        assertTrue(sent.getRedCode().length() > 0);
        // A new screen shows 1.5 minus 0.3, that is 1.2, which proves the server deducted the
        // total.
        assertEquals("1.20000000", text(openSend(5), R.id.available_coin_number));
    }

    @Test
    public void singleRecipientSendsType2UpToTheBalanceThenNothingIsLeft() {
        TestEnv.freshServer();
        TestEnv.signIn(1002);
        SendRedPacketActivity send = openSend(0);
        // With 0 contacts the amount and type sections stay hidden and the result comes back as
        // type 2.
        assertEquals(View.GONE, send.findViewById(R.id.red_packet_amount_container).getVisibility());
        assertEquals(View.GONE, send.findViewById(R.id.red_packet_type_intro_container).getVisibility());
        // A lone dot is expected to become "0.".
        type(send, R.id.coin_amount_number, ".");
        assertEquals("0.", text(send, R.id.coin_amount_number));
        // User 1002 holds 0.2 of the default coin, so typing 0.5 is clamped to the balance,
        // 0.20000000.
        type(send, R.id.coin_amount_number, "0.5");
        assertEquals("0.20000000", text(send, R.id.coin_amount_number));
        tap(send, R.id.red_packet_commit_button);
        pay("654321");
        TestEnv.await(send::isFinishing);
        SendRedPacketResult sent = result(send);
        assertEquals(2, sent.getRedType());
        // No message was typed, so the result carries the screen's default description.
        assertEquals("恭喜发财，大吉大利", sent.getDescribe());

        // After the whole 0.2 is spent, a new screen has no usable balance; commit only toasts and
        // no pay dialog opens.
        SendRedPacketActivity again = openSend(0);
        type(again, R.id.coin_amount_number, "0.1");
        tap(again, R.id.red_packet_commit_button);
        assertEquals("没有可用的币种或余额不足", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof RedPacketPayPasswordDialog);
    }

    @Test
    public void commitChecksRefuseWithTheirToasts() {
        TestEnv.freshServer();
        // Without a current user the screen finishes as soon as it is created and shows a toast
        // instead of the form.
        UserConfig.setCurrentUser(null);
        Activity host = host();
        SendRedPacketActivity.sendRedPacket(host, 5, 7);
        assertTrue(started(host, SendRedPacketActivity.class).isFinishing());
        assertEquals("未登录用户，不能发送红包。", ShadowToast.getTextOfLatestToast());

        TestEnv.signIn(1001);
        SendRedPacketActivity send = openSend(5);
        type(send, R.id.coin_amount_number, "0.1");
        tap(send, R.id.red_packet_commit_button);
        // An amount alone is refused until a count is given.
        assertEquals("请填写红包个数", ShadowToast.getTextOfLatestToast());
        type(send, R.id.red_packet_count, "150");
        // Counts above 100 are clamped to 100.
        assertEquals("100", text(send, R.id.red_packet_count));
        type(send, R.id.red_packet_count, "3");
        // In total mode 0.00002 over 3 shares is about 0.0000067 each, below the 0.00001 minimum
        // per share.
        type(send, R.id.coin_amount_number, "0.00002");
        tap(send, R.id.red_packet_commit_button);
        assertEquals("单个红包金额不能低于0.00001", ShadowToast.getTextOfLatestToast());

        tap(send, R.id.coin_type_more_icon);
        // Instead of running the picker, the test delivers index 1 as the chosen coin, which
        // selects ETH.
        shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("selected_index", 1));
        assertEquals("ETH", text(send, R.id.coin_type_name));
        // A total of 15 ETH over 2 shares is over the limit of 10 named in the toast.
        type(send, R.id.coin_amount_number, "15");
        type(send, R.id.red_packet_count, "2");
        tap(send, R.id.red_packet_commit_button);
        assertEquals("发送总额不能超过10", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof RedPacketPayPasswordDialog);

        // Switches to per-share mode; 6 each over 2 shares makes 12, still over 10, so the check
        // must use the multiplied total, not the typed value.
        tap(send, R.id.change_red_packet_type_button);
        type(send, R.id.coin_amount_number, "6");
        // Clearing toasts makes sure the assertion sees a toast from this commit and not the
        // identical earlier one.
        ShadowToast.reset();
        tap(send, R.id.red_packet_commit_button);
        assertEquals("2 packets of 6 are over the maximum total", "发送总额不能超过10", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof RedPacketPayPasswordDialog);
    }

    @Test
    public void typeSwitchRescalesAtTheCoinPrecision() {
        TestEnv.freshServer();
        TestEnv.signIn(1001);
        SendRedPacketActivity send = openSend(5);
        type(send, R.id.coin_amount_number, "1");
        type(send, R.id.red_packet_count, "3");
        // Switching from total to per-share divides 1 by 3 at the coin's 8 decimals, giving
        // 0.33333333; the total becomes 3 × 0.33333333 = 0.99999999, which is what the pay dialog
        // charges.
        tap(send, R.id.change_red_packet_type_button);
        assertEquals("单个金额", text(send, R.id.red_packet_type_icon_title));
        assertEquals("0.33333333", text(send, R.id.coin_amount_number));
        assertEquals("0.99999999", text(send, R.id.red_packet_coin_total_number));
        tap(send, R.id.red_packet_commit_button);
        assertEquals("0.99999999 BTC", text(ShadowDialog.getLatestDialog(), R.id.tv_pay_amount));
        // Dismissing without paying leaves the form as it was, so the switch back can be checked.
        ShadowDialog.getLatestDialog().dismiss();
        // Switching back shows 0.99999999 rather than the original 1, because the per-share value
        // is multiplied back up.
        tap(send, R.id.change_red_packet_type_button);
        assertEquals("总金额", text(send, R.id.red_packet_type_icon_title));
        assertEquals("0.99999999", text(send, R.id.coin_amount_number));
    }

    @Test
    public void wrongPayPasswordShowsTheServerMessageAndStays() {
        TestEnv.freshServer();
        TestEnv.signIn(1001);
        SendRedPacketActivity send = openSend(5);
        type(send, R.id.coin_amount_number, "0.1");
        type(send, R.id.red_packet_count, "2");
        tap(send, R.id.red_packet_commit_button);
        pay("000000");
        // The refusal text comes from the server's reply as a toast; the screen stays open and the
        // balance stays at 1.5.
        TestEnv.await(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(send.isFinishing());
        assertEquals("1.50000000", text(openSend(5), R.id.available_coin_number));
    }

    @Test
    public void coinPickerReturnsTheTappedCoin() {
        TestEnv.freshServer();
        TestEnv.signIn(1001);
        SendRedPacketActivity send = openSend(5);
        tap(send, R.id.coin_type_more_icon);
        // Peeking leaves the intent queued so the following call can read request code 1; pick is
        // kept to deliver the picker's result later.
        Intent pick = shadowOf(send).peekNextStartedActivityForResult().intent;
        assertEquals(1, shadowOf(send).getNextStartedActivityForResult().requestCode);
        CoinSelecterActivity picker = Robolectric.buildActivity(CoinSelecterActivity.class, pick).setup().get();
        // Three coins are listed with the current one, BTC, checked; the third is BY, whose
        // balance is shown with 2 decimals.
        List<View> rows = rows(picker.findViewById(R.id.coin_recycler_view));
        assertEquals(3, rows.size());
        assertEquals("BTC", rowText(rows.get(0), R.id.coin_name));
        assertTrue(((CheckBox) rows.get(0).findViewById(R.id.cb_checked)).isChecked());
        assertEquals("BY", rowText(rows.get(2), R.id.coin_name));
        assertEquals("5000.00", rowText(rows.get(2), R.id.coin_number));
        // Tapping a row finishes the picker with the row's position as selected_index.
        rows.get(2).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(2, shadowOf(picker).getResultIntent().getIntExtra("selected_index", -1));

        // Delivering the picker's result switches the send screen to BY and its balance.
        shadowOf(send).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("BY", text(send, R.id.coin_type_name));
        assertEquals("5000.00", text(send, R.id.available_coin_number));
    }
}
