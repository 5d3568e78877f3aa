package zzuitry;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.os.Looper;

import com.by.jslib.core.BridgeWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.telegram.base.WebH5Activity;
import org.telegram.btcchat.TestEnv;
import org.telegram.btcchat.redpacket.ReceiveRedPacketActivity;
import org.telegram.btcchat.redpacket.RedPacketHistoryActivity;
import org.telegram.btcchat.redpacket.SendRedPacketActivity;
import org.telegram.btcchat.wallet.coinDetail.CoinDetailActivity;
import org.telegram.btcchat.wallet.myWallet.WalletActivity;
import org.telegram.btcchat.wallet.rollOut.RollOutActivity;
import org.telegram.btcchat.wallet.rollOut.RollOutCoinSelect;
import org.telegram.btcchat.wallet.setPayPassword.SetPayPasswordActivity;
import org.telegram.messenger.R;
import org.telegram.ui.other.WebViewActivity;
import org.telegram.ui.widget.gridPasswordView.GridPasswordView;

@RunWith(RobolectricTestRunner.class)
public class UiTryTest {

    @Test
    public void walletAndRollOut() {
        TestEnv.freshServer();
        TestEnv.signIn(1001);
        WalletActivity a = Robolectric.buildActivity(WalletActivity.class).setup().get();
        final ListView lv = a.findViewById(R.id.coin_roll_out_listview);
        TestEnv.await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 800);
        View row = lv.getChildAt(0);
        System.out.println("ROW " + ((TextView) row.findViewById(R.id.coin_name)).getText() + " " + ((TextView) row.findViewById(R.id.coin_number)).getText());
        lv.performItemClick(row, 0, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CoinDetailActivity.class.getName(), next.getComponent().getClassName());
        CoinDetailActivity d = Robolectric.buildActivity(CoinDetailActivity.class, next).setup().get();
        final ListView tl = d.findViewById(R.id.lv_transaction_list);
        TestEnv.await(() -> tl.getVisibility() == View.VISIBLE);
        System.out.println("DETAIL " + ((TextView) d.findViewById(R.id.tv_title_coin_name)).getText() + " " + ((TextView) d.findViewById(R.id.tv_total_money)).getText() + " rows " + tl.getAdapter().getCount());
        d.findViewById(R.id.tv_roll_out).performClick();
        Intent ro = shadowOf(d).getNextStartedActivity();
        System.out.println("ROLLOUT " + ro + " toast " + ShadowToast.getTextOfLatestToast());

        Intent ri = new Intent(a, RollOutActivity.class).putExtra("coinName", "BTC");
        RollOutActivity r = Robolectric.buildActivity(RollOutActivity.class, ri).setup().get();
        TextView tv = (TextView) ((ViewGroup) r.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("RO " + tv.getText());
        tv.performClick();
        Intent sel = shadowOf(r).getNextStartedActivityForResult().intent;
        RollOutCoinSelect s = Robolectric.buildActivity(RollOutCoinSelect.class, sel).setup().get();
        final ListView sl = s.findViewById(R.id.coin_roll_out_listview);
        TestEnv.await(() -> sl.getAdapter() != null && sl.getAdapter().getCount() > 1);
        sl.performItemClick(null, 1, 1);
        shadowOf(r).receiveResult(sel, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        System.out.println("RO2 " + tv.getText());
    }

    @Test
    public void payPasswordAndSend() {
        TestEnv.freshServer();
        TestEnv.signIn(1001);
        ActivityController<SetPayPasswordActivity> c = Robolectric.buildActivity(SetPayPasswordActivity.class,
                new Intent().putExtra("from", 4).setClassName("org.telegram.messenger", SetPayPasswordActivity.class.getName()));
        SetPayPasswordActivity sp = c.setup().get();
        GridPasswordView g = sp.findViewById(R.id.gpv_set_password);
        EditText et = (EditText) g.getChildAt(0);
        et.setText("123456");
        assertEquals("", et.getText().toString());
        final TextView tips = sp.findViewById(R.id.tv_input_tips);
        TestEnv.await(() -> tips.getText().toString().equals("请输入6位数字支付密码"));
        et.setText("111111");
        et.setText("111111");
        TestEnv.await(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));

        SendRedPacketActivity a = Robolectric.buildActivity(SendRedPacketActivity.class,
                new Intent().putExtra("contact_count", 3).setClassName("org.telegram.messenger", SendRedPacketActivity.class.getName())).setup().get();
        final TextView name = a.findViewById(R.id.coin_type_name);
        TestEnv.await(() -> name.getText().length() > 0);
        ((EditText) a.findViewById(R.id.coin_amount_number)).setText("0.3");
        ((EditText) a.findViewById(R.id.red_packet_count)).setText("3");
        a.findViewById(R.id.red_packet_commit_button).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        System.out.println("DLG " + dlg + " amount " + ((TextView) dlg.findViewById(R.id.tv_pay_amount)).getText() + " toast " + ShadowToast.getTextOfLatestToast());
        GridPasswordView pg = dlg.findViewById(R.id.gpv_pay_password);
        ((EditText) pg.getChildAt(0)).setText("111111");
        TestEnv.await(() -> a.isFinishing());
        org.telegram.btcchat.model.SendRedPacketResult res = (org.telegram.btcchat.model.SendRedPacketResult) shadowOf(a).getResultIntent().getSerializableExtra("send_red_packet_response");
        System.out.println("SENT " + shadowOf(a).getResultCode() + " " + res.getRedCode());
        TestEnv.signIn(1002);
        Intent ri = new Intent().setClassName("org.telegram.messenger", ReceiveRedPacketActivity.class.getName())
                .putExtra("red_packet_block", new org.telegram.btcchat.model.RedPacketUrlBlock(res.getRedCode(), 1001, 0, "BTC", "hi"));
        ReceiveRedPacketActivity rr = Robolectric.buildActivity(ReceiveRedPacketActivity.class, ri).setup().get();
        final TextView cnt = rr.findViewById(R.id.received_count_text);
        TestEnv.await(() -> cnt.getText().length() > 0);
        android.support.v7.widget.RecyclerView rv = rr.findViewById(R.id.red_packet_recyclerView);
        TestEnv.await(() -> rv.getAdapter().getItemCount() > 1);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        System.out.println("RECV " + ((TextView) rr.findViewById(R.id.title)).getText() + " | " + ((TextView) rr.findViewById(R.id.sender_name)).getText() + " | " + ((TextView) rr.findViewById(R.id.received_coin_count)).getText() + " | " + cnt.getText() + " rows " + rv.getChildCount() + " " + ((TextView) rv.getChildAt(0).findViewById(R.id.receiver_name)).getText() + " / " + ((TextView) rv.getChildAt(1)).getText());
    }

