/*
 * Shows the current user's red-packet history for one year, switching between received and sent
 * records. onCreate builds the views in init, then creates the weakly held listener and requests
 * received records for the current calendar year. The overflow menu and the year dialog send the
 * same request with a different type or year. Each request hides the list behind a progress
 * layout, and the listener's success or failure callback swaps them back, replaces mHistoryList
 * and refreshes the adapter. mHistoryType is shared state: it chooses the request type, the title
 * and total text, and the row layout the adapter inflates.
 */
package org.telegram.btcchat.redpacket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.telegram.btcchat.config.UrlConfig;
import org.telegram.btcchat.helper.UserManager;
import org.telegram.btcchat.model.RedPacketHistory;
import org.telegram.btcchat.model.RedPacketHistoryResult;
import org.telegram.btcchat.network.NetHelper;
import org.telegram.btcchat.utils.LogUtil;
import org.telegram.btcchat.utils.ToastUtil;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.dialog.PopupDialog;

public class RedPacketHistoryActivity extends BaseActivity {
    private static final String TAG = RedPacketHistoryActivity.class.getSimpleName();
    private ImageView mBackButton;
    private ImageView mMenuView;
    private TextView mTitle;
    private TextView mTotalRedPacket;
    private BackupImageView mAvatar;
    private AvatarDrawable mAvatarDrawable;
    /**
     * Overflow menu for choosing received or sent; the menu icon's click handler shows it, which
     * is possible only after init has created it.
     */
    private PopupDialog mPopupDialog;
    private TextView mYear;
    private RelativeLayout mHistoryYear;
    private RecyclerView mRecyclerView;
    /**
     * Created in onCreate after init, so the popup and year-dialog handlers that pass it to
     * NetHelper can only run once it exists.
     */
    private RedPacketHistoryListener mRedPacketHistoryListener;
    private RelativeLayout mProgressLayout;
    private RedpacketHistoryAdapter mAdapter;
    /**
     * Records from the last successful response; null before any response and after a failure,
     * which the adapter shows as an empty list.
     */
    private ArrayList<RedPacketHistory> mHistoryList;
    /**
     * Year sent with every request; it starts at the calendar year and is changed by the year
     * dialog.
     */
    private int mCurrentYear;
    /**
     * Total from the last successful response; it stays 0 until the first one arrives, so the
     * header built in init shows 0.
     */
    private int mTotalRedPackets;
    // 0: sent red packets, 1: received red packets
    private int mHistoryType = 1;

