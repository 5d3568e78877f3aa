/*
 * Reuses RollOutCoinSelect's screen and coin list and changes two things: the title text, and what
 * tapping a row does. After the parent's initEvent has run, a new item click listener on the
 * coin_roll_out_listview makes a tapped coin open CoinDetailActivity.
 */
package org.telegram.btcchat.wallet.myWallet;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.telegram.btcchat.httpreponse.ReceiveAssetsListAllResponse;
import org.telegram.btcchat.wallet.coinDetail.CoinDetailActivity;
import org.telegram.btcchat.wallet.rollOut.RollOutCoinSelect;
import org.telegram.messenger.R;

/**
 * 我的钱包：与转出选币界面同样列出用户的所有币种和余额，点击进入币种详情
 */
public class WalletActivity extends RollOutCoinSelect {

    /**
     * 打开某个币种的详情；显示名在详情页从服务器取到后替换
     */
    public static void showCoinDetail(Activity activity, String coinName) {
        // The coin name fills both of start's name parameters.
        CoinDetailActivity.start(activity, coinName, coinName);
    }

    @Override
    protected void initEvent() {
        // Must run first, because the listener set below then replaces any item click listener the
        // parent installed on the same ListView.
        super.initEvent();
        ((TextView) findViewById(R.id.tv_title_content)).setText("我的钱包");
        ((ListView) findViewById(R.id.coin_roll_out_listview)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition returns the adapter's item for that row, which is cast here to
                // DataBean.
                ReceiveAssetsListAllResponse.DataBean dataBean = (ReceiveAssetsListAllResponse.DataBean) parent.getItemAtPosition(position);
                showCoinDetail(WalletActivity.this, dataBean.coinName);
            }
        });
    }
}
