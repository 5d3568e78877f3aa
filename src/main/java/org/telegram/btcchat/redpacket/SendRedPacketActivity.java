/*
 * Collects the inputs for a cryptocurrency red packet in a chat and submits it to a server. At
 * startup the screen loads the red packet settings, then the list of coins the user can send, and
 * selects the first coin. As the user types, text watchers keep the amount, packet count and
 * message fields in step with each other. On commit the inputs are checked against the coin's
 * balance and limits, a pay password is asked for, and a send request is made. Each network reply
 * comes back through a static listener that holds the activity only weakly. On success the server
 * result goes back to the calling activity as RESULT_OK.
 */
package org.telegram.btcchat.redpacket;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import org.telegram.btcchat.config.UrlConfig;
import org.telegram.btcchat.httpreponse.CoinInfoListResponse;
import org.telegram.btcchat.httpreponse.RedPacketConfigResponse;
import org.telegram.btcchat.httpreponse.SendRedPacketResponse;
import org.telegram.btcchat.model.CoinInfo;
import org.telegram.btcchat.model.RedPacketConfig;
import org.telegram.btcchat.model.SendRedPacketResult;
import org.telegram.btcchat.network.NetHelper;
import org.telegram.btcchat.redpacket.widget.RedPacketPayPasswordDialog;
import org.telegram.btcchat.wallet.WalletLoginActivity;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;

/**
 * Started for a result. It ends with RESULT_OK and a "send_red_packet_response" extra after a
 * successful send, or with RESULT_CANCELED when the user backs out or when loading fails through
 * onBackPressed.
 */
public class SendRedPacketActivity extends Activity {

    private static final String TAG = SendRedPacketActivity.class.getSimpleName();

    private TextView mCancelButton;
    private TextView mCoinTypeNameTextView;
    private View mMoreCoinTypeButton;
    private TextView mPacketTypeIntroTextView;
    private TextView mChangePacketTypeButton;
    private ImageView mPacketTypeIconImageView;
    private EditText mCoinAmountNumberEditText;
    private TextView mCoinAmountUnitTextView;
    private TextView mAvailableCoinNumberTextView;
    private TextView mAvailableCoinUnitTextView;
    private EditText mRedPacketCountEditText;
    private TextView mGroupContactCountTextView;
    private EditText mPacketMessageEditText;
    private TextView mCoinTotalNumberTextView;
    private TextView mCoinTotalUnitTextView;
    private TextView mCommitButton;
    private ProgressDialog mProgressDialog;
    private TextView mCoinTypeTitle;
    private View mIntroContainer;
    private View mContactCountContainer;
    private View mRedPacketCountContainer;

    /**
     * The activity keeps a strong reference to each listener, while the listeners reach the
     * activity only through a WeakReference.
     */
    private LoadCoinInfoListListener mLoadCoinInfoListListener;
    private RedPacketConfigListener mLoadConfigListener;

    /**
     * Trimmed text from the message watcher. When it is empty, doCommit sends the hint string
     * instead.
     */
    private String mPacketMessage;  // 本次红包的留言话语
    /**
     * In group mode this mirrors the count field: 0 when the field is empty, clamped to the
     * configured maximum or to 200. Single mode pins it to 1.
     */
    private int mPacketCount;  // 本次红包分拆数量
    /**
     * How to read this value depends on mPacketType. In type 0 it is the total to split, and in
     * type 1 it is the amount of each packet. The amount watcher keeps it at the coin's scale and
     * never above the balance.
     */
    private BigDecimal mInputCoinCount;  // 用户输入的数字币金额
    /**
     * Server settings from onConfigLoaded. Only red_max_count is read here, to cap the packet
     * count.
     */
    private RedPacketConfig mConfig;
    private int mContactCount = 0;
    /**
     * Kept in the order returned by the server, because mSelectedIndex indexes into it both here
     * and in the coin selector.
     */
    private List<CoinInfo> mCoinInfoList;  // 可选的数字币列表
    private CoinInfo mSelectedCoinInfo;
    private int mPacketType = 0;  // 0:total_amount,1:each_amount
    private SendRedPacketListener mSendRedPacketListener;
    /**
     * Passed to the selector as the current choice, and replaced by the index the selector
     * returns.
     */
    private int mSelectedIndex = 0; // 从小币种选择页面返回的选择的币种
    /**
     * Stays 0 unless a logged-in user id was found in onCreate. commitRedPacket refuses to send
     * while it is 0.
     */
    private int mSenderID = 0;
    /**
     * True when the caller passed a contact count below 1. Single mode forces one packet of type
     * 1, hides the type and count controls, and sends redType 2.
     */
    private boolean isSingleRedPacket; // 单人转账

