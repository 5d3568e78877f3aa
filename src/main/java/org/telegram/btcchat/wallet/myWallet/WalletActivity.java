package org.telegram.btcchat.wallet.myWallet;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.telegram.base.BaseActivity;
import org.telegram.btcchat.config.UrlConfig;
import org.telegram.btcchat.httpreponse.ReceiveAssetsListAllResponse;
import org.telegram.btcchat.model.BanlanceList;
import org.telegram.btcchat.network.NetHelper;
import org.telegram.btcchat.utils.ToastUtil;
import org.telegram.btcchat.wallet.coinDetail.CoinDetailActivity;
import org.telegram.btcchat.wallet.rollOut.RollOutCoinListAdapter;
import org.telegram.messenger.R;

/**
 * 我的钱包：列出用户的所有币种和余额，点击进入币种详情
 */
public class WalletActivity extends BaseActivity {

    private ImageView ivBackLeft;
    private ListView listView;

    List<ReceiveAssetsListAllResponse.DataBean> mDatas = new ArrayList<>();

    /**
     * 打开某个币种的详情；显示名在详情页从服务器取到后替换
     */
    public static void showCoinDetail(Activity activity, String coinName) {
        CoinDetailActivity.start(activity, coinName, coinName);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_roll_out_coin;
    }

    @Override
    protected void initView() {
        ivBackLeft = (ImageView) findViewById(R.id.iv_left_back);
        listView = (ListView) findViewById(R.id.coin_roll_out_listview);
        ((TextView) findViewById(R.id.tv_title_content)).setText("我的钱包");
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        getAllBanlanceList();
    }

    @Override
    protected void initEvent() {
        ivBackLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String coinName = mDatas.get(position).coinName;
                CoinDetailActivity.start(WalletActivity.this, coinName, coinName);
            }
        });
    }

    /**
     * 获取所有已有币的余额列表
     */
    private void getAllBanlanceList() {
        NetHelper.instance().sendRequest(mContext, UrlConfig.URL_OBTAIN_ASSETS_LIST_ALL, new BanlanceList(),
                ReceiveAssetsListAllResponse.class, new NetHelper.NetListener<ReceiveAssetsListAllResponse>() {
                    @Override
                    public void onFailed(int code, String message) {
                        ToastUtil.showShortMsg(mContext, message);
                    }

                    @Override
                    public void onSuccess(int code, ReceiveAssetsListAllResponse response) {
                        mDatas.clear();
                        mDatas.addAll(response.data);
                        listView.setAdapter(new RollOutCoinListAdapter(mContext, mDatas, R.layout.item_coin_info_list_dialog));
                    }
                });
    }
}
