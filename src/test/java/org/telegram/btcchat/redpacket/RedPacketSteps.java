/*
 * Collects the user-level steps shared by the red packet tests: launching screens through a
 * throwaway host activity, reading and setting TextViews, entering the pay password, reading
 * RecyclerView rows, and acting as another user by posting JSON straight to the wallet server.
 * Screens are started the way the app starts them and then built from the intent the host
 * recorded, so the launch code under test runs. The server URL is read from the wallet.server
 * system property on every call, so a test that changes that property also redirects these
 * helpers.
 */
package org.telegram.btcchat.redpacket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.telegram.btcchat.TestEnv;
import org.telegram.messenger.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** What the red packet tests do as a user: open screens as the app does, type, tap, pay, read. */
final class RedPacketSteps {

    /**
     * A plain, fully set up Activity that serves only as the context whose startActivity calls get
     * recorded.
     */
    static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Builds the screen the host just started. */
    static <T extends Activity> T started(Activity host, Class<T> type) {
        // getNextStartedActivity takes the intent off the host's queue, so each launch can be
        // built only once; a second call gets the next queued intent, if any.
        return Robolectric.buildActivity(type, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /** The send screen with its config and coins loaded. */
    static SendRedPacketActivity openSend(int contacts) {
        Activity host = host();
        SendRedPacketActivity.sendRedPacket(host, contacts, 7);
        SendRedPacketActivity send = started(host, SendRedPacketActivity.class);
        // The coin name is filled only after the config and coin list load, so a non-empty name is
        // the readiness signal.
        TestEnv.await(() -> text(send, R.id.coin_type_name).length() > 0);
        return send;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Types the password into the pay dialog's GridPasswordView. */
    static void pay(String password) {
        // The pay dialog must be the latest dialog shown; the password grid's first child is the
        // TextView that takes the digits, and the tests wait for the screen to finish right after
        // setting them.
        ViewGroup grid = ShadowDialog.getLatestDialog().findViewById(R.id.gpv_pay_password);
        ((TextView) grid.getChildAt(0)).setText(password);
    }

    /** No request is pending once the latest progress dialog is closed. */
    static boolean settled() {
        // Returns false both while no dialog has ever been shown and while the latest one is still
        // open.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && !d.isShowing();
    }

    static List<View> rows(RecyclerView list) {
        // A RecyclerView has no child views until measured and laid out; the fixed 1080 by 9000
        // pixel bounds leave room for the short lists these tests read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 9000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Another phone's request to the server stand-in, as the given user. */
    static String post(int user, String path, String json) {
        try {
            // The acting user goes in the X-User-Id header; any failure, including an error status
            // that makes getInputStream throw, is rethrown unchecked so the test fails at the
            // call.
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("wallet.server") + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("X-User-Id", String.valueOf(user));
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Sends a packet from another phone; type 1 takes the amount per share. Returns the code. */
    static String sendElsewhere(int user, String password, String coin, int type, int count, String amount) {
        // The amount field depends on the type: type 1 sends singleAmount, a per-share value, and
        // every other type sends redCountAmount, a total; for example type 1, count 3, amount "1"
        // makes three shares of 1.
        String body = post(user, "/redpacket/send", "{\"payPassword\":\"" + password + "\",\"coinName\":\"" + coin
                + "\",\"redType\":" + type + ",\"redIssueCount\":" + count + ",\""
                + (type == 1 ? "singleAmount" : "redCountAmount") + "\":\"" + amount + "\"}");
        // Reads data.redCode from the reply; a reply without that object or field throws here.
        return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data").get("redCode").getAsString();
    }

    static String claimElsewhere(int user, String code) {
        // Returns data.receiverAmount exactly as the server wrote it, so callers can compare it
        // with the displayed amount.
        String body = post(user, "/redpacket/receive", "{\"redCode\":\"" + code + "\"}");
        return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data").get("receiverAmount").getAsString();
    }
}
