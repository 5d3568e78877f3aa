/*
 * Binds each transaction record to a list row by branching on the record's type string, which
 * picks the row's title, signed amount, status text and icon. Amounts and counterparties come from
 * the record's extra map, under keys that differ per type. Raw status codes are mapped to Chinese
 * labels, with a different mapping for each type. The date is set after the branches, so every row
 * gets it whatever its type. CoinDetailActivity builds a new instance for each record response and
 * passes its mDatas list.
 */
package org.telegram.btcchat.wallet.coinDetail;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.telegram.base.LBaseAdapter;
import org.telegram.base.LViewHolder;
import org.telegram.btcchat.httpreponse.TransactionRecordResponse;
import org.telegram.btcchat.utils.DateUtil;
import org.telegram.btcchat.utils.LogUtil;
import org.telegram.btcchat.utils.StringUtil;
import org.telegram.messenger.R;

public class CoinTransactionListAdapter extends LBaseAdapter<TransactionRecordResponse.RecordsBean> {

    public CoinTransactionListAdapter(Context mContext, List<TransactionRecordResponse.RecordsBean> list, int itemLayoutRsId) {
        super(mContext, list, itemLayoutRsId);
    }


    /**
     * A record whose type matches no branch, or whose extra map is null in a branch that checks
     * it, gets only its time set. Its title, amount, status and icon are left as they were.
     */
    @Override
    public void convert(LViewHolder holder, TransactionRecordResponse.RecordsBean t, int position) {
        TextView title = holder.getView(R.id.tv_roll_in);
        TextView tv_time = holder.getView(R.id.tv_time);
        TextView tv_banlance = holder.getView(R.id.tv_banlance);
        TextView tv_status = holder.getView(R.id.tv_status);
        ImageView iv_transaction_logo = holder.getView(R.id.iv_transaction_logo);
        // Withdrawal: the title shows the shortened destination address from extra "to", and the
        // amount gets a minus sign and is formatted by StringUtil with argument 5.
        if ("COIN_WITHDRAW".equals(t.type)) { //转出
            if (t.extra != null) {
                title.setText("转出-" + StringUtil.getShortBlockAddress(t.extra.get("to")));
                tv_banlance.setText("-" + StringUtil.parseNumberNormalString(t.extra.get("balance"), 5));
                // DEFAULT and CONFIRMING both show the under-review label. Any status not listed
                // sets empty text instead of keeping an earlier value.
                if ("DEFAULT".equals(t.status) || "CONFIRMING".equals(t.status)) {
                    tv_status.setText("审核中");
                }else if("PROCESSING".equals(t.status)){
                    tv_status.setText("交易中");
                }else if("SUCCESS".equals(t.status)){
                    tv_status.setText("转账成功");
                }else if("CANCEL".equals(t.status)){
                    tv_status.setText("用户取消");
                }else if("REJECT".equals(t.status)){
                    tv_status.setText("审核拒绝");
                }else if("FAILURE".equals(t.status)){
                    tv_status.setText("交易失败");
                }else if("SUCCESS_FINAL".equals(t.status)){
                    tv_status.setText("交易成功");
                }
                else
                    tv_status.setText("");
                // Withdrawals and outgoing transfers use the out icon, deposits and incoming
                // transfers the into icon, and all red-packet rows the hb icon.
                iv_transaction_logo.setBackgroundResource(R.drawable.ic_assets_out);
            }

        } else if ("COIN_DEPOSIT".equals(t.type)) {//转入
            if (t.extra != null) {
                title.setText("转入-" + StringUtil.getShortBlockAddress(t.extra.get("from")));
                // Unlike the withdrawal branch, the deposit balance is first converted to a double
                // with stringToDouble, so the double form is what gets formatted.
                tv_banlance.setText("+" + StringUtil.parseNumberNormalString(StringUtil.stringToDouble(t.extra.get("balance")), 5));
                if ("CONFIRMING".equals(t.status)) {
                    tv_status.setText("待确认");
                } else if ("FAILURE".equals(t.status)) {
                    tv_status.setText("确认失败");
                } else if ("SUCCESS".equals(t.status)) {
                    tv_status.setText("确认成功");
                } else
                    tv_status.setText("");
                iv_transaction_logo.setBackgroundResource(R.drawable.ic_assets_into);
            }

        } else if ("GET_RED_PACKET".equals(t.type)) {//领红包
            if (t.extra != null) {
                title.setText("转入-红包来自" + t.extra.get("senderName"));
                LogUtil.e("1223",t.extra.get("receiverAmount"));
                // A received red packet shows the receiverAmount value rather than a balance key.
                tv_banlance.setText("+" + StringUtil.parseNumberNormalString(t.extra.get("receiverAmount"), 5));
                if ("RECEIVEING".equals(t.status))
                    tv_status.setText("领取中");
                else if ("FAILURE".equals(t.status))
                    tv_status.setText("领取失败");
                else if ("SUCCESS".equals(t.status))
                    tv_status.setText("领取成功");
                else
                    tv_status.setText("");
                iv_transaction_logo.setBackgroundResource(R.drawable.ic_assets_hb);
            }

        } else if ("SEND_RED_PACKET".equals(t.type)) {//发红包
            if (t.extra != null) {
                title.setText("转出-红包");
                // A sent red packet shows the total redCountAmount. Its statuses AWAIT,
                // PAYSUCCESS, PAYFAILURE and NORMAL map to pending deduction, deducted, deduction
                // failed and success.
                tv_banlance.setText("-" + StringUtil.parseNumberNormalString(t.extra.get("redCountAmount"), 5));
                if ("AWAIT".equals(t.status))
                    tv_status.setText("待扣款");
                else if ("PAYSUCCESS".equals(t.status))
                    tv_status.setText("已经扣款");
                else if ("PAYFAILURE".equals(t.status))
                    tv_status.setText("扣款失败");
                else if ("NORMAL".equals(t.status))
                    tv_status.setText("成功");
                else
                    tv_status.setText("");
                iv_transaction_logo.setBackgroundResource(R.drawable.ic_assets_hb);
            }

        } else if ("REFUND_RED_PACKET".equals(t.type)) {//退款红包
            title.setText("退款-红包");
            tv_banlance.setText("+" + StringUtil.parseNumberNormalString(t.extra.get("redRefundAmount"), 5));
            // Refund statuses arrive as the digit strings "0", "1" and "2" and are matched as
            // text, not as numbers.
            if ("0".equals(t.status))
                tv_status.setText("待退款");
            else if ("1".equals(t.status))
                tv_status.setText("退款成功");
            else if ("2".equals(t.status))
                tv_status.setText("退款失败");
            else
                tv_status.setText("");
            iv_transaction_logo.setBackgroundResource(R.drawable.ic_assets_hb);

        } else if ("USER_BALANCE_TRANSFER_IN".equals(t.type)) {//USER_BALANCE_TRANSFER_IN
            if (t.extra != null) {
                // Any status other than SUCCESS shows the internal-transfer failure label.
                if ("SUCCESS".equals(t.status))
                    tv_status.setText("转入成功");
                else
                    tv_status.setText("内部转入失败");
                String firstName = t.extra.get("fromUserFn");
                String lastName = t.extra.get("fromUserLn");
                // missing name parts count as empty so the phone fallback can apply
                String username = (firstName == null ? "" : firstName) + (lastName == null ? "" : lastName);
                // For example, fromUserFn "Ann" with no fromUserLn gives "Ann". With both missing,
                // the name is empty and fromUserPhone is shown instead.
                if (TextUtils.isEmpty(username))
                    username = t.extra.get("fromUserPhone");
                title.setText("转入-" + username);
                tv_banlance.setText("+" + StringUtil.parseNumberNormalString(StringUtil.stringToDouble(t.extra.get("balance")), 5));
                iv_transaction_logo.setBackgroundResource(R.drawable.ic_assets_into);
            }

        } else if ("USER_BALANCE_TRANSFER_OUT".equals(t.type)) {//USER_BALANCE_TRANSFER_OUT
            if (t.extra != null) {
                // An outgoing transfer mirrors the incoming one using the to-prefixed keys, and it
                // uses the same status labels as a coin withdrawal.
                String firstName = t.extra.get("toUserFn");
                String lastName = t.extra.get("toUserLn");
                // missing name parts count as empty so the phone fallback can apply
                String username = (firstName == null ? "" : firstName) + (lastName == null ? "" : lastName);
                if (TextUtils.isEmpty(username))
                    username = t.extra.get("toUserPhone");
                title.setText("转出-" + username);
                tv_banlance.setText("-" + StringUtil.parseNumberNormalString(t.extra.get("balance"), 5));
                if ("DEFAULT".equals(t.status) || "CONFIRMING".equals(t.status)) {
                    tv_status.setText("审核中");
                } else if("PROCESSING".equals(t.status)){
                    tv_status.setText("交易中");
                }else if("SUCCESS".equals(t.status)){
                    tv_status.setText("转账成功");
                }else if("CANCEL".equals(t.status)){
                    tv_status.setText("用户取消");
                }else if("REJECT".equals(t.status)){
                    tv_status.setText("审核拒绝");
                }else if("FAILURE".equals(t.status)){
                    tv_status.setText("交易失败");
                }else if("SUCCESS_FINAL".equals(t.status)){
                    tv_status.setText("交易成功");
                }
                else
                    tv_status.setText("");
                iv_transaction_logo.setBackgroundResource(R.drawable.ic_assets_out);
            }

        } else if ("INVITE_ACTIVITY_ISSUE".equals(t.type)) {//转出-邀请有奖活动

            // The four invite-activity types all read the "amount" key and use the hdyq icon. They
            // differ in title and sign, and every status except SUCCESS shows the failure label.
            title.setText("转出-邀请有奖活动");
            tv_banlance.setText("-" + StringUtil.parseNumberNormalString(t.extra.get("amount"), 5));
            iv_transaction_logo.setBackgroundResource(R.drawable.ic_assets_hdyq);
            if ("SUCCESS".equals(t.status))
                tv_status.setText("转出成功");
            else
                tv_status.setText("转出失败");

        } else if ("INVITE_ACTIVITY_JOIN".equals(t.type)) {//INVITE_ACTIVITY_JOIN

            title.setText("转入-入群奖励");
            tv_banlance.setText("+" + StringUtil.parseNumberNormalString(t.extra.get("amount"), 5));
            iv_transaction_logo.setBackgroundResource(R.drawable.ic_assets_hdyq);
            if ("SUCCESS".equals(t.status))
                tv_status.setText("转入成功");
            else
                tv_status.setText("转入失败");

        } else if ("INVITE_ACTIVITY_INVITE".equals(t.type)) {//邀请奖励
            title.setText("转入-邀请奖励");
            tv_banlance.setText("+" + StringUtil.parseNumberNormalString(t.extra.get("amount"), 5));
            iv_transaction_logo.setBackgroundResource(R.drawable.ic_assets_hdyq);
            if ("SUCCESS".equals(t.status))
                tv_status.setText("转入成功");
            else
                tv_status.setText("转入失败");

        } else if ("INVITE_ACTIVITY_REFUND".equals(t.type)) {//退款-邀请有奖活动

            title.setText("退款-邀请有奖活动");
            tv_banlance.setText("+" + StringUtil.parseNumberNormalString(t.extra.get("amount"), 5));
            iv_transaction_logo.setBackgroundResource(R.drawable.ic_assets_hdyq);
            if ("SUCCESS".equals(t.status))
                tv_status.setText("转入成功");
            else
                tv_status.setText("转入失败");
        }
        // Runs for every row, including unmatched types, so each row's time is set from
        // createTime.
        tv_time.setText(DateUtil.formatMMDDHHmm(t.createTime));
    }

}
