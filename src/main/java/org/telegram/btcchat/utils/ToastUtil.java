/*
 * Shows short toasts. The one-argument form uses the application context, so it needs no Activity,
 * but like any Toast it must be called on a thread with a Looper.
 */
package org.telegram.btcchat.utils;

import android.content.Context;
import android.widget.Toast;

import org.telegram.messenger.ApplicationLoader;

/**
 * 短时间的提示
 */
public class ToastUtil {

    public static void showShortMsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 不持有界面时使用应用的 Context
     */
    public static void showShortMsg(String msg) {
        showShortMsg(ApplicationLoader.applicationContext, msg);
    }
}
