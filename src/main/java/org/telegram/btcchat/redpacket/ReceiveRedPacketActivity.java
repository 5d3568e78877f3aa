/*
 * Shows one red packet, identified by the block passed in the launch intent: who sent it, what the
 * user received or why nothing was received, and a paged list of receivers. initData picks the
 * first step from the cached basic info and the sender/type of the block. One path claims the
 * packet (requestRedPacket → onGetRedPacket), then loads basic info. The other path goes straight
 * to basic info (loadRedPacketBasicInfo → onRedPacketBasicInfoLoaded), which caches it and starts
 * the receiver pages (loadRedPacketReceiveDetail → onRedPacketReceiveDetailLoaded). Network
 * callbacks reach the activity through weak references, and a shared progress dialog closes the
 * screen if the user dismisses it.
 */
package org.telegram.btcchat.redpacket;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.telegram.btcchat.config.UrlConfig;
import org.telegram.btcchat.db.dao.RedPacketBasicInfoDao;
import org.telegram.btcchat.httpreponse.ReceiveRedPacketResponse;
import org.telegram.btcchat.httpreponse.RedPacketBasicInfoResponse;
import org.telegram.btcchat.httpreponse.RedPacketReceiveDetailResponse;
import org.telegram.btcchat.model.ReceiveRedPacketResult;
import org.telegram.btcchat.model.RedPacketBasicInfo;
import org.telegram.btcchat.model.RedPacketReceiveDetail;
import org.telegram.btcchat.model.RedPacketReceiverInfo;
import org.telegram.btcchat.model.RedPacketUrlBlock;
import org.telegram.btcchat.network.NetHelper;
import org.telegram.btcchat.redpacket.widget.DismissableProgressDialog;
import org.telegram.btcchat.utils.ToastUtil;
import org.telegram.btcchat.wallet.myWallet.WalletActivity;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;

public class ReceiveRedPacketActivity extends Activity {

    /**
     * Drawable for the sender's avatar in the header, filled from the sender's user record in
     * updateUIWithBlock.
     */
    private AvatarDrawable avatarDrawable = new AvatarDrawable();



    /**
     * Holds the most recently created loading dialog. showProgressDialog(true) replaces it with a
     * new one, and showProgressDialog(false) and onDestroy dismiss it.
     */
    private DismissableProgressDialog mProgressDialog;
    private static final String TAG = ReceiveRedPacketActivity.class.getSimpleName();
    private View mBackButton;
    private BackupImageView mAvatarView;
    private TextView mTitleView;
    private RecyclerView mRecyclerView;
    private TextView mSenderNameView;
    private TextView mMessageView;
    private TextView mCoinCountView;
    private TextView mCoinUnitView;
    private TextView mReviewInHistoryButton;
    private TextView mRedPacketHistoryButton;
    private View mReceivedContainerView;
    private View mUnreceivedView;
    private TextView mErrorMessageView;
    private TextView mReceivedTextView;
    private RedPacketReceiverAdapter mAdapter;
    /**
     * Packet descriptor from the launch intent. Every request uses its red code, and its sender id
     * and type decide which screen variant is shown.
     */
    private RedPacketUrlBlock mRedPacketUrlBlock;
    /**
     * Packet summary, taken from the local cache in initData and replaced by the server copy in
     * onRedPacketBasicInfoLoaded. While it is null, the adapter shows no "more" row and paging
     * cannot start.
     */
    private RedPacketBasicInfo mRedPacketBasicInfo;
    /**
     * Result of this user's claim request. It stays null unless requestRedPacket succeeded, and it
     * takes priority over the summary's amount in updateUIWithBaseInfo.
     */
    private ReceiveRedPacketResult mRedPacketResult;
    private RedPacketBasicInfoListener mBasicInfoListener;
    private GetRedPacketListener mGetRedPacketListener;
    /**
     * Receivers from pages that came back complete (10 records, or the exact remainder on the
     * final page). Pages are appended in order.
     */
    private List<RedPacketReceiverInfo> mReceiverList = new ArrayList<>();
    /**
     * Records of the latest page that came back short, shown after mReceiverList. It is replaced,
     * not appended, when that page is fetched again, so rows are not repeated. It is null when the
     * latest page was complete.
     */
    private List<RedPacketReceiverInfo> mLastPageReceiverList;
    /**
     * Zero-based index of the last page that returned records. -1 means no page yet, so the first
     * request asks for page 0.
     */
    private int mLastPageIndex = -1;
    private RedPacketReceiveDetailListener mReceiveDetailListener;
    /**
     * True while a receiver-page request is in flight. It is cleared on both success and failure,
     * so taps on the "more" row cannot start parallel requests.
     */
    private boolean isLoadingDetail = false;


