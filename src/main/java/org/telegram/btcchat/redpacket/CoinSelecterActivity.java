/*
 * Shows a list of coins passed in by the caller and returns the index the user taps. start writes
 * the list as JSON into the "data" extra along with "selected_index". onCreate finds the views,
 * then initData parses the JSON back and attaches the adapter. The inner adapter reads
 * mCoinInfoList and mSelectedIndex from the activity to draw each row and check the current one.
 * Tapping a row finishes with RESULT_OK and that index; the back arrow or back key finishes with
 * RESULT_CANCELED.
 */
package org.telegram.btcchat.redpacket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.sephiroth.android.library.picasso.Picasso;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.List;

import org.telegram.btcchat.model.CoinInfo;
import org.telegram.messenger.R;

public class CoinSelecterActivity extends Activity
{
    private static final String TAG = CoinSelecterActivity.class.getSimpleName();

    private RecyclerView mCoinRecyclerView;
    private ImageView mBackButton;
    /**
     * Coins decoded from the "data" extra and read by the adapter, which treats null as an empty
     * list.
     */
    private List<CoinInfo> mCoinInfoList;
    private CoinInfoAdapter mAdapter;
    /**
     * Row drawn with its checkbox checked; it is 0 when the caller sent no index.
     */
    private int mSelectedIndex;

    /**
     * Decodes the intent extras and attaches the adapter; it uses mCoinRecyclerView, so it must
     * run after initViews.
     */
    private void initData()
    {
        try
        {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the List<CoinInfo> element type that erasure
            // would drop, so Gson builds CoinInfo objects rather than generic maps.
            Type type = new TypeToken<List<CoinInfo>>() {}.getType();

            mCoinInfoList = gson.fromJson(getIntent().getStringExtra("data"), type);
            mSelectedIndex = getIntent().getIntExtra("selected_index", 0);
            // A missing or empty list leaves nothing to pick, so the screen is finished as
            // cancelled.
            if(mCoinInfoList == null || mCoinInfoList.size() == 0)
            {
                onBackPressed();
            }
        }
        catch (Exception e)
        {
            // Malformed JSON or any other parse error cancels the screen and returns before the
            // adapter is set up.
            e.printStackTrace();
            onBackPressed();
            return;
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mCoinRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new CoinInfoAdapter();
        mCoinRecyclerView.setAdapter(mAdapter);
    }

    private void initViews()
    {
        mCoinRecyclerView = (RecyclerView) findViewById(R.id.coin_recycler_view);
        mBackButton = (ImageView) findViewById(R.id.iv_left_back);
        mBackButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
    }

    /**
     * Hands the tapped position back to the caller's onActivityResult under the same
     * "selected_index" key that start used, then closes.
     */
    private void onItemSelected(int index)
    {
        Intent intent = new Intent();
        intent.putExtra("selected_index", index);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * The list travels as a JSON string in "data" for initData to decode, and the chosen index
     * comes back only through startActivityForResult with this requestCode.
     */
    public static void start(Activity activity, int requestCode, List<CoinInfo> coinInfoList, int
            selectedIndex)
    {
        Intent intent = new Intent();
        intent.setClass(activity, CoinSelecterActivity.class);
        intent.putExtra("data", new Gson().toJson(coinInfoList));
        intent.putExtra("selected_index", selectedIndex);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    public void onBackPressed()
    {
        // Sets the cancelled result before the default handling finishes the activity, so both the
        // back key and the back arrow report RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin_selecter);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    private class CoinInfoAdapter extends RecyclerView.Adapter<CoinInfoViewHolder>
    {

        @Override
        public int getItemCount()
        {
            if(mCoinInfoList != null)
            {
                return mCoinInfoList.size();
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(CoinInfoViewHolder holder, final int position)
        {
            CoinInfo coinInfo = null;
            // A position outside the list or a null list falls through to the placeholder row.
            if(position >= 0 && mCoinInfoList != null && position < mCoinInfoList.size())
            {
                coinInfo = mCoinInfoList.get(position);
            }

            if(coinInfo != null)
            {
                holder.nameTextView.setText(coinInfo.getCoinDisplayName());
                // The balance is cut, not rounded, to the configured front precision, so 1.23456
                // with precision 2 shows 1.23. A null balance is scaled the same way and shows
                // 0.00. Without a red-package config the row shows plain 0 whatever the balance.
                BigDecimal balance = new BigDecimal(0);
                if(coinInfo.getBalance() != null && coinInfo.getRedPackageConfig() != null)
                {
                    balance =
                            coinInfo.getBalance().setScale(coinInfo.getRedPackageConfig().getFrontPrecision(),
                                    BigDecimal.ROUND_DOWN);
                }
                else if(coinInfo.getRedPackageConfig() != null)
                {
                    balance = balance.setScale(coinInfo.getRedPackageConfig().getFrontPrecision(), BigDecimal
                            .ROUND_DOWN);
                }

                holder.numberTextView.setText(balance.toString());

                if(position == mSelectedIndex)
                {
                    holder.checkBox.setChecked(true);
                }
                else
                {
                    holder.checkBox.setChecked(false);
                }

                // A recycled row may still have a load in flight, so a coin with no icon URL
                // cancels it before clearing the image; otherwise an earlier coin's icon could
                // arrive later.
                if(!TextUtils.isEmpty(coinInfo.getCoinIconUrl()))
                {
                    Picasso.with(CoinSelecterActivity.this).load(coinInfo.getCoinIconUrl()).into
                            (holder.iconView);
                }
                else
                {
                    Picasso.with(CoinSelecterActivity.this).cancelRequest(holder.iconView);
                    holder.iconView.setImageDrawable(null);
                }
            }
            else
            {
                holder.nameTextView.setText("--");
                holder.numberTextView.setText("0");
                holder.checkBox.setChecked(false);
            }

            // The listener captures the position at bind time and is replaced on every bind.
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onItemSelected(position);
                }
            });
        }

        @Override
        public CoinInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .item_coin_info_list_dialog, parent, false);
            return new CoinInfoViewHolder(itemView);
        }
    }

    private class CoinInfoViewHolder extends RecyclerView.ViewHolder
    {
        public TextView nameTextView;
        public TextView numberTextView;
        public ImageView iconView;
        public CheckBox checkBox;

        public CoinInfoViewHolder(View itemView)
        {
            super(itemView);
            nameTextView = (TextView) itemView.findViewById(R.id.coin_name);
            numberTextView = (TextView) itemView.findViewById(R.id.coin_number);
            iconView = (ImageView) itemView.findViewById(R.id.iv_coin_icon);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_checked);
        }
    }
}
