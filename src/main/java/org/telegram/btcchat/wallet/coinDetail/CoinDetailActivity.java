/*
 * Shows one coin's balance and its recent transaction records, and opens the roll-out and roll-in
 * screens for that coin. start() passes the coin name and display name as extras, and initData
 * copies them into fields and the header before any request runs. Each onResume sends two
 * independent requests keyed by mCoinName. One fills the header (balance, icon, RMB estimate) and
 * caches mCoinInfoResponse; the other replaces mDatas and rebinds the list. The click handlers
 * read that cached response to decide whether a transfer may start, so its state at click time
 * matters.
 */
package org.telegram.btcchat.wallet.coinDetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.telegram.base.BaseActivity;
import org.telegram.btcchat.config.UrlConfig;
import org.telegram.btcchat.httpreponse.CoinInfoResponse;
import org.telegram.btcchat.httpreponse.TransactionRecordResponse;
import org.telegram.btcchat.model.CoinInfoBean;
import org.telegram.btcchat.model.TransactionRecordBean;
import org.telegram.btcchat.network.NetHelper;
import org.telegram.btcchat.utils.StringUtil;
import org.telegram.btcchat.utils.ToastUtil;
import org.telegram.btcchat.wallet.rollIn.RollInActivity;
import org.telegram.btcchat.wallet.rollOut.RollOutActivity;
import org.telegram.messenger.R;

public class CoinDetailActivity extends BaseActivity {

    private ListView mLvTransactionList;

    private TextView tvRollOut;
    private TextView tvRollIn;

    private TextView tvTitle;

    private TextView tvTitleCoinNumber;
    private TextView tvCoinName;
    private ImageView ivBackLeft;

