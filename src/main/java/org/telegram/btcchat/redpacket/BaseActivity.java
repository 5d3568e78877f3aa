/*
 * A plain Activity subclass whose onCreate only calls the superclass; RedPacketHistoryActivity
 * extends it.
 */
package org.telegram.btcchat.redpacket;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class BaseActivity extends Activity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
