package org.telegram.btcchat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.btcchat.wallet.myWallet.WalletActivity;

import walletserver.WalletServer;

/**
 * The start: the wallet server stand-in on a loopback port, a seed user signed in (system property
 * "user", default 1001), the launcher screen opened under Robolectric, and what it shows printed.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletStart {

    @Test
    public void start() {
        TestEnv.server = WalletServer.start(Integer.getInteger("port", 0));
        TestEnv.signIn(Integer.getInteger("user", 1001));
        WalletActivity activity = Robolectric.buildActivity(WalletActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        TestEnv.await(() -> {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            ListView list = findList(root);
            return list != null && list.getChildCount() > 0;
        });
        System.out.println("== " + activity.getClass().getSimpleName() + " on " + System.getProperty("wallet.server") + " ==");
        print(root);
        TestEnv.server.stop();
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getParent() instanceof ListView) {
            StringBuilder row = new StringBuilder("  -");
            texts(view, row);
            System.out.println(row);
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void texts(View view, StringBuilder row) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            row.append(' ').append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), row);
            }
        }
    }
}
