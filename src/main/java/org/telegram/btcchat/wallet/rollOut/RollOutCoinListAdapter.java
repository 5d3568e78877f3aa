/*
 * LBaseAdapter calls convert for each row, which binds one DataBean to it: the coin name, the
 * balance formatted by StringUtil, an icon loaded by Picasso, and a check box mirroring the bean's
 * ischecked flag. Each view is set on every bind, so recycled rows carry nothing over.
 */
package org.telegram.btcchat.wallet.rollOut;

import android.content.Context;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import it.sephiroth.android.library.picasso.Picasso;

import java.util.List;

import org.telegram.base.LBaseAdapter;
import org.telegram.base.LViewHolder;
import org.telegram.btcchat.httpreponse.ReceiveAssetsListAllResponse;
import org.telegram.btcchat.utils.StringUtil;
import org.telegram.messenger.R;

/**
 * 币种余额列表的一行：币种名、余额、图标和选中状态
 */
public class RollOutCoinListAdapter extends LBaseAdapter<ReceiveAssetsListAllResponse.DataBean> {

    public RollOutCoinListAdapter(Context mContext, List<ReceiveAssetsListAllResponse.DataBean> list, int itemLayoutRsId) {
        super(mContext, list, itemLayoutRsId);
    }

    @Override
    public void convert(LViewHolder holder, ReceiveAssetsListAllResponse.DataBean t, int position) {
        TextView coinName = holder.getView(R.id.coin_name);
        TextView coinNumber = holder.getView(R.id.coin_number);
        ImageView ivCoinIcon = holder.getView(R.id.iv_coin_icon);
        CheckBox cbChecked = holder.getView(R.id.cb_checked);

        coinName.setText(t.coinName);
        // 普通写法，最多8位小数
        coinNumber.setText(StringUtil.parseNumberNormalString(t.balance, 8));
        // TextUtils.isEmpty treats null and "" alike, so both take the no-icon branch.
        if (!TextUtils.isEmpty(t.coinIconUrl)) {
            Picasso.with(mContext).load(t.coinIconUrl).into(ivCoinIcon);
        } else {
            // 复用的行不保留上一个币种的图标
            Picasso.with(mContext).cancelRequest(ivCoinIcon);
            // Cancelling first stops a pending load for an earlier bean from filling this reused
            // view after it has been cleared.
            ivCoinIcon.setImageDrawable(null);
        }
        // Set on every bind, so a recycled row never keeps another item's check state.
        cbChecked.setChecked(t.ischecked);
    }
}