    /**
     * One shared handler for the four clickable views, dispatched by view id. Any other id is
     * ignored.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.coin_type_more_icon:
                    showCoinTypeList();
                    break;
                case R.id.rec_packet_cancel_button:
                    onBackPressed();
                    break;
                case R.id.change_red_packet_type_button:
                    changePacketType();
                    break;
                case R.id.red_packet_commit_button:
                    commitRedPacket();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Starts the screen for a result under the caller's request code. A groupContactCount of 0 or
     * less opens single-transfer mode.
     */
    public static void sendRedPacket(Activity activity, int groupContactCount, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, SendRedPacketActivity.class);
        intent.putExtra("contact_count", groupContactCount);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Switches between type 0 (total split) and type 1 (amount per packet) and converts the typed
     * amount so the overall sum stays about the same. For example, with a total of 10 and 4
     * packets at scale 3, switching to type 1 gives 2.500 each, and switching back gives 2.500 × 4
     * = 10.000. A total of 10 over 3 packets becomes 3.333, which converts back to 9.999. When the
     * count is 0, the number is left unchanged and only its meaning changes.
     */
    public void changePacketType() {
        // 红包转换
        int scale = 3; // 表示默认取小数点后 3 位
        if (mSelectedCoinInfo != null && mSelectedCoinInfo.getRedPackageConfig() != null) {
            scale = mSelectedCoinInfo.getRedPackageConfig().getFrontPrecision();
        }
        // A negative precision from the coin config falls back to 3 decimal places.
        if (scale < 0) {
            scale = 3; // 默认小数点后取三位
        }
        // mPacketType is updated before setText so that the amount watcher, which fires inside
        // setText, computes the total line for the new mode.
        if (0 == mPacketType) {
            mPacketType = 1;
            mPacketTypeIntroTextView.setText(R.string.send_red_packet_type_intro_common);
            mChangePacketTypeButton.setText(R.string.send_red_packet_change_type_random);
            mPacketTypeIconImageView.setImageResource(R.drawable.ic_hb_pu);
            mCoinTypeTitle.setText(R.string.send_red_packet_coin_single);
            // 转变之后，输入金额由总额换算为单个红包金额
            if (mPacketCount > 0 && mInputCoinCount != null) {
                // ROUND_HALF_DOWN rounds a discarded half toward zero. For example, 1 / 8 = 0.125
                // at scale 2 gives 0.12.
                mInputCoinCount = mInputCoinCount.divide(new BigDecimal(mPacketCount), scale, BigDecimal.ROUND_HALF_DOWN);
                mCoinAmountNumberEditText.setText(mInputCoinCount.toString());
            } else if (mInputCoinCount != null) {
                mCoinAmountNumberEditText.setText(mInputCoinCount.toString());
            }
        } else {
            mPacketType = 0;
            mPacketTypeIntroTextView.setText(R.string.send_red_packet_type_intro_random);
            mChangePacketTypeButton.setText(R.string.send_red_packet_change_type_common);
            mPacketTypeIconImageView.setImageResource(R.drawable.ic_hb_pin);
            mCoinTypeTitle.setText(R.string.send_red_packet_coin_total);
            if (mPacketCount > 0 && mInputCoinCount != null) {
                // Converting back multiplies by the count, and setScale then brings the product to
                // the coin's precision for display.
                mInputCoinCount = mInputCoinCount.multiply(new BigDecimal(mPacketCount));
                mInputCoinCount = mInputCoinCount.setScale(scale, BigDecimal.ROUND_HALF_DOWN);
                mCoinAmountNumberEditText.setText(mInputCoinCount.toString()); // 数字币总额
            } else {
                if(mInputCoinCount != null) {
                    mCoinAmountNumberEditText.setText(mInputCoinCount.toString());
                }
            }
        }
    }

