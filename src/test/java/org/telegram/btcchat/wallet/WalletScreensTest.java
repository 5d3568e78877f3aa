/*
 * Robolectric tests that drive the wallet activities against the server that TestEnv sets up, then
 * read the views the way a user would see them. Each test builds its activities with Robolectric
 * and waits with TestEnv.await for answers that arrive asynchronously. It then reads labels and
 * list rows through the small helpers text, label and rows. Started screens are caught as intents
 * from the starting activity's shadow, and they are built by hand only where the next screen
 * itself is checked. The record adapter test is the one test that needs no server: it feeds
 * hand-made records straight into the adapter.
 */
package org.telegram.btcchat.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.telegram.btcchat.TestEnv;
import org.telegram.btcchat.httpreponse.TransactionRecordResponse.RecordsBean;
import org.telegram.btcchat.wallet.coinDetail.CoinDetailActivity;
import org.telegram.btcchat.wallet.coinDetail.CoinTransactionListAdapter;
import org.telegram.btcchat.wallet.myWallet.WalletActivity;
import org.telegram.btcchat.wallet.rollIn.RollInActivity;
import org.telegram.btcchat.wallet.rollOut.RollOutActivity;
import org.telegram.btcchat.wallet.rollOut.RollOutCoinSelect;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;

/** Wallet home, coin detail with its records and transfer buttons, transfer-out coin choice, transfer in. */
@RunWith(RobolectricTestRunner.class)
public class WalletScreensTest {

    /**
     * Runs before every test in this order: the server is prepared first, then user 1001 is signed
     * in. The balances and records that the tests expect are that user's;
     * unknownUserGetsServerRefusal replaces the user afterwards.
     */
    @Before
    public void setUp() {
        TestEnv.freshServer();
        TestEnv.signIn(1001);
    }

