package org.telegram.messenger;

/**
 * Stand-in for the chat app's translation table: it answers with the string resource.
 */
public class LocaleController {

    public static String getString(String key, int res) {
        return ApplicationLoader.applicationContext.getString(res);
    }
}