    /**
     * Runs the checks in order and stops at the first that fails, showing a toast. The user must
     * be logged in. The coin must have a name and a positive balance. Group mode needs at least
     * one packet. The total must not exceed the maximum, and the per-packet amount must not fall
     * below the minimum. Only when every check passes does it open the password dialog. The
     * maximum and minimum checks apply only when the coin config gives both limits.
     */
    public void commitRedPacket() {
        Log.d(TAG, "rp trace -- > commitRedPacket : enter !!! ");
        if (mSenderID == 0) {
            Toast.makeText(this, getString(R.string.send_red_packet_unlogin), Toast.LENGTH_SHORT).show();
        } else if (mSelectedCoinInfo == null || TextUtils.isEmpty(mSelectedCoinInfo.getCoinDisplayName()) ||
                mSelectedCoinInfo.getBalance() == null || mSelectedCoinInfo.getBalance().compareTo(BigDecimal.ZERO) <= 0) {
            Toast.makeText(this, getString(R.string.send_red_packet_coin_not_available), Toast.LENGTH_SHORT).show();
        } else if (!isSingleRedPacket && mPacketCount <= 0) {
            Toast.makeText(this, getString(R.string.send_red_packet_packet_count_limit), Toast.LENGTH_SHORT).show();
        }
        // 发送数字币金额不能超过最高可发送金额
        else if ((mSelectedCoinInfo != null && mSelectedCoinInfo.getRedPackageConfig() != null && mSelectedCoinInfo.getRedPackageConfig().getTotalMaxAmount() != null &&
                mSelectedCoinInfo.getRedPackageConfig().getMinAmount() != null) &&
                mSelectedCoinInfo.getRedPackageConfig().getTotalMaxAmount().compareTo(mPacketType == 0 ? mInputCoinCount : mInputCoinCount.multiply(new BigDecimal(mPacketCount))) < 0) {
             // 如果发送金额超过最大金额
            Toast.makeText(this, getString(R.string.send_red_packet_coin_amount_limit_max) + mSelectedCoinInfo.getRedPackageConfig().getTotalMaxAmount().toString(), Toast.LENGTH_SHORT).show();
        } else {
            // 如果发送金额小于最低发送金额
            int scale = 3; // 表示默认取小数点后 3 位
            if (mSelectedCoinInfo != null && mSelectedCoinInfo.getRedPackageConfig() != null) {
                scale = mSelectedCoinInfo.getRedPackageConfig().getFrontPrecision();
            }

            // This is the per-packet amount used for the minimum check. Type 0 divides the total,
            // for example 2 / 3 gives 0.666 with ROUND_DOWN at scale 3, as doCommit sends it. The
            // division is reached only with mPacketCount > 0, because group mode is checked above
            // and single mode is always type 1.
            BigDecimal totalAmount = mPacketType == 0 ? mInputCoinCount.divide(new BigDecimal(mPacketCount), scale, BigDecimal.ROUND_DOWN) : mInputCoinCount;
            // Compares the minimum with the per-packet amount. In type 0, 1.000 split over 3
            // packets with a minimum of 0.5 gives 0.333, which is rejected.
            if ((mSelectedCoinInfo != null && mSelectedCoinInfo.getRedPackageConfig() != null && mSelectedCoinInfo.getRedPackageConfig().getTotalMaxAmount() != null &&
                    mSelectedCoinInfo.getRedPackageConfig().getMinAmount() != null) &&
                    mSelectedCoinInfo.getRedPackageConfig().getMinAmount().compareTo(totalAmount) > 0){
                Toast.makeText(this, getString(R.string.send_red_packet_coin_amount_limit_min) + mSelectedCoinInfo.getRedPackageConfig().getMinAmount().toString(), Toast.LENGTH_SHORT).show();
            } else {
                showPayPasswordDialog();
            }
        }
    }

