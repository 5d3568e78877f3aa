/*
 * Title-less dialog built from dialog_red_packet_pay_password. It shows the amount and the coin
 * joined by a space, and hands the finished password from the GridPasswordView to the listener set
 * through setPasswordListener. Nothing here checks the password or closes the dialog.
 */
package org.telegram.btcchat.redpacket.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import org.telegram.messenger.R;
import org.telegram.ui.widget.gridPasswordView.GridPasswordView;

/**
 * 发红包时输入支付密码：显示本次金额和币种，输满6位后交给 OnPasswordListener。
 */
public class RedPacketPayPasswordDialog extends Dialog {

    private OnPasswordListener mPasswordListener;

    public interface OnPasswordListener {
        void onPassword(String password);
    }

    public RedPacketPayPasswordDialog(Context context, String amount, String coin) {
        super(context);
        // requestWindowFeature has to run before setContentView, because Android throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_red_packet_pay_password);
        TextView amountView = (TextView) findViewById(R.id.tv_pay_amount);
        // Example: amount "0.5" and coin "BTC" display as "0.5 BTC".
        amountView.setText(amount + " " + coin);
        GridPasswordView passwordView = (GridPasswordView) findViewById(R.id.gpv_pay_password);
        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
            }

            // Only the full-length callback is used, and per-digit changes are ignored.
            @Override
            public void onInputFinish(String psw) {
                // The listener may be set after construction. A password finished while it is
                // still null is dropped and not delivered later.
                if (mPasswordListener != null) {
                    mPasswordListener.onPassword(psw);
                }
            }
        });
    }

    public void setPasswordListener(OnPasswordListener listener) {
        mPasswordListener = listener;
    }
}
