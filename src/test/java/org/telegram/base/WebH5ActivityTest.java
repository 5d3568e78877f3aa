/*
 * Drives WebH5Activity under Robolectric: intent extras set the page URL, title and right-hand
 * button, and the page reaches the app through the "jsBridge" interface of a BridgeWebView.
 * Handlers answer the page by evaluating jsBridgeCallback(callbackId, value), and they also start
 * screens or finish the activity. The helpers open a screen, call a handler as the page would, and
 * read back the next started intent. Token tests use TestEnv's wallet server and a signed-in seed
 * user. Further tests cover link interception, the back key, and the file chooser with and without
 * a camera app.
 */
package org.telegram.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.by.jslib.core.BridgeWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.telegram.btcchat.TestEnv;
import org.telegram.btcchat.wallet.WalletLoginActivity;
import org.telegram.btcchat.wallet.coinDetail.CoinDetailActivity;
import org.telegram.messenger.R;
import org.telegram.ui.other.WebViewActivity;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WebH5ActivityTest {

    private static final String PAGE = "http://localhost/h5/index.html";
    private static final String RECORDS = "http://localhost/h5/records.html";

    private WebH5Activity activity;
    private BridgeWebView web;

    /**
     * Runs the activity through setup and keeps it and its web view; each call replaces both, so
     * later assertions refer to the newest screen.
     */
    private void open(Class<? extends WebH5Activity> type, Intent intent) {
        activity = Robolectric.buildActivity(type, intent).setup().get();
        web = activity.findViewById(R.id.wv_webview);
    }

    /**
     * The right-hand button is enabled with label "记录" and target RECORDS; setClient is passed as
     * true.
     */
    private void open() {
        open(WebH5Activity.class, new Intent(RuntimeEnvironment.getApplication(), WebH5Activity.class)
                .putExtra("openurl", PAGE).putExtra("title", "币用理财").putExtra("setClient", true)
                .putExtra("hasRight", true).putExtra("rightContent", "记录").putExtra("rightUrl", RECORDS));
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.tv_title_content)).getText().toString();
    }

    /**
     * Calls the handler through the registered interface as page script would, then idles the main
     * looper so any work the handler posts there has run before the test asserts.
     */
    private void call(String handler, String data, String callbackId) {
        ((BridgeWebView.JsBridge) shadowOf(web).getJavascriptInterface("jsBridge")).callHandler(handler, data, callbackId);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the next started intent out of Robolectric's queue, so each call checks a different
     * intent.
     */
    private void assertOpened(Class<?> type, String coinName, String coinDisplayName) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        assertEquals(coinName, next.getStringExtra("coinName"));
        assertEquals(coinDisplayName, next.getStringExtra("coinDisplayName"));
    }

    @Test
    public void opensPageWithTitleAndRightButtonOpensRecords() {
        open();
        assertEquals("币用理财", title());
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        // Pages loaded over HTTPS may not pull in HTTP content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        TextView right = activity.findViewById(R.id.tv_title_right);
        assertEquals("记录", right.getText().toString());

        right.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(RECORDS, next.getStringExtra("url"));
        // The records screen sets its own title, "数据记录", because the intent carries only the URL.
        open(WebViewActivity.class, next);
        assertEquals("数据记录", title());
        assertEquals(RECORDS, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void bridgeGoWalletIsAppOpenAndGobackSetting() {
        open();
        call("isAppOpen", "", "cb1");
        // A handler answer looks like jsBridgeCallback("cb1","1"): the page's callback id first,
        // then the value.
        assertEquals("jsBridgeCallback(\"cb1\",\"1\")", shadowOf(web).getLastEvaluatedJavascript());
        // coinType becomes the coinName extra and coinDisplayName passes through unchanged; the
        // web screen then finishes.
        call("goWallet", "{\"coinType\":\"biyong\",\"coinDisplayName\":\"BY\"}", "");
        assertOpened(CoinDetailActivity.class, "biyong", "BY");
        assertTrue(activity.isFinishing());

        open();
        call("gobackSetting", "", "");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void badGoWalletPayloadOpensNothing() {
        open();
        // Neither plain text nor JSON without coinDisplayName starts a screen, and the web screen
        // stays open.
        call("goWallet", "biyong", "");
        call("goWallet", "{\"coinType\":\"biyong\"}", "");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void getNewTokenAnswersThePageWithTheServersToken() {
        TestEnv.freshServer();
        // User 1001 gets a token from the server; the answer arrives on another thread, so the
        // test polls until script is evaluated.
        TestEnv.signIn(1001);
        open();
        call("getNewToken", "", "7");
        TestEnv.await(() -> shadowOf(web).getLastEvaluatedJavascript() != null);
        // The token is 36 characters of hex digits and dashes, which is the UUID text form.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript()
                .matches("jsBridgeCallback\\(\"7\",\"[0-9a-f-]{36}\"\\)"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void getNewTokenRefusedOpensWalletLogin() {
        TestEnv.freshServer();
        // For user 1003 the server refuses the token, so the page gets no callback; the app opens
        // wallet login and closes this screen.
        TestEnv.signIn(1003);
        open();
        call("getNewToken", "", "7");
        TestEnv.await(activity::isFinishing);
        assertEquals(WalletLoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void linksOpenCoinAndDialer() {
        open();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The goWallet.app scheme is handled in the app: it opens the coin screen with "biyong" as
        // both name and display name.
        assertTrue(client.shouldOverrideUrlLoading(web, "goWallet.app://open"));
        assertOpened(CoinDetailActivity.class, "biyong", "biyong");
        // A tel: link is taken over and opened as ACTION_VIEW on the same URI, not as a dial
        // action.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:4006001234"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals(Uri.parse("tel:4006001234"), dial.getData());
        // An ordinary http link returns false, so the web view loads it itself and nothing is
        // started.
        assertFalse(client.shouldOverrideUrlLoading(web, RECORDS));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backGoesThroughPageHistoryThenCloses() {
        open();
        // Two history entries make one step back possible.
        shadowOf(web).pushEntryToHistory(PAGE);
        shadowOf(web).pushEntryToHistory(RECORDS);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press steps the page back and is consumed; the second finds no earlier
        // page, so the activity finishes without another goBack and reports the key as not
        // handled.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    private static final Uri PICKED = Uri.parse("content://media/external/images/1");
    /**
     * A one-slot holder, so the chooser's callback lambda can store the URIs it receives.
     */
    private final Uri[][] answer = new Uri[1][];
    /**
     * The last chooser intent, kept because receiveResult must be given the same request.
     */
    private Intent chooser;

    /** Opens the page with a camera app installed. */
    private void openWithCamera() {
        open();
        // Registers an activity with an image-capture filter, so a package query for
        // ACTION_IMAGE_CAPTURE finds a camera.
        ComponentName camera = new ComponentName("com.camera", "com.camera.Capture");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camera, capture);
    }

    /** The page asks for a file; returns the chooser's camera intents. */
    private Parcelable[] showChooser() {
        // A true return means the activity took the request; it starts the chooser for a result
        // and later answers through the callback.
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> answer[0] = uris, null));
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Camera intents ride as initial intents of the inner intent, and the test reads them from
        // there.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
    }

    private Uri[] chooseFile(int resultCode, Intent result) {
        showChooser();
        shadowOf(activity).receiveResult(chooser, resultCode, result);
        return answer[0];
    }

    @Test
    public void fileChooserAnswersThePageWithThePickedImageOrNone() {
        openWithCamera();
        // Cancelling answers with an empty array rather than null, and a picked image answers with
        // its URI.
        assertArrayEquals(new Uri[0], chooseFile(Activity.RESULT_CANCELED, null));
        assertArrayEquals(new Uri[]{PICKED}, chooseFile(Activity.RESULT_OK, new Intent().setData(PICKED)));
    }

    @Test
    public void cameraPhotoIsAnsweredWhenTheCameraReturnsNoData() throws Exception {
        openWithCamera();
        // The camera intent's EXTRA_OUTPUT names the file the photo should be written to; the test
        // writes three bytes there to stand for the photo.
        Uri output = ((Intent) showChooser()[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), new byte[]{1, 2, 3});
        // An OK result with no data intent makes the activity answer with the output file as a
        // file: URI.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{Uri.parse("file:" + output.getPath())}, answer[0]);
    }

    @Test
    public void withoutACameraAppThePickedImageIsAnswered() {
        // With no camera registered, a picked image is still returned through the chooser result.
        open();
        assertArrayEquals(new Uri[]{PICKED}, chooseFile(Activity.RESULT_OK, new Intent().setData(PICKED)));
    }
}