    @Test
    public void webAndHistory() {
        TestEnv.freshServer();
        TestEnv.signIn(1001);
        Intent i = new Intent().setClassName("org.telegram.messenger", WebH5Activity.class.getName())
                .putExtra("openurl", "http://127.0.0.1/x").putExtra("title", "T").putExtra("hasRight", true)
                .putExtra("rightContent", "记录").putExtra("rightUrl", "http://127.0.0.1/r");
        WebH5Activity w = Robolectric.buildActivity(WebH5Activity.class, i).setup().get();
        BridgeWebView wv = w.findViewById(R.id.wv_webview);
        System.out.println("LOADED " + shadowOf(wv).getLastLoadedUrl());
        ((BridgeWebView.JsBridge) shadowOf(wv).getJavascriptInterface("jsBridge")).callHandler("isAppOpen", "", "cb1");
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("JS " + shadowOf(wv).getLastEvaluatedJavascript());
        ((BridgeWebView.JsBridge) shadowOf(wv).getJavascriptInterface("jsBridge")).callHandler("getNewToken", "", "c\"2");
        TestEnv.await(() -> shadowOf(wv).getLastEvaluatedJavascript().contains("c\\\"2"));
        System.out.println("JS " + shadowOf(wv).getLastEvaluatedJavascript());
        w.findViewById(R.id.tv_title_right).performClick();
        Intent n = shadowOf(w).getNextStartedActivity();
        WebViewActivity v = Robolectric.buildActivity(WebViewActivity.class, n).setup().get();
        System.out.println("WV " + ((TextView) v.findViewById(R.id.tv_title_content)).getText() + " " + shadowOf((BridgeWebView) v.findViewById(R.id.wv_webview)).getLastLoadedUrl());

        RedPacketHistoryActivity h = Robolectric.buildActivity(RedPacketHistoryActivity.class).setup().get();
        final View pl = h.findViewById(R.id.progress_layout);
        TestEnv.await(() -> pl.getVisibility() == View.GONE);
        System.out.println("HIST " + ((TextView) h.findViewById(R.id.total_red_packet)).getText());
        h.findViewById(R.id.right).performClick();
        ListView plv = (ListView) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        plv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        plv.layout(0, 0, 480, 200);
        System.out.println("POPUP " + ((TextView) plv.getChildAt(1)).getText());
        plv.performItemClick(plv.getChildAt(1), 1, 1);
        TestEnv.await(() -> pl.getVisibility() == View.GONE);
        System.out.println("HIST2 " + ((TextView) h.findViewById(R.id.middle)).getText() + " " + ((TextView) h.findViewById(R.id.total_red_packet)).getText());
    }
}
