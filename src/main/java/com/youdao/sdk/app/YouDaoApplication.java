package com.youdao.sdk.app;

import android.content.Context;

/**
 * Keeps the application context and the application key the host app passes in once at start.
 */
public class YouDaoApplication
{
    private static Context applicationContext;

    private static String appKey;

    public static void init( Context context, String key )
    {
        applicationContext = context.getApplicationContext();
        appKey = key;
    }

    /**
     * Null until init has been called.
     */
    public static Context getApplicationContext()
    {
        return applicationContext;
    }
}