    private static String text(View parent, int id) {
        // The view must exist and be a TextView; otherwise the cast or the call fails and the test
        // errors instead of failing an assertion.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String label(Activity activity) {
        // Takes the first child of the activity's content frame as a TextView. The roll-out and
        // roll-in screens are checked through this label, and the roll-out test also clicks the
        // same child.
        return ((TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    /** Each row of the list once its answer came, as the texts of the given views joined by spaces. */
    private static List<String> rows(ListView list, int... ids) {
        // The list gets its adapter only after the server's answer has been handled, so reading
        // earlier would find no rows. If no adapter ever comes, this wait does not end here;
        // unknownUserGetsServerRefusal therefore checks the adapter directly.
        TestEnv.await(() -> list.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row for each position, so no
            // recycled view can carry texts from another row.
            View row = list.getAdapter().getView(i, null, list);
            List<String> texts = new ArrayList<>();
            for (int id : ids) {
                texts.add(text(row, id));
            }
            // The order of ids decides the order of the parts. For example, coin_name "BTC" and
            // coin_number "1.5" give "BTC 1.5".
            rows.add(String.join(" ", texts));
        }
        return rows;
    }

    private static String target(Intent intent) {
        // A null intent gives null rather than a NullPointerException, so a screen that was not
        // started shows up as a failed assertEquals.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Opens the coin the way the wallet does and waits for the coin info. */
    private static CoinDetailActivity openCoin(String coinName) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The same name goes in as both arguments of start. The detail activity is then built from
        // the intent that start fired, so the test uses the extras exactly as the app sets them.
        CoinDetailActivity.start(host, coinName, coinName);
        CoinDetailActivity detail = Robolectric.buildActivity(CoinDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // An empty total means the coin info has not arrived yet; the tests read the title,
        // balance and button state only after it has.
        TestEnv.await(() -> text(detail.getWindow().getDecorView(), R.id.tv_total_money).length() > 0);
        return detail;
    }

    /** The rows' titles share the id tv_roll_in, so the button is looked up in its own bar. */
    private static View rollIn(CoinDetailActivity detail) {
        // getParent gives the bar that holds the roll-out button, and the search for tv_roll_in
        // stays inside that bar.
        return ((View) detail.findViewById(R.id.tv_roll_out).getParent()).findViewById(R.id.tv_roll_in);
    }

    @Test
    public void walletListsCoinsAndTapOpensCoin() {
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        ListView list = wallet.findViewById(R.id.coin_roll_out_listview);
        assertEquals(Arrays.asList("BTC 1.5", "ETH 20", "biyong 5000"), rows(list, R.id.coin_name, R.id.coin_number));
        assertEquals("我的钱包", text(wallet.getWindow().getDecorView(), R.id.tv_title_content));
        // Position and id 2 are the third row, biyong; its name must reach the detail screen as
        // the coinName extra.
        list.performItemClick(null, 2, 2);
        Intent next = shadowOf(wallet).getNextStartedActivity();
        assertEquals(CoinDetailActivity.class.getName(), target(next));
        assertEquals("biyong", next.getStringExtra("coinName"));
    }

    @Test
    public void coinDetailShowsCoinRecordsAndOpensTransfers() {
        CoinDetailActivity detail = openCoin("BTC");
        View v = detail.getWindow().getDecorView();
        assertEquals("BTC 1.5 ≈¥ 630000.00", text(v, R.id.tv_title_coin_name) + " " + text(v, R.id.tv_coin_number)
                + " " + text(v, R.id.tv_total_money));
        ImageView icon = detail.findViewById(R.id.iv_coin_icon);
        // The icon is fetched over HTTP after the coin info arrives, so it is awaited separately
        // from the texts.
        TestEnv.await(() -> icon.getDrawable() != null);
        // BTC's orange circle: the seed names only the file, the stand-in serves it at its own address
        assertEquals(0xFFF7931A, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(24, 24));
        // the seed's records, newest first: title, signed amount, status word
        ListView list = detail.findViewById(R.id.lv_transaction_list);
        assertEquals(Arrays.asList(
                "退款-邀请有奖活动 +0.0002 转入成功",
                "转入-邀请奖励 +0.0008 转入成功",
                "转入-入群奖励 +0.0005 转入成功",
                "转出-邀请有奖活动 -0.001 转出成功",
                "转出-Carol -0.02 转账成功",
                "转入-Bob +0.05 转入成功",
                "退款-红包 +0.003 退款成功",
                "转出-红包 -0.01 成功",
                "转入-红包来自Bob +0.002 领取成功",
                "转出-bc1qwi...0000b2 -0.1 交易成功",
                "转入-bc1qde...0000a1 +0.5 确认成功"), rows(list, R.id.tv_roll_in, R.id.tv_banlance, R.id.tv_status));
        // After the records have loaded, the list is shown and the progress layout is hidden.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.progress_layout).getVisibility());

        // getNextStartedActivity removes the intent it returns, so the later call for the roll-in
        // button sees only that button's intent.
        detail.findViewById(R.id.tv_roll_out).performClick();
        Intent out = shadowOf(detail).getNextStartedActivity();
        assertEquals(RollOutActivity.class.getName() + " BTC", target(out) + " " + out.getStringExtra("coinName"));
        rollIn(detail).performClick();
        Intent in = shadowOf(detail).getNextStartedActivity();
        assertEquals(RollInActivity.class.getName() + " BTC", target(in) + " " + in.getStringExtra("coinName"));
    }

    @Test
    public void rollOutCoinChoiceComesBackAndShows() {
        // The context activity is built but not set up; it only supplies the package for the
        // explicit intent.
        Intent intent = new Intent(Robolectric.buildActivity(Activity.class).get(), RollOutActivity.class).putExtra("coinName", "BTC");
        RollOutActivity out = Robolectric.buildActivity(RollOutActivity.class, intent).setup().get();
        assertEquals("转出币种：BTC（点击更换）", label(out));
        ((ViewGroup) out.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // The coin picker is started for a result, so it is read from the list of
        // started-for-result intents and not with getNextStartedActivity.
        ShadowActivity.IntentForResult pick = shadowOf(out).getNextStartedActivityForResult();
        assertEquals(RollOutCoinSelect.class.getName(), target(pick.intent));

        RollOutCoinSelect select = Robolectric.buildActivity(RollOutCoinSelect.class, pick.intent).setup().get();
        ListView list = select.findViewById(R.id.coin_roll_out_listview);
        assertEquals(Arrays.asList("BTC 1.5", "ETH 20", "biyong 5000"), rows(list, R.id.coin_name, R.id.coin_number));
        list.performItemClick(null, 1, 1);
        // The picker answers with result code 201 and the chosen coin's name, then finishes.
        // Position 1 is ETH.
        assertEquals(201, shadowOf(select).getResultCode());
        assertEquals("ETH", shadowOf(select).getResultIntent().getStringExtra("coinName"));
        assertTrue(select.isFinishing());

        // Robolectric does not hand a result back between activities by itself. The picker's code
        // and intent are delivered to the roll-out screen by hand, and the label must then name
        // ETH.
        shadowOf(out).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("转出币种：ETH（点击更换）", label(out));
    }

    @Test
    public void rollInOpensForTheCoin() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // jumpMe starts the screen from the host, and the activity is built from that intent, so
        // the coin reaches it only through jumpMe's extras.
        RollInActivity.jumpMe(host, "ETH");
        assertEquals("转入ETH", label(Robolectric.buildActivity(RollInActivity.class, shadowOf(host).getNextStartedActivity()).setup().get()));
    }

    @Test
    public void closedWithdrawOrDepositShowsToastAndOpensNothing() {
        CoinDetailActivity eth = openCoin("ETH");
        eth.findViewById(R.id.tv_roll_out).performClick();
        // For ETH the withdraw button only shows this toast; assertNull confirms that no screen
        // was started as well.
        assertEquals("该币种暂不支持转出功能", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(eth).getNextStartedActivity());

        CoinDetailActivity by = openCoin("biyong");
        // The title shows the display name BY although the coin was opened as biyong.
        assertEquals("BY", text(by.getWindow().getDecorView(), R.id.tv_title_coin_name));
        // For biyong the deposit button is the closed one; the toast confirms it, and nothing is
        // started.
        rollIn(by).performClick();
        assertEquals("该币种暂不支持转入功能", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(by).getNextStartedActivity());
    }

    private static RecordsBean record(String type, String status, String... extra) {
        RecordsBean r = new RecordsBean();
        r.type = type;
        r.status = status;
        r.extra = new HashMap<>();
        // extra is read as key, value pairs. An odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < extra.length; i += 2) {
            r.extra.put(extra[i], extra[i + 1]);
        }
        return r;
    }

    @Test
    public void recordStatusWordsNameFallbackAndFiveDecimals() {
        List<RecordsBean> records = Arrays.asList(
                record("COIN_WITHDRAW", "DEFAULT", "to", "addr", "balance", "1"),
                record("COIN_DEPOSIT", "CONFIRMING", "from", "addr", "balance", "2"),
                record("USER_BALANCE_TRANSFER_IN", "FAILURE", "fromUserPhone", "13800000002", "balance", "3"),
                record("USER_BALANCE_TRANSFER_OUT", "REJECT", "toUserFn", "Li", "balance", "0.1234567"),
                record("GET_RED_PACKET", "RECEIVEING", "receiverAmount", "1", "senderName", "Bob"),
                record("SEND_RED_PACKET", "AWAIT", "redCountAmount", "1"),
                record("REFUND_RED_PACKET", "2", "redRefundAmount", "1"),
                record("INVITE_ACTIVITY_JOIN", "FAILURE", "amount", "1"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The list is never attached to a window; rows() only needs its adapter, which is set
        // right away, so no server call is involved.
        ListView list = new ListView(host);
        list.setAdapter(new CoinTransactionListAdapter(host, records, R.layout.coin_transaction_list_item));
        // The fourth amount checks the cut to five decimals: 0.1234567 becomes 0.12345 and not
        // 0.12346, so the digits are cut off rather than rounded.
        assertEquals(Arrays.asList(
                "转出-addr -1 审核中",
                "转入-addr +2 待确认",
                "转入-13800000002 +3 内部转入失败",
                "转出-Li -0.12345 审核拒绝",
                "转入-红包来自Bob +1 领取中",
                "转出-红包 -1 待扣款",
                "退款-红包 +1 退款失败",
                "转入-入群奖励 +1 转入失败"), rows(list, R.id.tv_roll_in, R.id.tv_banlance, R.id.tv_status));
    }

    @Test
    public void unknownUserGetsServerRefusal() {
        TLRPC.User stranger = new TLRPC.User();
        stranger.id = 4242;
        // User 4242 replaces the user signed in by setUp. The server does not know this id and
        // answers every call with a refusal.
        UserConfig.setCurrentUser(stranger);
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        // The refusal arrives only as a toast. The list then never gets an adapter, which is why
        // the adapter is checked directly instead of through rows().
        TestEnv.await(() -> "请先登录钱包".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(((ListView) wallet.findViewById(R.id.coin_roll_out_listview)).getAdapter());
    }
}
