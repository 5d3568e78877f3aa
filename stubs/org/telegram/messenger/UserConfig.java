package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

/**
 * Stand-in for the chat app's sign-in state: the signed-in user, set by the start or a test.
 */
public class UserConfig {

    private static TLRPC.User currentUser;

    public static void setCurrentUser(TLRPC.User user) {
        currentUser = user;
    }

    public static TLRPC.User getCurrentUser() {
        return currentUser;
    }

    public static boolean isClientActivated() {
        return currentUser != null;
    }

    public static int getClientUserId() {
        return currentUser != null ? currentUser.id : 0;
    }
}