    private String mCoinName;
    private String mCoinDisplayName;
    private CoinTransactionListAdapter mAdapter;
    private TextView tvTotalMoney;
    private ImageView ivCoinIcon;
    /**
     * Last coin-info result. It is null before the first reply and after a failed one, and in that
     * state the roll buttons let the user through.
     */
    private CoinInfoResponse mCoinInfoResponse;
    /**
     * Loading indicator over the list; it is hidden only when a non-null record response arrives.
     */
    private RelativeLayout mProgressLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.act_coin_detail;
    }

    /**
     * The extra keys "coinName" and "coinDisplayName" must match the ones read in initData.
     */
    public static void start(Activity context, String coinName, String coinDisplayName) {
        Intent intent = new Intent(context, CoinDetailActivity.class);
        intent.putExtra("coinName", coinName);
        intent.putExtra("coinDisplayName", coinDisplayName);
        context.startActivity(intent);
    }

    /**
     * Needs the views from initView to be bound already, because it writes the extras into tvTitle
     * and tvCoinName. mDatas is created here and is later refilled by doTransactionResponse.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            mCoinName = intent.getStringExtra("coinName");
            mCoinDisplayName = intent.getStringExtra("coinDisplayName");
            tvTitle.setText(mCoinDisplayName);
            tvCoinName.setText(mCoinName);
        }
        mDatas = new ArrayList<>();
    }

    @Override
    protected void initEvent() {
        tvRollOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks only when the server explicitly reports withdrawals as closed. A missing
                // or failed coin-info response lets the click go on to RollOutActivity.
                if (mCoinInfoResponse != null && mCoinInfoResponse.data != null && !mCoinInfoResponse.data.isWithdrawOpen) {
                    ToastUtil.showShortMsg("该币种暂不支持转出功能");
                    return;
                }
                Intent intent = new Intent(mContext, RollOutActivity.class);
                intent.putExtra("coinName", mCoinName);
                startActivity(intent);
            }
        });
        tvRollIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule for deposits: only an explicit false in isDepositOpen stops the jump
                // to RollInActivity.
                if (mCoinInfoResponse != null && mCoinInfoResponse.data != null && !mCoinInfoResponse.data.isDepositOpen) {
                    ToastUtil.showShortMsg("该币种暂不支持转入功能");
                    return;
                }
                RollInActivity.jumpMe(CoinDetailActivity.this, mCoinName);
            }
        });
        ivBackLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mLvTransactionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    @Override
    protected void initView() {
        mLvTransactionList = (ListView) findViewById(R.id.lv_transaction_list);
        tvRollOut = (TextView) findViewById(R.id.tv_roll_out);
        tvRollIn = (TextView) findViewById(R.id.tv_roll_in);
        tvTitle = (TextView) findViewById(R.id.tv_title_coin_name);
        tvTitleCoinNumber = (TextView) findViewById(R.id.tv_coin_number);
        tvCoinName = (TextView) findViewById(R.id.tv_coin_name);
        ivBackLeft = (ImageView) findViewById(R.id.iv_left_back);
        tvTotalMoney = (TextView) findViewById(R.id.tv_total_money);
        ivCoinIcon = (ImageView) findViewById(R.id.iv_coin_icon);
        mProgressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
    }

    List<TransactionRecordResponse.RecordsBean> mDatas;

    /**
     * Requests page 0 with a page size of 100, so at most 100 records are listed; the reply goes
     * to doTransactionResponse.
     */
    private void getCoinChangeRecordList() {
        TransactionRecordBean bean = new TransactionRecordBean();
        bean.coinName = mCoinName;
        bean.pageNo = 0;
        bean.pageSize = 100;
        NetHelper.instance().sendRequest(mContext, UrlConfig.URL_USER_COIN_CHANGE_RECORD, bean, TransactionRecordResponse.class, new NetHelper.NetListener<TransactionRecordResponse>() {
            @Override
            public void onFailed(int code, String message) {
                ToastUtil.showShortMsg(mContext,message);
            }

            @Override
            public void onSuccess(int code, TransactionRecordResponse response) {
                doTransactionResponse(response);
            }
        });
    }

    /**
     * A null response only shows a toast and leaves the list and progress layout as they were.
     * Otherwise the shared mDatas list is emptied and refilled, a fresh adapter is bound, and the
     * progress layout is swapped for the list.
     */
    private void doTransactionResponse(TransactionRecordResponse response) {
        if (response == null) {
            ToastUtil.showShortMsg(mContext, "错误");
        } else {
            mDatas.clear();
            mDatas.addAll(response.data.records);
            mAdapter = new CoinTransactionListAdapter(mContext, mDatas, R.layout.coin_transaction_list_item);
            mLvTransactionList.setAdapter(mAdapter);
            mProgressLayout.setVisibility(View.GONE);
            mLvTransactionList.setVisibility(View.VISIBLE);
        }
    }

    private void getCoinInfoByName() {
        CoinInfoBean bean = new CoinInfoBean();
        bean.coinName = mCoinName;
        NetHelper.instance().sendRequest(UrlConfig.URL_GET_COININFO_BY_NAME, bean, CoinInfoResponse.class, new NetHelper.NetListener<CoinInfoResponse>() {
            @Override
            public void onFailed(int code, String message) {
                // Clearing the cache means the roll buttons skip the open checks until a later
                // success.
                mCoinInfoResponse = null;
                ToastUtil.showShortMsg(message);
            }

            @Override
            public void onSuccess(int code, CoinInfoResponse response) {
                // Cached even when data is null; the click checks treat that the same as having no
                // response.
                mCoinInfoResponse = response;
                if (response != null && response.data != null) {
                    CoinInfoResponse.DataBean data = response.data;
                    tvCoinName.setText(data.coinName);
                    tvTitle.setText(data.coinDisplayName);
                    // Concatenating an empty string turns the numeric balance into text for
                    // setText.
                    tvTitleCoinNumber.setText(data.balance + "");
                    Picasso.with(mContext).load(data.coinIconUrl).into(ivCoinIcon);
                    // The RMB estimate is price times balance; for example, priceRmb 2.5 and
                    // balance 4 give 10.0 before StringUtil formats it.
                    tvTotalMoney.setText("≈¥ " + StringUtil.parseDouble2NormalString(data.priceRmb * data.balance));
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Both requests are resent on every resume, so returning from the roll-out or roll-in
        // screen refreshes the balance and the records. Their replies may arrive in either order.
        super.onResume();
        getCoinInfoByName();
        getCoinChangeRecordList();

    }
}