    private void init() {
        final Resources resources = getResources();

        mBackButton = (ImageView) findViewById(R.id.left);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mAvatar = (BackupImageView) findViewById(R.id.user_avatar);
        mAvatarDrawable = new AvatarDrawable();
        // The avatar is set only when MessagesController already knows the client user; otherwise
        // no image is set here.
        TLRPC.User currentUser = MessagesController.getInstance().getUser(UserConfig.getClientUserId());
        if (currentUser != null) {
            TLRPC.FileLocation photo = null;
            mAvatarDrawable.setInfo(currentUser);
            if (currentUser != null && currentUser.photo != null) {
                photo = currentUser.photo.photo_small;
            }

            mAvatar.setImage(photo, "50_50", mAvatarDrawable);
        }

        mMenuView = (ImageView) findViewById(R.id.right);
        mMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drop-down is offset by the menu icon's measured size, which exists only
                // after layout, so it is read at click time.
                mPopupDialog.showAsDropDown(mMenuView, mMenuView.getMeasuredWidth(),
                        mMenuView.getMeasuredHeight());
            }
        });

        mTitle = (TextView) findViewById(R.id.middle);
        mTitle.setText(resources.getString(R.string.received_red_packet));

        mTotalRedPacket = (TextView) findViewById(R.id.total_red_packet);
        mTotalRedPacket.setText(UserManager.getUserName() + resources.getString(R.string
                .received_total_red_packet) + mTotalRedPackets + resources.getString(R.string.red_packet_count));

        mYear = (TextView) findViewById(R.id.year);
        mCurrentYear = Calendar.getInstance().get(Calendar.YEAR);
        mYear.setText(String.valueOf(mCurrentYear) + resources.getString(R.string.year));

        mHistoryYear = (RelativeLayout) findViewById(R.id.history_year);
        mHistoryYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectYearDialog();
            }
        });

        mProgressLayout = (RelativeLayout) findViewById(R.id.progress_layout);

        mPopupDialog = new PopupDialog(this);
        // Item order matters: index 0 means received and index 1 means sent, and the click handler
        // below relies on it.
        ArrayList<PopupDialog.PopupItem> items = new ArrayList<>();
        items.add(new PopupDialog.PopupItem(-1, resources.getString(R.string.received_red_packet)));
        items.add(new PopupDialog.PopupItem(-1, resources.getString(R.string.sended_red_packet)));
        mPopupDialog.init(items);
        mPopupDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The type changes only when the tapped item differs from the one shown. While
                // sent (0) is shown, any item other than 1 switches to received; while received
                // (1) is shown, any item other than 0 switches to sent. Tapping the current type
                // only closes the popup.
                switch (mHistoryType) {
                    case 0:
                        if (i != 1) {
                            // mHistoryType changes before the response arrives, so the list is
                            // hidden in the meantime. The header keeps the previous total until
                            // onRedPacketHistorySuccess replaces it.
                            mHistoryType = 1;
                            mTitle.setText(resources.getString(R.string.received_red_packet));
                            mTotalRedPacket.setText(UserManager.getUserName() + resources.getString(R.string
                                    .received_total_red_packet) + mTotalRedPackets + resources.getString(R.string
                                    .red_packet_count));
                            mProgressLayout.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("year", mCurrentYear);
                            params.put("type", 1);
                            params.put("pageNo", 0);
                            params.put("pageSize", 100);
                            NetHelper.instance().sendRequest(RedPacketHistoryActivity.this, UrlConfig
                                    .URL_RED_PACKET_HISTORY, params, RedPacketHistoryResult.class,
                                    mRedPacketHistoryListener);
                        }
                        break;
                    case 1:
                        if (i != 0) {
                            mHistoryType = 0;
                            mTitle.setText(resources.getString(R.string.sended_red_packet));
                            mTotalRedPacket.setText(UserManager.getUserName() + resources.getString(R.string
                                    .sended_total_red_packet) + mTotalRedPackets + resources.getString(R.string
                                    .red_packet_count));
                            mProgressLayout.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("year", mCurrentYear);
                            params.put("type", 0);
                            params.put("pageNo", 0);
                            params.put("pageSize", 100);
                            NetHelper.instance().sendRequest(RedPacketHistoryActivity.this, UrlConfig
                                    .URL_RED_PACKET_HISTORY, params, RedPacketHistoryResult.class,
                                    mRedPacketHistoryListener);
                        }

                        break;
                    default:
                        break;
                }

                mPopupDialog.dismiss();
            }
        });

        // The adapter is attached before any response, so it starts empty while mHistoryList is
        // null.
        mRecyclerView = (RecyclerView) findViewById(R.id.red_packet_recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new RedpacketHistoryAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Replaces the list and total with those from the response, rebuilds the header text for the
     * current mHistoryType and refreshes every row. Because getItemViewType returns mHistoryType,
     * the refresh also moves all rows to the sent or received layout.
     */
    private void onRedPacketHistorySuccess(RedPacketHistoryResult result) {
        if (result == null) {
            return;
        }

        mProgressLayout.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        mHistoryList = result.getData().getRecords();
        final Resources resources = getResources();
        mTotalRedPackets = result.getData().getTotal();
        String str = "";
        if (mHistoryType == 0) {
            str = resources.getString(R.string.sended_total_red_packet);
        } else {
            str = resources.getString(R.string.received_total_red_packet);
        }

        mTotalRedPacket.setText(UserManager.getUserName() + str + mTotalRedPackets +
                resources.getString(R.string.red_packet_count));
        mAdapter.notifyDataSetChanged();
    }

    /**
     * On failure the list is shown again without the records of the previous type or year, and
     * the message is shown.
     */
    private void onRedPacketHistoryFailed(String msg) {
        mProgressLayout.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        LogUtil.d("## Response ##", "onRedPacketHistoryFailed! " + msg);
        // Clearing the list makes getItemCount return 0, so no records from the earlier request
        // stay on screen.
        mHistoryList = null;
        mAdapter.notifyDataSetChanged();
        ToastUtil.showShortMsg(this, msg);
    }

    /**
     * Lets the user pick the year. The confirm button reloads the list shown for that year.
     */
    private void selectYearDialog() {
        // The choices hold a single entry. The loop finds the entry equal to mCurrentYear and
        // checks it in advance, and keeps index 0 when none matches.
        final String items[] = new String[1];
        items[0] = "2018";
        int checkItem = 0;
        final Resources resources = getResources();

        // Parsing is guarded so that an entry that is not a number leaves the first item checked.
        try {
            for (int i = 0, j = items.length; i < j; i++) {
                if (Integer.parseInt(items[i]) == mCurrentYear) {
                    checkItem = i;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(resources.getString(R.string.select_year));
        // Picking an entry only updates mCurrentYear; nothing is requested until confirm. A year
        // picked and then dismissed stays in mCurrentYear and is used by the next request.
        builder.setSingleChoiceItems(items, checkItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    mCurrentYear = Integer.parseInt(items[i]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });

        builder.setPositiveButton(resources.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Confirm reloads the type now shown for the chosen year and hides the list until
                // the listener answers.
                mYear.setText(mCurrentYear + resources.getString(R.string.year));
                dialogInterface.dismiss();
                mProgressLayout.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                HashMap<String, Object> params = new HashMap<>();
                params.put("year", mCurrentYear);
                params.put("type", mHistoryType);
                params.put("pageNo", 0);
                params.put("pageSize", 100);
                NetHelper.instance().sendRequest(RedPacketHistoryActivity.this, UrlConfig
                        .URL_RED_PACKET_HISTORY, params, RedPacketHistoryResult.class,
                        mRedPacketHistoryListener);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void start(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, RedPacketHistoryActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Formats epoch milliseconds with the given pattern in the device's default time zone and
     * locale. millSec is unboxed, so it must not be null.
     */
    private String transferLongToDate(String dateFormat, Long millSec) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        Date date = new Date(millSec);
        return sdf.format(date);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_packet_history);
        init();

        // The initial request asks for received records (type 1, matching the mHistoryType
        // default) for mCurrentYear, page 0 with page size 100. The popup and the year dialog
        // build the same map.
        HashMap<String, Object> params = new HashMap<>();
        params.put("year", mCurrentYear);
        params.put("type", 1);
        params.put("pageNo", 0);
        params.put("pageSize", 100);
        // Every later request reuses this listener, so it must be created here before the first
        // one is sent.
        mRedPacketHistoryListener = new RedPacketHistoryListener(this);
        NetHelper.instance().sendRequest(this, UrlConfig.URL_RED_PACKET_HISTORY, params, RedPacketHistoryResult.class,
                mRedPacketHistoryListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Shows mHistoryList using one row layout for all rows, chosen by mHistoryType.
     */
    private class RedpacketHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            View view = null;

            // the view type is the history type: 0 sent, 1 received
            switch (viewType) {
                case 0:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.cell_rp_sender, parent, false);
                    holder = new SenderViewHolder(view);
                    break;
                case 1:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.cell_rp_receiver, parent, false);
                    holder = new ReceiverViewHolder(view);
                    break;
                default:
                    break;
            }
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            // Every row gets the same view type, so rows take the layout of whatever mHistoryType
            // holds when they are created or rebound after notifyDataSetChanged.
            return mHistoryType;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // Returns when binding happens before data arrives or after a failure has cleared the
            // list.
            if (mHistoryList == null || mHistoryList.size() == 0) {
                return;
            }

            RedPacketHistory history = mHistoryList.get(position);
            String type = "";
            int drawableStyle = -1;
            final Resources resources = RedPacketHistoryActivity.this.getResources();
            // red type 0 is a lucky red packet, 1 and 2 are shown as common ones
            switch (history.getRedType()) {
                case 0:
                    type = resources.getString(R.string.red_packet_type_lucky);
                    drawableStyle = R.drawable.red_packet_lucky;
                    break;
                case 1:
                    type = resources.getString(R.string.red_packet_type_common);
                    drawableStyle = R.drawable.common;
                    break;
                case 2:
                    type = resources.getString(R.string.red_packet_type_common);
                    drawableStyle = R.drawable.common;
                    break;
                default:
                    break;
            }

            // Sender rows show the type label, the total amount with coin name, a date without
            // time and the receiver count over the issue count; 3 receivers of 5 issued show as
            // 3/5.
            if (holder instanceof SenderViewHolder) {
                SenderViewHolder viewHolder = (SenderViewHolder) holder;
                viewHolder.mType.setText(type);
                viewHolder.mCash.setText(String.valueOf(history.getRedCountAmount()) + " " + history.getCoinDisplayName());
                viewHolder.mDate.setText(transferLongToDate("MM-dd", history.getCreateTime()));
                viewHolder.mCount.setText(history.getReceiverCount() + "/" + history.getRedIssueCount());
            } else if (holder instanceof ReceiverViewHolder) {
                ReceiverViewHolder viewHolder = (ReceiverViewHolder) holder;
                viewHolder.mName.setText(history.getSenderInfo().getUserName());
                viewHolder.mDate.setText(transferLongToDate("MM-dd HH:mm", history.getCreateTime()));
                viewHolder.mCoinAmount.setText(history.getReceiverAmount() + " " + history.getCoinDisplayName());
                viewHolder.mType.setImageResource(drawableStyle);
            }
        }

        @Override
        public int getItemCount() {
            if (mHistoryList != null) {
                return mHistoryList.size();
            }

            return 0;
        }
    }

    /**
     * Views of a cell_rp_sender row, used while mHistoryType is 0.
     */
    private class SenderViewHolder extends RecyclerView.ViewHolder {
        private TextView mType;
        private TextView mCash;
        private TextView mDate;
        private TextView mCount;

        public SenderViewHolder(View itemView) {
            super(itemView);

            mType = (TextView) itemView.findViewById(R.id.sender_type);
            mCash = (TextView) itemView.findViewById(R.id.sender_cash);
            mDate = (TextView) itemView.findViewById(R.id.sender_date);
            mCount = (TextView) itemView.findViewById(R.id.sender_count);
        }
    }

    /**
     * Views of a cell_rp_receiver row, used while mHistoryType is 1.
     */
    private class ReceiverViewHolder extends RecyclerView.ViewHolder {
        private TextView mName;
        private TextView mDate;
        private TextView mCoinAmount;
        private ImageView mType;

        public ReceiverViewHolder(View itemView) {
            super(itemView);

            mName = (TextView) itemView.findViewById(R.id.receiver_name);
            mDate = (TextView) itemView.findViewById(R.id.receiver_time);
            mCoinAmount = (TextView) itemView.findViewById(R.id.receiver_coin_amount);
            mType = (ImageView) itemView.findViewById(R.id.receiver_type);
        }
    }

    /**
     * Holds the activity weakly so that a pending request does not keep a finished activity alive.
     * Once the activity has been collected, both callbacks drop the result.
     */
    private static class RedPacketHistoryListener implements NetHelper.NetListener<RedPacketHistoryResult> {
        private WeakReference<RedPacketHistoryActivity> mActivityRef;

        public RedPacketHistoryListener(RedPacketHistoryActivity activity) {
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(int code, RedPacketHistoryResult result) {
            RedPacketHistoryActivity activity = mActivityRef.get();

            if (activity != null) {
                activity.onRedPacketHistorySuccess(result);
            }
        }

        @Override
        public void onFailed(int code, String msg) {
            RedPacketHistoryActivity activity = mActivityRef.get();

            if (activity != null) {
                activity.onRedPacketHistoryFailed(msg);
            }
        }
    }
}
