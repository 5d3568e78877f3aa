/*
 * Minimal screen with one centered TextView that asks the user to log in to the wallet. It is
 * opened through startWalletLogin.
 */
package org.telegram.btcchat.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 钱包登录失效时打开的界面，提示用户登录钱包
 */
public class WalletLoginActivity extends Activity {

    public static void startWalletLogin(Activity activity) {
        // An explicit Intent started from the caller's Activity, so no new-task flag is needed.
        Intent intent = new Intent(activity, WalletLoginActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText("请先登录钱包");
        setContentView(textView);
    }
}