    /**
     * Request code 1 is the one showCoinTypeList uses. A returned index outside the list leaves
     * the selected coin unchanged. A valid one switches the coin, and initUIData then clears both
     * input fields.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (1 == requestCode && RESULT_OK == resultCode && data != null) {
            mSelectedIndex = data.getIntExtra("selected_index", mSelectedIndex);
            if (mSelectedIndex >= 0 && mCoinInfoList != null && mSelectedIndex < mCoinInfoList.size()) {
                mSelectedCoinInfo = mCoinInfoList.get(mSelectedIndex);
                initUIData();
            }
        }
    }

    /**
     * Marks the result as cancelled before the default back handling finishes the activity. The
     * load-failure paths also call this to leave the screen.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Reads the contact count first, because the single-mode flags must be set before init hides
     * views and before any watcher fires. Without a logged-in client user the activity finishes
     * right away. Otherwise it records the sender id and starts the config load, which leads to
     * the coin list.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_red_packet);
        mContactCount = getIntent().getIntExtra("contact_count",0);
        isSingleRedPacket = mContactCount < 1; // 单人转账
        if (isSingleRedPacket) {
            mPacketCount = 1;
            mPacketType = 1;
        }
        if (!UserConfig.isClientActivated() || UserConfig.getClientUserId() == 0) {
            Toast.makeText(this, "未登录用户，不能发送红包。", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            mSenderID = UserConfig.getClientUserId();
            init();
            loadRedPacketConfig();
        }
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
     * Binds the views and click handlers, then installs the three text watchers. In single mode it
     * hides the type and count controls. It must run before any network callback, because those
     * callbacks write to these views.
     */
    private void init() {
        mCancelButton = (TextView) findViewById(R.id.rec_packet_cancel_button);
        mCancelButton.setOnClickListener(mOnClickListener);
        mCoinTypeNameTextView = (TextView) findViewById(R.id.coin_type_name);
        mMoreCoinTypeButton = findViewById(R.id.coin_type_more_icon);
        mMoreCoinTypeButton.setOnClickListener(mOnClickListener);
        mPacketTypeIntroTextView = (TextView) findViewById(R.id.red_packet_type_intro);
        mChangePacketTypeButton = (TextView) findViewById(R.id.change_red_packet_type_button);
        mChangePacketTypeButton.setOnClickListener(mOnClickListener);
        mPacketTypeIconImageView = (ImageView)findViewById(R.id.red_packet_type_icon);
        mCoinAmountNumberEditText = (EditText)findViewById(R.id.coin_amount_number);
        mCoinAmountUnitTextView = (TextView)findViewById(R.id.coin_amount_unit);
        mAvailableCoinNumberTextView = (TextView)findViewById(R.id.available_coin_number);
        mAvailableCoinUnitTextView = (TextView)findViewById(R.id.available_coin_unit);
        mRedPacketCountEditText = (EditText)findViewById(R.id.red_packet_count);
        mGroupContactCountTextView = (TextView)findViewById(R.id.group_contact_count);
        mPacketMessageEditText = (EditText)findViewById(R.id.red_packet_message_text);
        mCoinTotalNumberTextView = (TextView)findViewById(R.id.red_packet_coin_total_number);
        mCoinTotalUnitTextView = (TextView)findViewById(R.id.red_packet_coin_total_unit);
        mCommitButton = (TextView)findViewById(R.id.red_packet_commit_button);
        mCommitButton.setOnClickListener(mOnClickListener);
        mCoinTypeTitle = (TextView)findViewById(R.id.red_packet_type_icon_title);
        mIntroContainer = findViewById(R.id.red_packet_type_intro_container);
        mContactCountContainer = findViewById(R.id.send_red_packet_group_contact_container);
        mRedPacketCountContainer = findViewById(R.id.red_packet_amount_container);

        // Each time the amount field changes, this watcher cleans the text, stores it in
        // mInputCoinCount and refreshes the total line. When it has to correct the text, it calls
        // setText, which runs this watcher again with the corrected text, and then returns so the
        // rest of the work happens in that nested call.
        mCoinAmountNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(TAG, "rp trace -- > onTextChanged : coin , s = " + s.toString());
                int scale = 3; // 表示默认取小数点后 3 位
                if (mSelectedCoinInfo != null && mSelectedCoinInfo.getRedPackageConfig() != null) {
                    scale = mSelectedCoinInfo.getRedPackageConfig().getFrontPrecision();
                    Log.d(TAG, "rp trace -- > onTextChanged : scale ＝  " + mSelectedCoinInfo.getRedPackageConfig().getFrontPrecision());
                }
                // A negative precision from the coin config falls back to 3 decimal places.
                if (scale < 0) {
                    scale = 3; // 默认小数点后取三位
                }

                // 校验小数点后的位数。必须小于等于定义的位数
                if (s.toString().contains(".")) {
                    // Cuts off digits beyond the allowed scale. With scale 3, "1.23456" has "." at
                    // index 1, and 7 - 1 - 1 = 5 digits exceed 3, so the text becomes
                    // subSequence(0, 5) = "1.234".
                    if (s.length() - 1 - s.toString().indexOf(".") > scale) {
                        s = s.toString().subSequence(0, s.toString()
                                .indexOf(".") + scale + 1);
                        mCoinAmountNumberEditText.setText(s);
                        mCoinAmountNumberEditText.setSelection(s.length());
                        return;
                    }
                }

                // 输入为"."之后，自动变为"0.",并且光标移动到最后
                if (s.toString().trim().equals(".")) {
                    s = "0" + s;
                    mCoinAmountNumberEditText.setText(s);
                    mCoinAmountNumberEditText.setSelection(s.length());
                    return;
                }

                // 输入为小数点前，以"0"开头时，只能输入"."或删除
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1 && !s.toString().substring(1, 2).equals(".")) {
                    s = s.subSequence(0, 1);
                    mCoinAmountNumberEditText.setText(s);
                    mCoinAmountNumberEditText.setSelection(1);
                    return;
                }

