package org.telegram.btcchat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;

import java.util.function.BooleanSupplier;

import walletserver.WalletServer;

/** Shared by the screen tests: a fresh wallet server stand-in, a signed-in seed user, waiting. */
public final class TestEnv {

    public static WalletServer server;

    public static WalletServer freshServer() {
        if (server != null) {
            server.stop();
        }
        server = WalletServer.start(0);
        return server;
    }

    /** Signs in one of the seed users (1001 Alice, 1002 Bob, 1003 Carol); all are known users. */
    public static void signIn(int id) {
        String[] names = {"Alice", "Bob", "Carol"};
        for (int i = 0; i < names.length; i++) {
            TLRPC.User user = new TLRPC.User();
            user.id = 1001 + i;
            user.first_name = names[i];
            user.phone = "1380000000" + (i + 1);
            MessagesController.getInstance().putUser(user, false);
            if (user.id == id) {
                UserConfig.setCurrentUser(user);
            }
        }
    }

    /** Runs the main looper until the condition holds (network answers come from another thread). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