    /**
     * Binds the header and panel views and attaches the receiver list. It must run after
     * setContentView and before initData, whose UI updates write into these views.
     * mOnClickListener is a field initializer, so it already exists here.
     */
    private void init() {

        mBackButton = findViewById(R.id.go_back_button);
        mBackButton.setOnClickListener(mOnClickListener);
        mTitleView = findViewById(R.id.title);
        mRedPacketHistoryButton = findViewById(R.id.rec_packet_history);
        mRedPacketHistoryButton.setOnClickListener(mOnClickListener);
        mAvatarView = findViewById(R.id.avatar_image_view);
        mSenderNameView = findViewById(R.id.sender_name);
        mMessageView = findViewById(R.id.red_packet_message);
        mCoinCountView = findViewById(R.id.received_coin_count);
        mCoinUnitView = findViewById(R.id.received_coin_unit);
        mReviewInHistoryButton = findViewById(R.id.received_coin_review_button);
        mReviewInHistoryButton.setOnClickListener(mOnClickListener);
        mReceivedContainerView = findViewById(R.id.received_count_container);
        mUnreceivedView = findViewById(R.id.unreceived_text_container);
        mErrorMessageView = findViewById(R.id.error_message);
        mReceivedTextView = findViewById(R.id.received_count_text);
        mRecyclerView = findViewById(R.id.red_packet_recyclerView);


        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new RedPacketReceiverAdapter();
        mRecyclerView.setAdapter(mAdapter);

    }

