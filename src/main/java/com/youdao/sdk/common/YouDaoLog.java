/*
 * Writes the library's messages to the Android log at error or warning level, each under one fixed
 * tag so they can be filtered together.
 */
package com.youdao.sdk.common;

import android.util.Log;

/**
 * The library's log, written under one tag.
 */
public class YouDaoLog
{
    private static final String TAG = "YouDaoSDK";

    public static void e( String message )
    {
        Log.e( TAG, message );
    }

    public static void e( String message, Throwable throwable )
    {
        Log.e( TAG, message, throwable );
    }

    public static void w( String message, Throwable throwable )
    {
        Log.w( TAG, message, throwable );
    }
}
