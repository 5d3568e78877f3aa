/*
 * Walks through receiving red packets against the wallet server, using the RedPacketSteps helpers
 * to open screens, type, tap, pay and claim on behalf of other users. One user sends or has
 * packets sent for them, the current user is switched, and ReceiveRedPacketActivity is opened from
 * a host activity with a RedPacketUrlBlock. Each test polls until the screen has settled and its
 * receiver list holds the expected number of items, then checks the header, the amount, the count
 * text, receiver rows, the lucky mark and the buttons. Further cases cover expiry, unknown or null
 * packets, cached results while offline, and paging through receivers.
 */
package org.telegram.btcchat.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.telegram.btcchat.redpacket.RedPacketSteps.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.telegram.btcchat.TestEnv;
import org.telegram.btcchat.model.RedPacketUrlBlock;
import org.telegram.btcchat.model.SendRedPacketResult;
import org.telegram.btcchat.wallet.coinDetail.CoinDetailActivity;
import org.telegram.messenger.R;

import java.util.List;

/** Receiving: Alice (1001) sends, Bob (1002) opens the packet; the others claim from their phones. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveRedPacketTest {

    /**
     * Starts the receive screen through its static entry from a host activity, then builds the
     * screen from the intent that was started.
     */
    private static ReceiveRedPacketActivity open(RedPacketUrlBlock block) {
        Activity host = host();
        ReceiveRedPacketActivity.receiveRedPacket(host, block, 9);
        return started(host, ReceiveRedPacketActivity.class);
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.red_packet_recyclerView);
    }

    /**
     * Counts rows whose lucky mark is visible; rows without the mark, such as the more row, add
     * nothing.
     */
    private static int lucky(List<View> rows) {
        int n = 0;
        for (View row : rows) {
            View mark = row.findViewById(R.id.lucy_container);
            n += mark != null && mark.getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return n;
    }

    @Test
    public void bobClaimsSeesTheReceiversAndTheLastShareEndsThePacket() {
        TestEnv.freshServer();
        TestEnv.signIn(1001);
        // Alice sends 0.3 BTC split into two shares and pays with her password; the sent result
        // comes back in the send screen's result intent.
        SendRedPacketActivity send = openSend(5);
        type(send, R.id.coin_amount_number, "0.3");
        type(send, R.id.red_packet_count, "2");
        type(send, R.id.red_packet_message_text, "新年快乐");
        tap(send, R.id.red_packet_commit_button);
        pay("123456");
        TestEnv.await(send::isFinishing);
        SendRedPacketResult r = (SendRedPacketResult) shadowOf(send).getResultIntent().getSerializableExtra("send_red_packet_response");
        RedPacketUrlBlock block = new RedPacketUrlBlock(r.getRedCode(), r.getSenderId(), r.getRedType(), r.getCoin(), r.getDescribe());

        TestEnv.signIn(1002);
        ReceiveRedPacketActivity bob = open(block);
        assertEquals("BTC红包", text(bob, R.id.title));
        assertEquals("Alice发出的BTC红包", text(bob, R.id.sender_name));
        assertEquals("新年快乐", text(bob, R.id.red_packet_message));
        // Two items: Bob's own row and a "查看更多" row, while one share is still unclaimed.
        TestEnv.await(() -> settled() && list(bob).getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, bob.findViewById(R.id.received_count_container).getVisibility());
        String amount = text(bob, R.id.received_coin_count);
        // The amount is shown with eight decimal places and must be above zero.
        assertTrue(amount, amount.matches("0\\.\\d{8}") && Double.parseDouble(amount) > 0);
        assertEquals("BTC", text(bob, R.id.received_coin_unit));
        assertEquals("共2个红包，已领取1个", text(bob, R.id.received_count_text));
        List<View> rows = rows(list(bob));
        assertEquals("Bob", rowText(rows.get(0), R.id.receiver_name));
        assertEquals(amount + " BTC", rowText(rows.get(0), R.id.receiver_coin_amount));
        assertEquals("查看更多", ((TextView) rows.get(1)).getText().toString());
        // No lucky mark is shown while shares remain.
        assertEquals(0, lucky(rows));

        // Carol takes the last share; reopening shows Bob's same amount, so he does not receive a
        // second share.
        claimElsewhere(1003, block.getRedCode());
        ReceiveRedPacketActivity again = open(block);
        TestEnv.await(() -> settled() && text(again, R.id.received_count_text).endsWith("被抢光")
                && list(again).getAdapter().getItemCount() == 2);
        assertEquals(amount, text(again, R.id.received_coin_count));
        assertTrue(text(again, R.id.received_count_text).startsWith("2个红包，"));
        rows = rows(list(again));
        assertEquals("Carol", rowText(rows.get(1), R.id.receiver_name));
        // Once every share is taken, exactly one receiver carries the lucky mark.
        assertEquals(1, lucky(rows));

        tap(again, R.id.received_coin_review_button);
        Intent coin = shadowOf(again).getNextStartedActivity();
        assertEquals(CoinDetailActivity.class.getName(), coin.getComponent().getClassName());
        assertEquals("BTC", coin.getStringExtra("coinName"));
        tap(again, R.id.rec_packet_history);
        assertEquals(RedPacketHistoryActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void expiredInvalidAndBadInput() {
        TestEnv.freshServer();
        String code = sendElsewhere(1001, "123456", "BTC", 0, 2, "0.1");
        // Moves the server clock on by 86401000 ms, which is one day plus one second, so the
        // packet has expired.
        TestEnv.server.shiftTime(86401000L);
        TestEnv.signIn(1002);
        ReceiveRedPacketActivity late = open(new RedPacketUrlBlock(code, 1001, 0, "BTC", "hi"));
        TestEnv.await(() -> settled() && text(late, R.id.received_count_text).length() > 0);
        assertEquals("红包已过期", text(late, R.id.error_message));
        assertEquals(View.VISIBLE, late.findViewById(R.id.unreceived_text_container).getVisibility());
        // An expired packet still shows its count, with none claimed.
        assertEquals("共2个红包，已领取0个", text(late, R.id.received_count_text));

        ReceiveRedPacketActivity unknown = open(new RedPacketUrlBlock("nosuchcode", 1001, 0, "BTC", "hi"));
        // An unknown code makes the screen show "红包无效" and close.
        TestEnv.await(unknown::isFinishing);
        assertEquals("红包无效", ShadowToast.getTextOfLatestToast());

        Activity host = host();
        // A null block is refused before any screen starts, with a toast only.
        ReceiveRedPacketActivity.receiveRedPacket(host, null, 9);
        assertEquals("红包信息有误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());
        // Keeps running the main looper for another 300 ms before the test ends.
        long end = System.currentTimeMillis() + 300;
        TestEnv.await(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void cachedStatusDecidesNotToClaimAgain() {
        TestEnv.freshServer();
        String open = sendElsewhere(1001, "123456", "BTC", 0, 2, "0.1");
        String gone = sendElsewhere(1001, "123456", "BTC", 0, 1, "0.1");
        // The one-share packet is already emptied by Carol before Bob opens anything.
        claimElsewhere(1003, gone);
        TestEnv.signIn(1002);
        RedPacketUrlBlock received = new RedPacketUrlBlock(open, 1001, 0, "BTC", "hi");
        RedPacketUrlBlock allTaken = new RedPacketUrlBlock(gone, 1001, 0, "BTC", "hi");
        ReceiveRedPacketActivity first = open(received);
        TestEnv.await(() -> settled() && list(first).getAdapter().getItemCount() == 2);
        String amount = text(first, R.id.received_coin_count);
        ReceiveRedPacketActivity late = open(allTaken);
        TestEnv.await(() -> settled() && list(late).getAdapter().getItemCount() == 1);
        assertEquals("手慢了，红包已被领完", text(late, R.id.error_message));
        assertEquals("Carol", rowText(rows(list(late)).get(0), R.id.receiver_name));

        // Offline now: a claim would fail, but the cache shows what the last opening learnt.
        System.setProperty("wallet.server", "http://127.0.0.1:1");
        // Both screens show the earlier outcome straight away from the cache, without claiming
        // again.
        ReceiveRedPacketActivity again = open(received);
        assertEquals(View.VISIBLE, again.findViewById(R.id.received_count_container).getVisibility());
        assertEquals(amount, text(again, R.id.received_coin_count));
        ReceiveRedPacketActivity lateAgain = open(allTaken);
        assertEquals("手慢了，红包已被领完", text(lateAgain, R.id.error_message));
        assertEquals(View.VISIBLE, lateAgain.findViewById(R.id.unreceived_text_container).getVisibility());
        // Each reopened screen fails to load its receiver details, so two toasts are shown in all.
        TestEnv.await(() -> "领取详情加载失败".equals(ShadowToast.getTextOfLatestToast()) && ShadowToast.shownToastCount() == 2);
        // Points the app back at the running server for later tests.
        System.setProperty("wallet.server", "http://127.0.0.1:" + TestEnv.server.port());
    }

    @Test
    public void receiversComeInPagesOfTenWithAMoreRow() {
        TestEnv.freshServer();
        // Eleven shares, and users 1003 to 1012 claim ten of them, so Bob's claim takes the last
        // share.
        String code = sendElsewhere(1001, "123456", "BTC", 0, 11, "0.11");
        for (int user = 1003; user <= 1012; user++) {
            claimElsewhere(user, code);
        }
        TestEnv.signIn(1002);
        ReceiveRedPacketActivity bob = open(new RedPacketUrlBlock(code, 1001, 0, "BTC", "hi"));
        // Eleven items are the first ten receivers plus one more row.
        TestEnv.await(() -> settled() && list(bob).getAdapter().getItemCount() == 11);
        assertTrue(text(bob, R.id.received_count_text).startsWith("11个红包，"));
        List<View> rows = rows(list(bob));
        assertEquals("Carol", rowText(rows.get(0), R.id.receiver_name));
        // Item 10 has no receiver name because it is the more row.
        assertNull(rows.get(10).findViewById(R.id.receiver_name));
        // Clicking the more row loads the next page, and Bob, who claimed last, replaces it as the
        // eleventh row.
        rows.get(10).performClick();
        TestEnv.await(() -> settled() && rows(list(bob)).get(10).findViewById(R.id.receiver_name) != null);
        rows = rows(list(bob));
        assertEquals(11, rows.size());
        assertEquals("Bob", rowText(rows.get(10), R.id.receiver_name));
        assertEquals(1, lucky(rows));
    }
}