                // Text that still fails to parse, such as "1.2.3", ends in the catch, which resets
                // the field to zero at the current scale, for example "0.000".
                try {
                    if (!TextUtils.isEmpty(s.toString())) {
                        mInputCoinCount = new BigDecimal(s.toString());
                    } else {
                        mInputCoinCount = new BigDecimal("0");
                    }
                    // ROUND_DOWN truncates, so a typed 1.2349 at scale 3 is stored as 1.234, never
                    // rounded up.
                    mInputCoinCount = mInputCoinCount.setScale(scale, BigDecimal.ROUND_DOWN);
                    // 如果输入的金额大于所有的余额，则改为显示最大金额
                    if (mSelectedCoinInfo.getBalance() != null && mSelectedCoinInfo.getBalance().compareTo(mInputCoinCount) < 0) {
                        mInputCoinCount = new BigDecimal(mSelectedCoinInfo.getBalance().toString());
                        mInputCoinCount = mInputCoinCount.setScale(scale, BigDecimal.ROUND_DOWN);
                        mCoinAmountNumberEditText.setText(mInputCoinCount.toString());
                        mCoinAmountNumberEditText.setSelection(mInputCoinCount.toString().length());
                        return;
                    }
                } catch (Exception e) {
                    mInputCoinCount = new BigDecimal("0");
                    mInputCoinCount = mInputCoinCount.setScale(scale, BigDecimal.ROUND_DOWN);
                    mCoinAmountNumberEditText.setText(mInputCoinCount.toString());
                }
                // The total line shows the amount itself in type 0. In type 1 it shows amount ×
                // count, or stays blank while the count is 0.
                if (mPacketType == 0) {
                    mCoinTotalNumberTextView.setText(mInputCoinCount.toString());
                } else {
                    if (mPacketCount > 0) {
                        mCoinTotalNumberTextView.setText(
                                mInputCoinCount.multiply(
                                        new BigDecimal(mPacketCount)).toString());
                    } else {
                        mCoinTotalNumberTextView.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Keeps mPacketCount in step with the count field. This only happens in group mode,
        // because single mode returns early and keeps its fixed count of 1.
        mRedPacketCountEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(TAG, "rp trace -- > onTextChanged : packet , s = " + s.toString());
                try {
                    if (isSingleRedPacket) {
                        return;
                    }
                    if (!TextUtils.isEmpty(s)) {
                        mPacketCount = Integer.parseInt(s.toString());
                        // Caps the count at the server's red_max_count. When no config is loaded,
                        // the cap is 200. Rewriting the field makes this watcher run again with
                        // the capped value.
                        if (mConfig != null && mPacketCount > mConfig.getRed_max_count()) {
                            mPacketCount = mConfig.getRed_max_count();
                            mRedPacketCountEditText.setText(String.valueOf(mPacketCount));
                            mRedPacketCountEditText.setSelection(String.valueOf(mPacketCount).length());
                        } else if(mConfig == null && mPacketCount > 200) { // 默认可设置到 200 个
                            mPacketCount = 200;
                            mRedPacketCountEditText.setText(String.valueOf(mPacketCount));
                            mRedPacketCountEditText.setSelection(String.valueOf(mPacketCount).length());
                        }
                    } else {
                        mPacketCount = 0;
                    }
                    // Only type 1 totals depend on the count, so the total line is refreshed here
                    // just for that type.
                    if (0 != mPacketType) {
                        if (mPacketCount > 0 && mInputCoinCount != null) {
                            mCoinTotalNumberTextView.setText(
                                    mInputCoinCount.multiply(new BigDecimal(mPacketCount)).toString());
                        }
                    }
                } catch (Exception e) {
                    // A value too large for an int, for example, causes a NumberFormatException.
                    // The catch resets the count to 0 and clears the field.
                    mPacketCount = 0;
                    mRedPacketCountEditText.setText("");
                    mRedPacketCountEditText.setSelection(0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Stores the message trimmed on every change, so doCommit reads the latest text without
        // reading the view.
        mPacketMessageEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(TAG, "rp trace -- > onTextChanged : message , s = " + s.toString());
                mPacketMessage = AndroidUtilities.getTrimmedString(s.toString()).toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The same single-mode values set in onCreate are applied again here, after the watchers
        // have been installed.
        if (isSingleRedPacket) {
            mIntroContainer.setVisibility(View.GONE);
            mPacketTypeIconImageView.setVisibility(View.GONE);
            mRedPacketCountContainer.setVisibility(View.GONE);
            mContactCountContainer.setVisibility(View.GONE);
            mPacketCount = 1; // 单独转账默认为一个红包
            mPacketType = 1; // 默认类型更改为 1
        }
    }

    /**
     * Redraws the coin-dependent labels and the type labels for the current mode. Clearing both
     * inputs at the end makes the watchers reset mInputCoinCount to zero at the new coin's scale
     * and, in group mode, mPacketCount to 0. It does nothing until a coin has been selected.
     */
    private void initUIData() {
        if (mSelectedCoinInfo == null){
            return;
        }
        mCoinTypeNameTextView.setText(mSelectedCoinInfo.getCoinDisplayName());
        if (0 == mPacketType) {
            mPacketTypeIntroTextView.setText(R.string.send_red_packet_type_intro_random);
            mChangePacketTypeButton.setText(R.string.send_red_packet_change_type_common);
            mPacketTypeIconImageView.setImageResource(R.drawable.ic_hb_pin);
            mCoinTypeTitle.setText(R.string.send_red_packet_coin_total);
        } else {
            mPacketTypeIntroTextView.setText(R.string.send_red_packet_type_intro_common);
            mChangePacketTypeButton.setText(R.string.send_red_packet_change_type_random);
            mPacketTypeIconImageView.setImageResource(R.drawable.ic_hb_pu);
            mCoinTypeTitle.setText(R.string.send_red_packet_coin_single);
        }
        mCoinAmountUnitTextView.setText(mSelectedCoinInfo.getCoinDisplayName());
        int scale = 3; // 表示默认取小数点后 3 位
        if (mSelectedCoinInfo != null && mSelectedCoinInfo.getRedPackageConfig() != null) {
            scale = mSelectedCoinInfo.getRedPackageConfig().getFrontPrecision();
        }
        if (scale < 0) {
            scale = 3; // 默认小数点后取三位
        }
        // The balance is shown truncated to the coin's scale, or as "--" when the server sent no
        // balance.
        mAvailableCoinNumberTextView.setText(
                mSelectedCoinInfo.getBalance() != null ?
                        mSelectedCoinInfo.getBalance().
                                setScale(scale, BigDecimal.ROUND_DOWN).toString() : "--");
        mAvailableCoinUnitTextView.setText(mSelectedCoinInfo.getCoinDisplayName());
        mCoinTotalUnitTextView.setText(mSelectedCoinInfo.getCoinDisplayName());
        mGroupContactCountTextView.setText(String.valueOf(mContactCount));
        mCoinAmountNumberEditText.setText("");
        mRedPacketCountEditText.setText("");
    }

    /**
     * The dialog is not cancelable, so the user cannot dismiss it while a request is running. Each
     * show creates a new dialog and replaces the stored reference, so dismiss only closes the most
     * recent one.
     */
    private void showProgressDialog(boolean show) {
        if (show) {
            mProgressDialog = ProgressDialog.show(this, "", "Loading...", true, false);
        } else {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }
    }

    /**
     * First of the two loads at startup. Its reply reaches onConfigLoaded or onLoadConfigFailed
     * through RedPacketConfigListener.
     */
    private void loadRedPacketConfig() {
        Log.d(TAG, "rp trace -- > loadRedPacketConfig : enter !!!");
        showProgressDialog(true);

        mLoadConfigListener = new RedPacketConfigListener(this);

        HashMap<String, Object> params = new HashMap<>();
        String redPackageKey = "red_package_config";
        params.put("key", redPackageKey);
        NetHelper.instance().sendRequest(this, UrlConfig.getRedPacketConfigUrl(), params,
                RedPacketConfigResponse.class, mLoadConfigListener);
    }

    /**
     * Second load, started only after a config whose switch is on. It sends the same "key"
     * parameter as the config request.
     */
    private void loadCoinInfoList() {
        Log.d(TAG, "rp trace -- > loadCoinInfoList : enter !!!");
        showProgressDialog(true);

        HashMap<String, Object> params = new HashMap<>();
        String redPackageKey = "red_package_config";
        params.put("key", redPackageKey);
        mLoadCoinInfoListListener = new LoadCoinInfoListListener(this);
        NetHelper.instance().sendRequest(this, UrlConfig.getCoinInfoListForRedPacket(), params,
                CoinInfoListResponse.class, mLoadCoinInfoListListener);
    }

    /**
     * A null config leaves the screen as cancelled. When the config's switch is off, the activity
     * shows a toast and finishes. When it is on, the activity loads the coin list, and the
     * progress dialog is shown again for that request.
     */
    private void onConfigLoaded(RedPacketConfig config) {
        showProgressDialog(false);
        Log.d(TAG, "rp trace -- > onConfigLoaded : enter !!!");
        mConfig = config;
        if (mConfig == null) {
            Toast.makeText(this, "加载红包设置失败", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }else if (mConfig.isSwitching()) {
            this.loadCoinInfoList();
        }else{
            Toast.makeText(this,"红包功能暂时不可用",Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * A server message is shown when there is one. Otherwise a generic message is used. Either way
     * the screen closes as cancelled.
     */
    private void onLoadConfigFailed(int code, String msg) {
        showProgressDialog(false);
        Log.d(TAG, "rp trace -- > onLoadConfigFailed : code = " + code + ", msg = " + msg);
        if (TextUtils.isEmpty(msg)) {
            msg = "加载红包设置失败";
        }
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        onBackPressed();
    }

    /**
     * Selects the first coin by default, which matches mSelectedIndex starting at 0. An empty or
     * null list closes the screen as cancelled.
     */
    private void onCoinInfoListLoaded(List<CoinInfo> coinInfoList) {
        showProgressDialog(false);
        Log.d(TAG, "rp trace -- > onCoinInfoListLoaded : success ? " + (coinInfoList != null));
        this.mCoinInfoList = coinInfoList;

        if (this.mCoinInfoList != null && this.mCoinInfoList.size() > 0) {
            mSelectedCoinInfo = mCoinInfoList.get(0);
        }

        if (this.mCoinInfoList != null && this.mCoinInfoList.size() > 0) {
            initUIData();
        } else {
            Toast.makeText(this, "加载红包数据失败", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
    }

    /**
     * Codes 200200 and 200201 open the wallet login screen. Any other code shows its message. In
     * both cases this activity finishes.
     */
    private void onLoadCoinInfoListFailed(int code, String msg) {
        showProgressDialog(false);
        // 200200 / 200201: 需要登录钱包
        if (code == 200200 || code == 200201) {
            WalletLoginActivity.startWalletLogin(this);
        } else {
            if (TextUtils.isEmpty(msg)) {
                msg = "未知错误";
            }
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    /**
     * Passes config replies to the activity only while it is still reachable. A success without
     * data is treated as a failure with code -99.
     */
    private static class RedPacketConfigListener implements NetHelper.NetListener<RedPacketConfigResponse> {

        private WeakReference<SendRedPacketActivity> mActivityRef;

        public RedPacketConfigListener(SendRedPacketActivity activity) {
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public void onFailed(int code, String msg) {
            SendRedPacketActivity activity = mActivityRef.get();
            if (activity != null) {
                activity.onLoadConfigFailed(code, msg);
            }
        }

        @Override
        public void onSuccess(int code, RedPacketConfigResponse response) {
            if (response != null && response.getData() != null) {
                SendRedPacketActivity activity = mActivityRef.get();
                if (activity != null) {
                    activity.onConfigLoaded(response.getData());
                }
            } else {
                onFailed(-99, "未知错误");
            }
        }
    }

    /**
     * Passes coin list replies to the activity only while it is still reachable.
     */
    private static class LoadCoinInfoListListener implements NetHelper.NetListener<CoinInfoListResponse> {

        private WeakReference<SendRedPacketActivity> mActivityRef;

        public LoadCoinInfoListListener(SendRedPacketActivity activity) {
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public void onFailed(int code, String msg) {
            SendRedPacketActivity activity = mActivityRef.get();
            if (activity != null) {
                activity.onLoadCoinInfoListFailed(code, msg);
            }
        }

        @Override
        public void onSuccess(int code, CoinInfoListResponse response) {
            // A reply that arrives through onSuccess is treated as a failure unless its code is
            // 200, and it then carries the server's message when there is a response body.
            if (code != 200) {
                String msg = "未知错误";
                if (response != null) {
                    msg = response.getMsg();
                }
                onFailed(code, msg);
            } else {
                if (response != null && response.getData() != null) {
                    SendRedPacketActivity activity = mActivityRef.get();
                    if (activity != null) {
                        activity.onCoinInfoListLoaded(response.getData());
                    }
                } else {
                    onFailed(-99, "未知错误");
                }
            }
        }
    }

    /**
     * Works out the total to show in the password dialog. In type 0 it is the typed amount, and in
     * type 1 it is the amount times the count, or 0 when the count is 0. The total is formatted
     * with toEngineeringString. The dialog is closed before doCommit sends the request.
     */
    private void showPayPasswordDialog() {
        BigDecimal totalAmount = new BigDecimal(0);
        if (mPacketType == 0) {
            totalAmount = mInputCoinCount;
        } else if (mPacketCount > 0) { // 自动累加本次发送的总额
            totalAmount = mInputCoinCount.multiply(new BigDecimal(mPacketCount));
        }
        final RedPacketPayPasswordDialog dialog = new RedPacketPayPasswordDialog(this, totalAmount.toEngineeringString(), mSelectedCoinInfo.getCoinDisplayName());
        dialog.setPasswordListener(new RedPacketPayPasswordDialog.OnPasswordListener() {
            @Override
            public void onPassword(String password) {
                dialog.dismiss();
                doCommit(password);
            }
        });
        dialog.show();
    }

    /**
     * Builds the send request from the current state and shows the progress dialog. The reply
     * reaches onRedPacketCommitResponse or onSendRedPacketFailed through SendRedPacketListener.
     */
    private void doCommit(String password) {
        String packetMessage;
        if (TextUtils.isEmpty(mPacketMessage)) {
            packetMessage = getString(R.string.send_red_packet_message_hint);
        } else {
            packetMessage = mPacketMessage;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("telegramId", UserConfig.getClientUserId());
        params.put("payPassword", password);
        params.put("senderID", mSenderID);
        // 当前限定为更改后的币种名称
        params.put("coinName", mSelectedCoinInfo.getCoinDisplayName());

        // The server gets redType 2 for a single transfer, and otherwise the current mPacketType
        // of 0 or 1.
        params.put("redType", isSingleRedPacket ? 2 : mPacketType); // 单人红包为 2 ，单独转账
        // 本次红包的留言
        params.put("redDescribe", packetMessage);
        // 红包分拆个数
        params.put("redIssueCount", isSingleRedPacket ? 1 : mPacketCount);

        int scale = 3; // 表示默认取小数点后 3 位
        if (mSelectedCoinInfo != null && mSelectedCoinInfo.getRedPackageConfig() != null) {
            scale = mSelectedCoinInfo.getRedPackageConfig().getFrontPrecision();
        }

        // 总金额：单个红包金额＊份数
        // 如果为拼手气 则 mPacketCount 为红包份数，mInputCoinCount 为总额
        // 如果为定额 则 mPacketCount 为当前红包份数，mInputCoinCount 为单个红包金额
        if (mPacketType != 0) { // 定额
            // Type 1 sends the amount per packet as singleAmount and amount × count as
            // redCountAmount. For example, 0.5 per packet and 4 packets gives 2.0. Both fields are
            // left out when the count is 0.
            if (mPacketCount > 0 && mInputCoinCount != null) {
                // redCountAmount 为总额字段
                params.put("redCountAmount", mInputCoinCount.multiply(new BigDecimal(mPacketCount)).toString());
                params.put("singleAmount", mInputCoinCount.toString());
            }
        } else { // 拼手气
            // 如果为拼手气红包 mInputCoinCount 为总额，小额数目为 singleAmount
            params.put("redCountAmount", mInputCoinCount.toString());
            // The per-packet share is truncated with ROUND_DOWN, so 2 / 3 at scale 3 is sent as
            // 0.666, the amount the minimum check in commitRedPacket used.
            params.put("singleAmount", mInputCoinCount.divide(new BigDecimal(mPacketCount), scale, BigDecimal.ROUND_DOWN).toString());
        }
        showProgressDialog(true);
        mSendRedPacketListener = new SendRedPacketListener(this);
        NetHelper.instance().sendRequest(this, UrlConfig.getSendRedPacketUrl(), params,
                SendRedPacketResponse.class, mSendRedPacketListener);
    }

    /**
     * On success, the server result is put into the result intent and the screen finishes with
     * RESULT_OK. A null result goes to the failure path instead.
     */
    private void onRedPacketCommitResponse(SendRedPacketResult response) {
        Log.d(TAG, "rp trace -- > onRedPacketCommitResponse : success ? " + (response != null));
        showProgressDialog(false);
        if (response != null) {
            Intent data = new Intent();
            data.putExtra("send_red_packet_response", response);
            setResult(RESULT_OK, data);
            finish();
        } else {
            onSendRedPacketFailed(-99, "未知错误");
        }
    }

    /**
     * Only shows a toast and hides the progress dialog. The screen stays open with its inputs, so
     * the user can commit again.
     */
    private void onSendRedPacketFailed(int code, String msg) {
        Log.d(TAG, "rp trace -- > onSendRedPacketFailed : message ? " + msg);
        showProgressDialog(false);
        if (TextUtils.isEmpty(msg)) {
            msg = "未知错误";
        }
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Passes send replies to the activity only while it is still reachable. A success without data
     * becomes a failure with code -99.
     */
    private static class SendRedPacketListener implements NetHelper.NetListener<SendRedPacketResponse> {

        private WeakReference<SendRedPacketActivity> mActivityRef;

        public SendRedPacketListener(SendRedPacketActivity activity) {
            mActivityRef = new WeakReference<>(activity);
        }

        @Override
        public void onFailed(int code, String msg) {
            SendRedPacketActivity activity = mActivityRef.get();
            if (activity != null) {
                activity.onSendRedPacketFailed(code, msg);
            }
        }

        @Override
        public void onSuccess(int code, SendRedPacketResponse response) {
            if (response != null && response.getData() != null) {
                SendRedPacketActivity activity = mActivityRef.get();
                if (activity != null) {
                    activity.onRedPacketCommitResponse(response.getData());
                }
            } else {
                onFailed(-99, "未知错误");
            }
        }
    }

    /**
     * Opens the coin selector with request code 1 and the current index. onActivityResult handles
     * the index it returns.
     */
    public void showCoinTypeList() {
        CoinSelecterActivity.start(this, 1, mCoinInfoList, mSelectedIndex);
    }
}