    /**
     * Chooses the first request. The sender viewing a type-2 packet only loads basic info. A
     * cached packet that is NORMAL and not yet received by this user is claimed. With no cache the
     * packet is also claimed. Otherwise the cached info is drawn at once and refreshed from the
     * server.
     */
    private void initData() {
        // A missing descriptor comes from a launch intent without the "red_packet_block" extra.
        // The screen cannot request anything, so it closes.
        if (mRedPacketUrlBlock == null) {
            Toast.makeText(this, LocaleController.getString("receive_red_packet_BAD_INPUT", R.string.receive_red_packet_BAD_INPUT), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Local cache keyed by red code. When several rows come back only the first is used, and
        // an empty or null result leaves mRedPacketBasicInfo null.
        List<RedPacketBasicInfo> infoList = RedPacketBasicInfoDao.getRedPacketBasicInfo(this, mRedPacketUrlBlock.getRedCode());

        if (infoList != null && infoList.size() > 0) {
            mRedPacketBasicInfo = infoList.get(0);
        }

        // Header text and avatar depend only on the descriptor, so they are drawn before any
        // network answer arrives.
        updateUIWithBlock();

        if (mRedPacketUrlBlock.getSenderId() == UserConfig.getClientUserId() && 2 == mRedPacketUrlBlock.getRedType()) {
            loadRedPacketBasicInfo(mRedPacketUrlBlock.getRedCode());
        } else if (mRedPacketBasicInfo != null && "NORMAL".equals(mRedPacketBasicInfo.getStatus())
                && !"Y".equals(mRedPacketBasicInfo.getReceiverStatus())) {
            requestRedPacket();
        } else {
            if(mRedPacketBasicInfo == null){
                requestRedPacket();
            }else{
                loadRedPacketBasicInfo(mRedPacketUrlBlock.getRedCode());
                updateUIWithBaseInfo();
            }
        }

    }

    /**
     * Requests the packet summary for the given red code behind a progress dialog. The answer goes
     * to onRedPacketBasicInfoLoaded, with null on failure.
     */
    private void loadRedPacketBasicInfo(String code) {
        Log.d(TAG, "rp trace -- > loadRedPacketBasicInfo : enter !!!");
        showProgressDialog(true);
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("redCode", code);
        mBasicInfoListener = new RedPacketBasicInfoListener(this);
        NetHelper.instance().sendRequest(this, UrlConfig.getRedPacketBasicInfoUrl(), parameters, RedPacketBasicInfoResponse.class, mBasicInfoListener);
    }

    /**
     * Routes the summary response to the activity. The weak reference lets a closed activity be
     * collected while the request is still pending; a late answer is then dropped.
     */
    private static class RedPacketBasicInfoListener implements NetHelper.NetListener<RedPacketBasicInfoResponse> {

        private WeakReference<ReceiveRedPacketActivity> mHostRef;

        public RedPacketBasicInfoListener(ReceiveRedPacketActivity activity) {
            mHostRef = new WeakReference<>(activity);
        }

        @Override
        public void onFailed(int code, String msg) {
            ReceiveRedPacketActivity activity = mHostRef.get();
            if (activity != null) {
                // The dialog is closed before the null result is passed on, so a failed request
                // does not leave the loading dialog up.
                activity.showProgressDialog(false);
                activity.onRedPacketBasicInfoLoaded(null);
            }
        }

        @Override
        public void onSuccess(int code, RedPacketBasicInfoResponse res) {
            ReceiveRedPacketActivity activity = mHostRef.get();
            if (activity != null) {
                activity.showProgressDialog(false);
            }
            // A response without data counts as a failure, so the activity is told with null
            // instead of being left waiting.
            if (res != null && res.getData() != null) {
                if (activity != null) {
                    activity.onRedPacketBasicInfoLoaded(res.getData());
                }
            } else {
                onFailed(-99, "未知错误");
            }
        }
    }

    /**
     * Routes one page of receivers to the activity, tagged with the page index it was created for.
     * The activity can then tell whether this page is the final one.
     */
    private static class RedPacketReceiveDetailListener implements NetHelper.NetListener<RedPacketReceiveDetailResponse> {

        private WeakReference<ReceiveRedPacketActivity> mActivityRef;
        /**
         * Page index sent with the request, passed back on both success and failure.
         */
        private int mPageIndex = 0;

        public RedPacketReceiveDetailListener(ReceiveRedPacketActivity activity, int pageIndex) {
            mActivityRef = new WeakReference<>(activity);
            mPageIndex = pageIndex;
        }

        @Override
        public void onFailed(int code, String msg) {
            ReceiveRedPacketActivity activity = mActivityRef.get();
            if (activity != null) {
                // Passing null lets the activity clear isLoadingDetail and show the load-failed
                // toast.
                activity.onRedPacketReceiveDetailLoaded(mPageIndex, null);
            }
        }

        @Override
        public void onSuccess(int code, RedPacketReceiveDetailResponse res) {
            if (res != null && res.getData() != null) {
                ReceiveRedPacketActivity activity = mActivityRef.get();
                if (activity != null) {
                    activity.onRedPacketReceiveDetailLoaded(mPageIndex, res.getData());
                }
            } else {
                onFailed(-99, "未知错误");
            }
        }
    }

    /**
     * Routes the claim result to the activity. On failure the server message is toasted even if
     * the activity is gone, since ToastUtil does not need the activity.
     */
    private static class GetRedPacketListener implements NetHelper.NetListener<ReceiveRedPacketResponse> {

        private WeakReference<ReceiveRedPacketActivity> mActivityRef;

        public GetRedPacketListener(ReceiveRedPacketActivity activity) {
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public void onFailed(int code, String msg) {
            ToastUtil.showShortMsg(msg);
            ReceiveRedPacketActivity activity = mActivityRef.get();
            if (activity != null) {
                activity.showProgressDialog(false);
            }
        }

        @Override
        public void onSuccess(int code, ReceiveRedPacketResponse res) {
            if (res != null && res.getData() != null) {
                ReceiveRedPacketActivity activity = mActivityRef.get();
                if (activity != null) {
                    // The progress dialog stays open here; onGetRedPacket closes it before drawing
                    // the result.
                    activity.onGetRedPacket(res.getData());
                }
            } else {
                onFailed(-99, "未知错误");
            }
        }
    }

    /**
     * Requests the next page of 10 receivers, or the same page again when the last one came back
     * short. Precondition: mRedPacketBasicInfo is non-null, which both callers ensure.
     */
    private void loadRedPacketReceiveDetail() {

        if (isLoadingDetail) {
            return;
        }

        // With no page loaded (index -1, list null) this gives page 0. After a complete page,
        // mLastPageReceiverList is null and the index moves on. After a short page, the index
        // stays, so that page is fetched again to pick up new receivers.
        int pageIndex = mLastPageIndex;
        if (mLastPageReceiverList != null) {
            if (mLastPageReceiverList.size() == 0) {
                pageIndex++;
            }
        } else {
            pageIndex++;
        }

        // Stop once every page of 10 receivers has been requested
        if ((pageIndex > mRedPacketBasicInfo.getRedIssueCount() / 10
                && mRedPacketBasicInfo.getRedIssueCount() % 10 != 0)
                || (pageIndex >= mRedPacketBasicInfo.getRedIssueCount() / 10
                && mRedPacketBasicInfo.getRedIssueCount() % 10 == 0)) {
            return;
        }

        showProgressDialog(true);
        // Set before sending so a second tap on the "more" row returns at the guard above.
        isLoadingDetail = true;
        mReceiveDetailListener = new RedPacketReceiveDetailListener(this, pageIndex);
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("redCode", mRedPacketUrlBlock.getRedCode());
        parameters.put("pageNo", pageIndex);
        parameters.put("pageSize", 10);
        NetHelper.instance().sendRequest(this, UrlConfig.getRedPacketReceiveDetailUrl(), parameters, RedPacketReceiveDetailResponse.class, mReceiveDetailListener);
    }

    /**
     * Handles the summary result. A non-null result replaces the field, is written to the local
     * cache so the next visit can decide without waiting, and redraws the panels. Receiver paging
     * starts whenever some summary is available, including a cached one when the refresh failed.
     */
    public void onRedPacketBasicInfoLoaded(RedPacketBasicInfo basicInfo) {
        Log.d(TAG, "rp trace -- > onRedPacketBasicInfoLoaded : enter !!!");
        showProgressDialog(false);
        if (basicInfo != null) {
            mRedPacketBasicInfo = basicInfo;
            RedPacketBasicInfoDao.saveRedPacketBasicInfo(this, mRedPacketBasicInfo);
            updateUIWithBaseInfo();
        }
        if (mRedPacketBasicInfo != null) {
            loadRedPacketReceiveDetail();
        }

    }

    /**
     * Adds one page of receivers and refreshes the list. An empty page leaves the paging state as
     * it was, so the next request asks for the same index again.
     */
    public void onRedPacketReceiveDetailLoaded(int pageIndex, RedPacketReceiveDetail detail) {
        showProgressDialog(false);
        isLoadingDetail = false;
        if (detail != null) {

            List<RedPacketReceiverInfo> list = detail.getRecords();

            if (list == null || list.size() == 0) {
                return;
            }

            // A page is complete when it holds 10 records, or when it is the final page and holds
            // the exact remainder. For 25 packets, page 2 with 5 records is complete, but with 3
            // records it is kept as a short page.
            boolean isPageFull = false;

            if (list.size() == 10) {
                isPageFull = true;
            } else if (pageIndex == mRedPacketBasicInfo.getRedIssueCount() / 10 &&
                    mRedPacketBasicInfo.getRedIssueCount() % 10 != 0 &&
                    list.size() == mRedPacketBasicInfo.getRedIssueCount() % 10) {
                isPageFull = true;
            }

            if (isPageFull) {
                mReceiverList.addAll(list);
                mLastPageReceiverList = null;
            } else {
                mLastPageReceiverList = list;
            }
            // Recorded for complete and short pages alike. A short page is then re-requested at
            // this index, and a complete one moves paging to the next.
            mLastPageIndex = pageIndex;
            mAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(this, LocaleController.getString("receive_red_packet_load_detail_failed", R.string.receive_red_packet_load_detail_failed), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Redraws the panels from the summary. There are three cases: the sender viewing their own
     * type-2 packet, a user who has received it (receiver status "Y"), and a user who has not.
     * Below those, the summary line reports how many packets were taken and how fast, or the total
     * amount for the sender's own packet.
     */
    private void updateUIWithBaseInfo() {
        Log.d(TAG, "rp trace -- > updateUIWithBaseInfo : enter !!!");
        if (mRedPacketBasicInfo != null) {
            // The sender's own type-2 packet shows a message only when it has expired; an INVALID
            // packet closes the screen. Other statuses keep both panels hidden, as set in
            // updateUIWithBlock.
            if (2 == mRedPacketUrlBlock.getRedType() && mRedPacketUrlBlock.getSenderId() == UserConfig.getClientUserId()) {
                if ("EXPIRED".equals(mRedPacketBasicInfo.getStatus())) {
                    mErrorMessageView.setText(LocaleController.getString("red_packet_dialog_error_message_EXPIRED_self_single",R.string.red_packet_dialog_error_message_EXPIRED_self_single));
                    mReceivedContainerView.setVisibility(View.GONE);
                    mUnreceivedView.setVisibility(View.VISIBLE);
                } else if ("INVALID".equals(mRedPacketBasicInfo.getStatus())) {
                    Toast.makeText(this, LocaleController.getString("red_packet_dialog_error_message_INVALID",R.string.red_packet_dialog_error_message_INVALID), Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else if ("Y".equals(mRedPacketBasicInfo.getReceiverStatus())) {
                mReceivedContainerView.setVisibility(View.VISIBLE);
                mUnreceivedView.setVisibility(View.GONE);
                if (mRedPacketResult != null) {
                    if (mRedPacketResult.getReceiverAmount() != null) {
                        // The claim result's amount is used before the summary's amount because it
                        // belongs to this session's claim. Amounts are rounded to the coin's
                        // precision with half-down, so 0.125 at precision 2 shows as 0.12.
                        BigDecimal receiveAmount = mRedPacketResult.getReceiverAmount().setScale(mRedPacketBasicInfo.getPrecision(), BigDecimal.ROUND_HALF_DOWN);
                        mCoinCountView.setText(receiveAmount.toString());
                    } else {
                        mCoinCountView.setText("0.00");
                    }
                } else {
                    if (mRedPacketBasicInfo.getReceiverAmount() != null) {
                        BigDecimal receiveAmount = mRedPacketBasicInfo.getReceiverAmount().setScale(mRedPacketBasicInfo.getPrecision(), BigDecimal.ROUND_HALF_DOWN);
                        Log.d(TAG, "rp trace -- > updateUIWithBaseInfo : amount = " + receiveAmount.toString());
                        mCoinCountView.setText(receiveAmount.toString());
                    } else {
                        mCoinCountView.setText("0.00");
                    }
                }
                // The coin unit comes from the descriptor. A null coin shows as empty text.
                mCoinUnitView.setText(mRedPacketUrlBlock.getCoin() != null ? mRedPacketUrlBlock.getCoin() : "");
            } else {
                mReceivedContainerView.setVisibility(View.GONE);
                mUnreceivedView.setVisibility(View.VISIBLE);
                // GETEND and EXPIRED leave the screen open with an explanation, INVALID closes it,
                // and any other status shows a generic failure text.
                if ("GETEND".equals(mRedPacketBasicInfo.getStatus())) {
                    mErrorMessageView.setText(LocaleController.getString("receive_red_packet_unreceived",R.string.receive_red_packet_unreceived));
                } else if ("EXPIRED".equals(mRedPacketBasicInfo.getStatus())) {
                    mErrorMessageView.setText(LocaleController.getString("red_packet_dialog_error_message_EXPIRED",R.string.red_packet_dialog_error_message_EXPIRED));
                } else if ("INVALID".equals(mRedPacketBasicInfo.getStatus())) {
                    Toast.makeText(this, LocaleController.getString("red_packet_dialog_error_message_INVALID",R.string.red_packet_dialog_error_message_INVALID), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    mErrorMessageView.setText(LocaleController.getString("receive_red_packet_FAILED",R.string.receive_red_packet_FAILED));
                }
            }


            // When every issued packet has been taken, the line reports the total time. Otherwise
            // it reports taken versus issued, or the total amount for the sender's own packet.
            if (mRedPacketBasicInfo.getRedIssueCount() == mRedPacketBasicInfo.getReceiverCount()) {

                if (mRedPacketUrlBlock != null && mRedPacketUrlBlock.getSenderId() == UserConfig.getClientUserId()
                        && 2 == mRedPacketUrlBlock.getRedType()) {
                    String coinCount = "";
                    if (mRedPacketBasicInfo.getRedCountAmount() != null) {
                        // The total amount is rounded like the individual amounts and followed
                        // directly by the coin name. It stays empty when the server sent no total.
                        BigDecimal redCountAmount = mRedPacketBasicInfo.getRedCountAmount().setScale(mRedPacketBasicInfo.getPrecision(), BigDecimal.ROUND_HALF_DOWN);
                        coinCount = redCountAmount.toString() + mRedPacketUrlBlock.getCoin();
                    }
                    mReceivedTextView.setText(String.format(LocaleController.getString("receive_red_packet_count_3",R.string.receive_red_packet_count_3), coinCount));
                } else {
                    Log.d(TAG, "rp trace -- > updateUIWithBaseInfo : seconds = " + mRedPacketBasicInfo.getTimes());
                    // Splits the duration in seconds into minutes and seconds; a zero part is left
                    // out. For example, 125 gives 2 minutes and 5 seconds, 60 gives only "1" plus
                    // the minute unit, and 0 gives an empty string.
                    int minute = mRedPacketBasicInfo.getTimes() / 60;
                    int second = mRedPacketBasicInfo.getTimes() % 60;
                    String timeValue = "";
                    if (minute > 0) {
                        timeValue += String.valueOf(minute) + LocaleController.getString("receive_red_packet_time_unit_minute",R.string.receive_red_packet_time_unit_minute);
                    }

                    if (second > 0) {
                        timeValue += String.valueOf(second) + LocaleController.getString("receive_red_packet_time_unit_second",R.string.receive_red_packet_time_unit_second);
                    }
                    Log.d(TAG, "rp trace -- > updateUIWithBaseInfo : time = " + timeValue);
                    mReceivedTextView.setText(String.format(LocaleController.getString("receive_red_packet_count_1",R.string.receive_red_packet_count_1), mRedPacketBasicInfo.getRedIssueCount(), timeValue));
                }
            } else {
                if (mRedPacketUrlBlock != null && mRedPacketUrlBlock.getSenderId() == UserConfig.getClientUserId()
                        && 2 == mRedPacketUrlBlock.getRedType()) {
                    String coinCount = "";
                    if (mRedPacketBasicInfo.getRedCountAmount() != null) {
                        BigDecimal redCountAmount = mRedPacketBasicInfo.getRedCountAmount().setScale(mRedPacketBasicInfo.getPrecision(), BigDecimal.ROUND_HALF_DOWN);
                        coinCount = redCountAmount.toString() + mRedPacketUrlBlock.getCoin();
                    }
                    mReceivedTextView.setText(String.format(LocaleController.getString("receive_red_packet_count_4",R.string.receive_red_packet_count_4), coinCount));
                } else {
                    mReceivedTextView.setText(String.format(LocaleController.getString("receive_red_packet_count_2",R.string.receive_red_packet_count_2), mRedPacketBasicInfo.getRedIssueCount(), mRedPacketBasicInfo.getReceiverCount()));
                }
            }

        }
    }

    /**
     * Draws the outcome of this user's claim. SUCCESS and ONCEGET show the amount. GETEND and
     * EXPIRED show a message and keep the screen open. FAILURE, INVALID, REPETITION and any other
     * status toast, send an error report and close the screen.
     */
    private void updateUIWithRedPacketResult() {
        Log.d(TAG, "rp trace -- > updateUIWithRedPacketResult : enter !!!");
        if (mRedPacketResult != null) {
            if ("ONCEGET".equals(mRedPacketResult.getStatus())
                    || "SUCCESS".equals(mRedPacketResult.getStatus())) {
                mReceivedContainerView.setVisibility(View.VISIBLE);
                mUnreceivedView.setVisibility(View.GONE);
                if (mRedPacketResult.getReceiverAmount() != null) {
                    // On a first claim there may be no cached summary yet, so amounts fall back to
                    // two decimals until basic info arrives and updateUIWithBaseInfo redraws them.
                    int precision = 2;
                    if(mRedPacketBasicInfo != null){
                        precision = mRedPacketBasicInfo.getPrecision();
                    }
                    BigDecimal receiveAmount = mRedPacketResult.getReceiverAmount().setScale(precision, BigDecimal.ROUND_HALF_DOWN);
                    mCoinCountView.setText(receiveAmount.toString());
                } else {
                    mCoinCountView.setText("0.00");
                }
                mCoinUnitView.setText(mRedPacketUrlBlock.getCoin() != null ? mRedPacketUrlBlock.getCoin() : "");
            } else {
                mReceivedContainerView.setVisibility(View.GONE);
                mUnreceivedView.setVisibility(View.VISIBLE);
                if ("GETEND".equals(mRedPacketResult.getStatus())) {
                    mErrorMessageView.setText(LocaleController.getString("receive_red_packet_unreceived",R.string.receive_red_packet_unreceived));
                } else if ("EXPIRED".equals(mRedPacketResult.getStatus())) {
                    mErrorMessageView.setText(LocaleController.getString("red_packet_dialog_error_message_EXPIRED",R.string.red_packet_dialog_error_message_EXPIRED));
                } else if ("FAILURE".equals(mRedPacketResult.getStatus())) {
                    Toast.makeText(this, LocaleController.getString("receive_red_packet_FAILED",R.string.receive_red_packet_FAILED), Toast.LENGTH_SHORT).show();
                    // The report call is wrapped so that an analytics error cannot stop finish()
                    // from running.
                    try {
                        MobclickAgent.reportError(this, "redpacket_error:" + mRedPacketUrlBlock.getRedCode() + "_status.failure_"+ UserConfig.getClientUserId());
                    } catch (Throwable e) {
                    }
                    finish();
                } else if ("INVALID".equals(mRedPacketResult.getStatus())) {
                    Toast.makeText(this, LocaleController.getString("red_packet_dialog_error_message_INVALID",R.string.red_packet_dialog_error_message_INVALID), Toast.LENGTH_SHORT).show();
                    try {
                        MobclickAgent.reportError(this, "redpacket_error:" + mRedPacketUrlBlock.getRedCode() + "_status.invalid_"+ UserConfig.getClientUserId());
                    } catch (Throwable e) {
                    }
                    finish();
                } else if ("REPETITION".equals(mRedPacketResult.getStatus())) {
                    Toast.makeText(this, LocaleController.getString("receive_red_packet_REPETITION",R.string.receive_red_packet_REPETITION), Toast.LENGTH_SHORT).show();
                    try {
                        MobclickAgent.reportError(this, "redpacket_error:" + mRedPacketUrlBlock.getRedCode() + "_status.repetition_"+ UserConfig.getClientUserId());
                    } catch (Throwable e) {
                    }
                    finish();
                } else {
                    Toast.makeText(this, LocaleController.getString("receive_red_packet_UNKNOWN",R.string.receive_red_packet_UNKNOWN), Toast.LENGTH_SHORT).show();
                    try {
                        MobclickAgent.reportError(this, "redpacket_error:" + mRedPacketUrlBlock.getRedCode() + "_status.unknown_"+ UserConfig.getClientUserId());
                    } catch (Throwable e) {
                    }
                    finish();
                }
            }
        }
    }

    /**
     * Fills the header from the descriptor alone: the title with the coin name, and a line with
     * the sender's first name and the coin. The sender's avatar is added when the sender is in the
     * local user cache. A missing user or an empty first name shows "--".
     */
    private void updateUIWithBlock() {
        Log.d(TAG, "rp trace -- > updateUIWithBlock : enter !!!");
        if (mRedPacketUrlBlock != null) {

            String coinName = TextUtils.isEmpty(mRedPacketUrlBlock.getCoin()) ? "" : mRedPacketUrlBlock.getCoin();
            mTitleView.setText(String.format(LocaleController.getString("receive_red_packet_title",R.string.receive_red_packet_title), coinName));

            TLRPC.User user = MessagesController.getInstance().getUser(mRedPacketUrlBlock.getSenderId());

            String senderName = "--";

            if (user != null) {
                senderName = TextUtils.isEmpty(user.first_name) ? "--" : user.first_name;
            }


            String des = String.format(LocaleController.getString("receive_red_packet_intro",R.string.receive_red_packet_intro), senderName, coinName);

            mSenderNameView.setText(des);
            mMessageView.setText(mRedPacketUrlBlock.getDescribe());

            if (user != null) {
                avatarDrawable.setInfo(user);
                TLRPC.FileLocation photoPath = null;
                if (user != null && user.photo != null) {
                    photoPath = user.photo.photo_small;
                }
                // Without a small photo the path stays null and the avatar drawable is passed as
                // the placeholder.
                mAvatarView.setImage(photoPath, "50_50", avatarDrawable);
            }

            // The sender viewing their own type-2 packet sees neither the received nor the unreceived panel
            if (2 == mRedPacketUrlBlock.getRedType() && mRedPacketUrlBlock.getSenderId() == UserConfig.getClientUserId()) {
                mReceivedContainerView.setVisibility(View.GONE);
                mUnreceivedView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Asks the server to claim the packet for this user, tagging the request with the client
     * platform. The answer goes to onGetRedPacket, and failures are toasted by the listener.
     */
    private void requestRedPacket() {
        Log.d(TAG, "rp trace -- > requestRedPacket : enter !!!");
        showProgressDialog(true);
        mGetRedPacketListener = new GetRedPacketListener(this);
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("redCode", mRedPacketUrlBlock.getRedCode());
        parameters.put("source", "Android");
        NetHelper.instance().sendRequest(this, UrlConfig.getReceiveRedPacketUrl(), parameters, ReceiveRedPacketResponse.class, mGetRedPacketListener);
    }

    /**
     * Reads the descriptor from the intent before building the views, because initData needs it
     * right after init has bound them.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_red_packet);
        mRedPacketUrlBlock = (RedPacketUrlBlock) getIntent().getSerializableExtra("red_packet_block");
        init();
        initData();
    }


    /**
     * Row for one receiver. Each holder has its own AvatarDrawable, so rows do not overwrite each
     * other's avatar placeholder.
     */
    private class ReceiverViewHolder extends RecyclerView.ViewHolder {

        private BackupImageView mAvatarView;
        private TextView mNameText;
        private TextView mTimeText;
        private TextView mCoinAmountText;
        private View mLuckyContainer;
        private AvatarDrawable avatarDrawable = new AvatarDrawable();
        private View defaultIconView;


        public ReceiverViewHolder(View v) {
            super(v);
            mAvatarView = v.findViewById(R.id.receiver_avatar_view);
            mNameText = v.findViewById(R.id.receiver_name);
            mTimeText = v.findViewById(R.id.receiver_time);
            mCoinAmountText = v.findViewById(R.id.receiver_coin_amount);
            mLuckyContainer = v.findViewById(R.id.lucy_container);
            defaultIconView = v.findViewById(R.id.default_icon_view);
        }
    }

    /**
     * Row for the "Load more" cell. It has no fields; its click handler is attached in
     * onCreateViewHolder.
     */
    private class ReceiverViewMoreHolder extends RecyclerView.ViewHolder {
        public ReceiverViewMoreHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Shows complete pages first, then the current short page. A trailing "more" row appears while
     * fewer receivers are listed than packets were issued.
     */
    private class RedPacketReceiverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private int getDataCount() {
            if (mLastPageReceiverList != null) {
                Log.d(TAG, "rp trace -- > getItemCount : count = " + mReceiverList.size());
                // The short page is counted after the complete pages, matching the order used by
                // getReceiverInfo.
                return mReceiverList.size() + mLastPageReceiverList.size();
            } else {
                return mReceiverList.size();
            }
        }

        /**
         * Maps a list position to a record: first in mReceiverList, then, after subtracting its
         * size, in mLastPageReceiverList. It returns null for a position past both lists, such as
         * the "more" row.
         */
        private RedPacketReceiverInfo getReceiverInfo(int position) {
            RedPacketReceiverInfo info = null;
            if (mReceiverList != null && position < mReceiverList.size()) {
                info = mReceiverList.get(position);
            } else {
                position -= mReceiverList.size();
                if (position >= 0 && mLastPageReceiverList != null && position < mLastPageReceiverList.size()) {
                    info = mLastPageReceiverList.get(position);
                }
            }
            return info;
        }

        @Override
        public int getItemCount() {
            int dataCount = getDataCount();
            // One extra row is reserved for the "more" cell. For 25 issued packets with 20 listed,
            // the count is 21, and position 20 is the "more" row.
            if (mRedPacketBasicInfo != null && dataCount < mRedPacketBasicInfo.getRedIssueCount()) {
                return dataCount + 1;
            } else {
                return dataCount;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 marks the trailing "more" row, using the same condition as getItemCount so
            // the two always agree.
            if (mRedPacketBasicInfo != null && getDataCount() < mRedPacketBasicInfo.getRedIssueCount() && position == getItemCount() - 1) {
                return 1;
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // "More" rows have nothing to bind; their content comes from the layout.
            if (holder instanceof ReceiverViewHolder) {
                RedPacketReceiverInfo info = getReceiverInfo(position);

                if (info != null) {
                    ReceiverViewHolder viewHolder = (ReceiverViewHolder) holder;
                    String receiveAmountText = "--";
                    if (info.getReceiverAmount() != null) {
                        Log.d(TAG, "rp trace -- > onBindViewHolder : Precision = " + mRedPacketBasicInfo.getPrecision());
                        // Uses the summary's precision, which is present whenever rows exist
                        // because pages are only loaded after the summary.
                        BigDecimal receiveAmount = info.getReceiverAmount().setScale(mRedPacketBasicInfo.getPrecision(), BigDecimal.ROUND_HALF_DOWN);
                        receiveAmountText = receiveAmount.toString();
                    }

                    viewHolder.mCoinAmountText.setText(receiveAmountText + " " + mRedPacketUrlBlock.getCoin());
                    // The creation time is passed to Date as milliseconds since the epoch and
                    // shown as day-month and hours:minutes in the device's default time zone.
                    Date date = new Date(info.getCreateTime());
                    SimpleDateFormat format = new SimpleDateFormat("dd-MM HH:mm");
                    viewHolder.mTimeText.setText(format.format(date));


                    // The display name falls back from user name, to masked phone, to an "unknown
                    // user" text.
                    if (!TextUtils.isEmpty(info.getReceiverInfo().getUserName())) {
                        viewHolder.mNameText.setText(info.getReceiverInfo().getUserName());
                    } else {
                        if (!TextUtils.isEmpty(info.getReceiverInfo().getPhone())) {

                            String phone = info.getReceiverInfo().getPhone();

                            // Mask the middle digits of the phone number
                            String end4 = "";
                            String start3 = "";
                            if (phone.length() > 4) {
                                end4 = phone.substring(phone.length() - 4);
                            }

                            if (phone.length() > 8) {
                                start3 = phone.substring(0, phone.length() - 8);
                            }

                            String showPhone = start3 + "****" + end4;

                            viewHolder.mNameText.setText(showPhone);
                        } else {
                            viewHolder.mNameText.setText(LocaleController.getString("receive_red_packet_user_unknown",R.string.receive_red_packet_user_unknown));
                        }
                    }

                    int telegramId = 0;

                    // A missing or non-numeric id leaves 0, which selects the default icon below.
                    try {
                        telegramId = Integer.parseInt(info.getReceiverInfo().getTelegramId());
                    } catch (Exception e) {
                    }


                    if (telegramId != 0) {
                        TLRPC.User user = MessagesController.getInstance().getUser(telegramId);

                        // The user may be absent from the local cache. The drawable and image
                        // still get called, with a null photo path in that case.
                        viewHolder.avatarDrawable.setInfo(user);
                        TLRPC.FileLocation photoPath = null;
                        if (user != null && user.photo != null) {
                            photoPath = user.photo.photo_small;
                        }
                        viewHolder.mAvatarView.setImage(photoPath, "50_50", viewHolder.avatarDrawable);
                        viewHolder.mAvatarView.setVisibility(View.VISIBLE);
                        viewHolder.defaultIconView.setVisibility(View.GONE);
                    } else {
                        viewHolder.mAvatarView.setVisibility(View.INVISIBLE);
                        viewHolder.defaultIconView.setVisibility(View.VISIBLE);
                    }


                    boolean isAllReceived;

                    // The best-luck badge is shown only once every issued packet has been taken,
                    // when the server's bestLuck flag is 1.
                    isAllReceived = mRedPacketBasicInfo != null
                            && mRedPacketBasicInfo.getRedIssueCount() == mRedPacketBasicInfo.getReceiverCount();

                    if (isAllReceived && 1 == info.getBestLuck()) {
                        viewHolder.mLuckyContainer.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.mLuckyContainer.setVisibility(View.GONE);
                    }

                }

            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (1 == viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_red_packet_receiver_more, parent, false);
                // Tapping the "more" row asks for the next page, or for the current short page
                // again. The isLoadingDetail guard drops repeated taps while a request is pending.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadRedPacketReceiveDetail();
                    }
                });
                return new ReceiverViewMoreHolder(view);
            }
            View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_red_packet_receiver, parent, false);
            return new ReceiverViewHolder(contentView);
        }
    }

    /**
     * Shared click handler for the back, history and review buttons, dispatched by view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.go_back_button:
                    onBackPressed();
                    break;
                case R.id.rec_packet_history:
                    showRedPacketHistory();
                    break;
                case R.id.received_coin_review_button:
                    if (mRedPacketUrlBlock != null) {
                        // Opens the wallet's detail view for the packet's coin.
                        WalletActivity.showCoinDetail(ReceiveRedPacketActivity.this, mRedPacketUrlBlock.getCoin());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void showRedPacketHistory() {
        RedPacketHistoryActivity.start(this);
    }

    /**
     * Shows or closes the loading dialog, and does nothing once the activity is finishing. Each
     * show creates a new dialog whose dismiss listener tells a user dismissal (back or outside
     * tap) apart from autoDismiss. A user dismissal closes the whole screen. Any exception is
     * caught and printed.
     */
    private void showProgressDialog(boolean isShow) {
        try {
            if (isFinishing()) {
                return;
            }

            if (isShow) {
                mProgressDialog = DismissableProgressDialog.createDialog(this, "", "Loading...", true, true);
                mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // A dismissal by the user (not by autoDismiss) closes the screen
                        DismissableProgressDialog progressDialog = (DismissableProgressDialog) dialog;
                        if (!progressDialog.isAutoDismissed() && !isFinishing()) {
                            finish();
                        }
                    }
                });
                mProgressDialog.show();
            } else {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.autoDismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // showProgressDialog skips a finishing activity, so the dialog is closed here
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.autoDismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Handles the claim answer. A result is drawn at once, then basic info is loaded, which
     * refreshes the cache, panels and receiver list. A null result toasts a fixed message, sends
     * an error report and closes the screen.
     */
    public void onGetRedPacket(ReceiveRedPacketResult result) {
        Log.d(TAG, "rp trace -- > onGetRedPacket : enter !!!");
        showProgressDialog(false);
        if (result != null) {
            mRedPacketResult = result;
            updateUIWithRedPacketResult();
            // This runs even when updateUIWithRedPacketResult has just called finish(). The
            // request is still sent, but showProgressDialog skips a finishing activity, so no
            // dialog appears.
            loadRedPacketBasicInfo(mRedPacketUrlBlock.getRedCode());
        } else {
            ToastUtil.showShortMsg("网络繁忙");
            try {
                MobclickAgent.reportError(this, "redpacket_error:" + mRedPacketUrlBlock.getRedCode() + "_bad-response_"+ UserConfig.getClientUserId());
            } catch (Throwable e) {
            }
            finish();
        }
    }

    /**
     * Starts this screen for a result with the block stored under "red_packet_block", the key read
     * in onCreate. A null block only shows the bad-input toast and starts nothing.
     */
    public static void receiveRedPacket(Activity activity, RedPacketUrlBlock block, int requestCode) {
        if (block != null) {
            Intent intent = new Intent();
            intent.setClass(activity, ReceiveRedPacketActivity.class);
            intent.putExtra("red_packet_block", block);
            activity.startActivityForResult(intent, requestCode);
        } else {
            Toast.makeText(activity, LocaleController.getString("receive_red_packet_BAD_INPUT",R.string.receive_red_packet_BAD_INPUT), Toast.LENGTH_SHORT).show();
        }
    }
}
