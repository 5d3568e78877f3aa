package org.telegram.messenger;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the chat app's Application class: it only keeps the application context that the
 * wallet code reads.
 */
public class ApplicationLoader extends Application {

    public static volatile Context applicationContext;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
    }
}
