/*
 * Launches the wallet screens and prints what they show rather than asserting anything. It starts
 * the wallet server on the "port" property, signs in the "user" property, opens WalletActivity,
 * and polls, laying out a 1080 by 1920 window each time until the list has rows and every visible
 * coin icon has an image. It then prints the visible texts and icons as a tree, one line per list
 * row. If "coin" names a listed coin, that row is clicked and the coin screen is printed in the
 * same way once its total is filled in. The server is stopped at the end.
 */
package org.telegram.btcchat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.telegram.btcchat.httpreponse.ReceiveAssetsListAllResponse;
import org.telegram.btcchat.wallet.coinDetail.CoinDetailActivity;
import org.telegram.btcchat.wallet.myWallet.WalletActivity;
import org.telegram.messenger.R;

import java.util.function.Predicate;

import walletserver.WalletServer;

/**
 * The start: the wallet server stand-in on a loopback port, a seed user signed in (system property
 * "user", default 1001), the launcher screen opened under Robolectric, and what it shows printed; with
 * the property "coin" its row is tapped and the coin screen printed too.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletStart {

    @Test
    public void start() {
        // Port 0 lets the system choose a free port; the "port" property fixes one instead.
        TestEnv.server = WalletServer.start(Integer.getInteger("port", 0));
        TestEnv.signIn(Integer.getInteger("user", 1001));
        WalletActivity activity = Robolectric.buildActivity(WalletActivity.class).setup().get();
        ListView list = show(activity, root -> {
            ListView rows = findList(root);
            return rows != null && rows.getChildCount() > 0;
        });
        String coin = System.getProperty("coin");
        // The loop ends at once when no coin is named; otherwise every row whose coinName matches
        // is clicked.
        for (int i = 0; coin != null && i < list.getCount(); i++) {
            if (coin.equals(((ReceiveAssetsListAllResponse.DataBean) list.getItemAtPosition(i)).coinName)) {
                list.performItemClick(list.getChildAt(i), i, i);
                // The coin screen is built from the intent that the click started on the wallet
                // screen.
                Activity detail = Robolectric.buildActivity(CoinDetailActivity.class,
                        shadowOf(activity).getNextStartedActivity()).setup().get();
                show(detail, root -> ((TextView) root.findViewById(R.id.tv_total_money)).length() > 0);
            }
        }
        TestEnv.server.stop();
    }

    /** Lays the screen out until it is ready and its coin icons are in, prints it, and gives its list. */
    private static ListView show(Activity activity, Predicate<View> ready) {
        View root = activity.getWindow().getDecorView();
        // Measure and layout are repeated on each poll because rows and icons bound after a
        // network answer exist only after a fresh layout pass.
        TestEnv.await(() -> {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            return ready.test(root) && iconsIn(root);
        });
        // The header names the screen and the wallet.server property.
        System.out.println("== " + activity.getClass().getSimpleName() + " on " + System.getProperty("wallet.server") + " ==");
        print(root);
        return findList(root);
    }

    /**
     * Returns false as soon as any visible coin icon lacks a drawable; hidden icons are skipped,
     * and a tree with no icons counts as ready.
     */
    private static boolean iconsIn(View view) {
        if (view.getId() == R.id.iv_coin_icon && view.getVisibility() == View.VISIBLE) {
            return ((ImageView) view).getDrawable() != null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (!iconsIn(((ViewGroup) view).getChildAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** A coin icon as it shows: its size and the colour at its centre. */
    private static String icon(View view) {
        Bitmap b = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
        // The mask drops the alpha byte, so a centre pixel of 0xFF3366CC prints as #3366CC.
        return String.format("[icon %dx%d #%06X]", b.getWidth(), b.getHeight(), b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xFFFFFF);
    }

    /**
     * Depth-first, returning the first ListView met, or null when the tree has none.
     */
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

    /**
     * Invisible subtrees are skipped entirely, and each direct child of a ListView is printed as
     * one "  -" line with its contents flattened by texts.
     */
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
        // Empty TextViews print nothing, but their children (for subclasses that are groups) are
        // still walked below.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view.getId() == R.id.iv_coin_icon) {
            System.out.println(icon(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Appends each visible TextView's text and each coin icon's summary in tree order, separated
     * by spaces.
     */
    private static void texts(View view, StringBuilder row) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            row.append(' ').append(((TextView) view).getText());
        } else if (view.getId() == R.id.iv_coin_icon) {
            row.append(' ').append(icon(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), row);
            }
        }
    }
}
