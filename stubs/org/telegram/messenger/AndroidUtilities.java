package org.telegram.messenger;

/**
 * Stand-in for the chat app's UI helpers: only the trimming that the red packet screen uses.
 */
public class AndroidUtilities {

    public static CharSequence getTrimmedString(CharSequence src) {
        return src == null ? null : src.toString().trim();
    }
}
