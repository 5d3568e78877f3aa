/*
 * Writes a boolean into the private btcchat_wallet preferences file through the application
 * context. apply updates the in-memory values at once and writes to disk asynchronously.
 */
package org.telegram.btcchat.utils;

import android.content.Context;

import org.telegram.messenger.ApplicationLoader;

/**
 * 钱包的本地设置（SharedPreferences），键见 SP
 */
public class SharedUtil {

    private static final String PREFS_NAME = "btcchat_wallet";

    public static void saveBoolean(String key, boolean value) {
        ApplicationLoader.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(key, value).apply();
    }
}
