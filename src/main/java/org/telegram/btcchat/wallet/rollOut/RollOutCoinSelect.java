/*
 * Lets the user pick which coin to transfer out. When the screen's data is initialised it requests
 * the full asset list from the server, fills the list view with the returned entries, and hands
 * the tapped entry's coin name back to the calling screen. The network callback refills mDatas and
 * installs a fresh adapter over it. The item-click handler reads that same list by position, so
 * clicks do nothing until a successful response has arrived.
 */
package org.telegram.btcchat.wallet.rollOut;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.telegram.base.BaseActivity;
import org.telegram.btcchat.config.UrlConfig;
import org.telegram.btcchat.httpreponse.ReceiveAssetsListAllResponse;
import org.telegram.btcchat.model.BanlanceList;
import org.telegram.btcchat.network.NetHelper;
import org.telegram.btcchat.utils.ToastUtil;
import org.telegram.messenger.R;

/**
 * 钱包转出的可选币种界面
 */
public class RollOutCoinSelect extends BaseActivity {

    private ImageView ivBackLeft;

    private ListView listView;

    /**
     * Starts empty, which makes item clicks return early until handleBalanceResponse fills it.
     */
    List<ReceiveAssetsListAllResponse.DataBean> mDatas = new ArrayList<>();

    RollOutCoinListAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.act_roll_out_coin;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        getAllBanlanceList();
    }

    @Override
    protected void initEvent() {
        //返回键
        this.ivBackLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RollOutCoinSelect.this.finish();
            }
        });
        //项的点击
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mDatas == null || mDatas.isEmpty()) {
                    return;
                }
                //选中
                boolean ischecked = false;
                // The row position indexes mDatas directly, because the adapter is built over this
                // same list.
                ReceiveAssetsListAllResponse.DataBean dataBean = mDatas.get(position);
                //取反
                if (!dataBean.ischecked) {
                    ischecked = true;
                }
                // Flips the entry's checked flag, so an unchecked entry becomes checked and a
                // checked one unchecked, then redraws; the screen closes straight after.
                dataBean.ischecked = ischecked;

                mAdapter.notifyDataSetChanged();
                Intent intent = new Intent();
                intent.putExtra("coinName",dataBean.coinName);
                // The caller receives result code 201 with the "coinName" extra; leaving through
                // the back arrow finishes without setting any result.
                RollOutCoinSelect.this.setResult(201,intent);
                RollOutCoinSelect.this.finish();
            }
        });
    }

    @Override
    protected void initView() {
        this.ivBackLeft = (ImageView) findViewById(R.id.iv_left_back);
        this.listView = (ListView) findViewById(R.id.coin_roll_out_listview);
    }

    /**
     * @Description: 获取所有已有币的余额列表
     **/
    private void getAllBanlanceList() {
        BanlanceList list = new BanlanceList();
        // The request body is an empty BanlanceList; a failure only shows the server message as a
        // toast and leaves the list empty.
        NetHelper.instance().sendRequest(this.mContext, UrlConfig.URL_OBTAIN_ASSETS_LIST_ALL, list, ReceiveAssetsListAllResponse.class,
                new NetHelper.NetListener<ReceiveAssetsListAllResponse>() {
                    @Override
                    public void onFailed(int code, String message) {
                        ToastUtil.showShortMsg(mContext, message);
                    }

                    @Override
                    public void onSuccess(int code, ReceiveAssetsListAllResponse response) {
                        handleBalanceResponse(response);
                    }
                });
    }

    private void handleBalanceResponse(ReceiveAssetsListAllResponse response) {
        if (response == null) {
            ToastUtil.showShortMsg(mContext, "错误");
            return;
        }
        // Clearing before adding means a repeated response replaces the list rather than appending
        // duplicates.
        this.mDatas.clear();
        this.mDatas.addAll(response.data);

        this.mAdapter = new RollOutCoinListAdapter(this.mContext, this.mDatas, R.layout.item_coin_info_list_dialog);

        this.listView.setAdapter(this.mAdapter);

    }



}
