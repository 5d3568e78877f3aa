package com.youdao.sdk.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class AndroidUtils
{
    /**
     * True when the app (or the process calling into it) holds the permission.
     */
    public static boolean isPermissionGranted( Context context, String permission )
    {
        return context.checkCallingOrSelfPermission( permission ) == PackageManager.PERMISSION_GRANTED;
    }
}
