/*
 * Shows one centered TextView naming the coin that jumpMe passes under the extra key coinName.
 */
package org.telegram.btcchat.wallet.rollIn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 钱包转入界面，显示要转入的币种
 */
public class RollInActivity extends Activity {

    public static void jumpMe(Activity activity, String coinName) {
        Intent intent = new Intent(activity, RollInActivity.class);
        intent.putExtra("coinName", coinName);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        // Without that extra, getStringExtra returns null, and the text shows "null" after the
        // prefix.
        textView.setText("转入" + getIntent().getStringExtra("coinName"));
        setContentView(textView);
    }
}
