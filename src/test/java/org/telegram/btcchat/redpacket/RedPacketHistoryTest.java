/*
 * Drives the red packet history screen as user 1002 through Robolectric, against a freshly reset
 * server seeded over HTTP with packets sent and claimed by other users. Each test opens the screen
 * through open(), which starts it from a bare host activity and waits for the progress layout to
 * hide before reading anything. Picking a menu item or a year triggers a reload, so both are
 * followed by the same wait. Rows are read from the RecyclerView only after a forced layout, since
 * it has no child views before one.
 */
package org.telegram.btcchat.redpacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.telegram.btcchat.redpacket.RedPacketSteps.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.telegram.btcchat.TestEnv;
import org.telegram.messenger.R;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

/** History, as Bob (1002): what he received from Alice and what he sent. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketHistoryTest {

    /**
     * Starts the history screen through its own static start on a host, builds it from the
     * recorded intent, and blocks until the first load ends.
     */
    private static RedPacketHistoryActivity open() {
        Activity host = host();
        RedPacketHistoryActivity.start(host);
        RedPacketHistoryActivity history = started(host, RedPacketHistoryActivity.class);
        loaded(history);
        return history;
    }

    /**
     * The progress layout turning GONE marks a finished load; TestEnv.await polls until then, so
     * callers must not read the title, total or rows before this returns.
     */
    private static void loaded(Activity history) {
        TestEnv.await(() -> history.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
    }

    /** Opens the menu and taps its item (0 received, 1 sent). */
    private static void menu(RedPacketHistoryActivity history, int item) {
        // Tapping the right view shows a PopupWindow, which is fetched as the application's latest
        // popup; the checks around the click prove it opened and that choosing an item closed it.
        tap(history, R.id.right);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ((ListView) popup.getContentView()).performItemClick(null, item, item);
        assertFalse(popup.isShowing());
        loaded(history);
    }

    private static List<View> rows(Activity history) {
        return RedPacketSteps.rows((RecyclerView) history.findViewById(R.id.red_packet_recyclerView));
    }

    @Test
    public void listsReceivedAndSentForTheYear() {
        TestEnv.freshServer();
        // User 1001 sends a type 0 packet of 0.1 BTC split into 2 shares and 1002 claims one; got
        // holds the server's amount for that share, which the received row must show.
        String code = sendElsewhere(1001, "123456", "BTC", 0, 2, "0.1");
        String got = claimElsewhere(1002, code);
        // 1002's own type 1 packet of 3 shares at 1 each, so the sent row is expected to show a
        // total of 3 and 0 of 3 claimed.
        sendElsewhere(1002, "654321", "biyong", 1, 3, "1");
        TestEnv.signIn(1002);
        RedPacketHistoryActivity history = open();
        assertEquals("收到的红包", text(history, R.id.middle));
        assertEquals("Bob共收到红包1个", text(history, R.id.total_red_packet));
        List<View> rows = rows(history);
        assertEquals(1, rows.size());
        assertEquals("Alice", rowText(rows.get(0), R.id.receiver_name));
        String amount = rowText(rows.get(0), R.id.receiver_coin_amount);
        assertTrue(amount.endsWith(" BTC"));
        // Compared as BigDecimal so a scale difference between the server string and the displayed
        // amount does not fail the check; for example 0.05 and 0.05000000 compare equal.
        assertEquals(0, new BigDecimal(got).compareTo(new BigDecimal(amount.replace(" BTC", ""))));

        menu(history, 1);
        assertEquals("发出的红包", text(history, R.id.middle));
        assertEquals("Bob共发出红包1个", text(history, R.id.total_red_packet));
        rows = rows(history);
        assertEquals(1, rows.size());
        assertEquals("普通红包", rowText(rows.get(0), R.id.sender_type));
        assertEquals("3 BY", rowText(rows.get(0), R.id.sender_cash));
        assertEquals("0/3", rowText(rows.get(0), R.id.sender_count));

        // Switching back to item 0 checks that the received list reloads, not just that the sent
        // list appeared.
        menu(history, 0);
        assertEquals("Bob共收到红包1个", text(history, R.id.total_red_packet));
        assertEquals("Alice", rowText(rows(history).get(0), R.id.receiver_name));
    }

    @Test
    public void chosenYearReloadsTheList() {
        TestEnv.freshServer();
        claimElsewhere(1002, sendElsewhere(1001, "123456", "BTC", 0, 2, "0.1"));
        TestEnv.signIn(1002);
        RedPacketHistoryActivity history = open();
        // The year label defaults to the current calendar year.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) + "年", text(history, R.id.year));
        assertEquals("Bob共收到红包1个", text(history, R.id.total_red_packet));

        tap(history, R.id.history_year);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The first year offered is 2018; choosing it and confirming with the positive button
        // reloads the list for that year, which is expected to be empty.
        assertEquals("2018", dialog.getListView().getAdapter().getItem(0));
        dialog.getListView().performItemClick(null, 0, 0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        loaded(history);
        assertEquals("2018年", text(history, R.id.year));
        assertEquals("Bob共收到红包0个", text(history, R.id.total_red_packet));
        assertEquals(0, rows(history).size());
    }
}
