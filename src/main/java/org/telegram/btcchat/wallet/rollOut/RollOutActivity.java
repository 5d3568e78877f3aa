/*
 * Shows the chosen coin in a single TextView. Tapping it starts RollOutCoinSelect for a result,
 * and onActivityResult updates the text when that screen hands back a coin name.
 */
package org.telegram.btcchat.wallet.rollOut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * 钱包转出界面：显示转出的币种，点击后到 RollOutCoinSelect 更换币种
 */
public class RollOutActivity extends Activity {

    /**
     * Request code that onActivityResult matches to recognise the reply from the coin selection.
     */
    private static final int REQUEST_SELECT_COIN = 1;

    private TextView tvCoinName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvCoinName = new TextView(this);
        tvCoinName.setGravity(Gravity.CENTER);
        // The first coin shown comes from the coinName extra. A missing extra shows as "null".
        showCoinName(getIntent().getStringExtra("coinName"));
        tvCoinName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RollOutActivity.this, RollOutCoinSelect.class);
                startActivityForResult(intent, REQUEST_SELECT_COIN);
            }
        });
        setContentView(tvCoinName);
    }

    private void showCoinName(String coinName) {
        tvCoinName.setText("转出币种：" + coinName + "（点击更换）");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RollOutCoinSelect 以结果码 201 返回选中的 coinName
        if (requestCode == REQUEST_SELECT_COIN && resultCode == 201 && data != null) {
            showCoinName(data.getStringExtra("coinName"));
        }
    }
}
