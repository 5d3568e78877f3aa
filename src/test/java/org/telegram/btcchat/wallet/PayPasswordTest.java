/*
 * Covers the pay password flow as user 1003, who has none yet, and user 1001, who has one: an SMS
 * code screen that leads to the set screen, two matching entries to save, and a change flow that
 * checks the old password first. setUp resets the server and makes a host activity whose recorded
 * launches are built into the real screens, so each helper reaches a screen through the same start
 * calls the app uses. The SMS code is read from the server's record for the phone number, and a
 * saved password is confirmed by opening the change screen and seeing it accepted as the old one.
 * In these tests from 1 opens the wallet when done, 3 only closes, and 4 opens the change screen
 * asking for the old password.
 */
package org.telegram.btcchat.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.telegram.btcchat.TestEnv;
import org.telegram.btcchat.wallet.myWallet.WalletActivity;
import org.telegram.btcchat.wallet.setPayPassword.FirstSetPasswordAuthCodeActivity;
import org.telegram.btcchat.wallet.setPayPassword.SetPayPasswordActivity;
import org.telegram.messenger.R;

/** First pay password by SMS code, setting it, changing it with the old one. */
@RunWith(RobolectricTestRunner.class)
public class PayPasswordTest {

    /**
     * The phone number the server holds for user 1003, used to look up the code it sent.
     */
    private static final String CAROL_PHONE = "13800000003";
    /**
     * Rebuilt for each test; the launch helpers take intents from its queue.
     */
    private Activity host;

    @Before
    public void setUp() {
        TestEnv.freshServer();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static EditText password(Activity activity) {
        // The GridPasswordView's first child is the EditText that takes the digits; setting all
        // six at once completes an entry.
        return (EditText) ((ViewGroup) activity.findViewById(R.id.gpv_set_password)).getChildAt(0);
    }

    /** Lets the screen's 110 ms delayed tip and clear run. */
    private static void later() {
        // Advancing the main looper 200 ms covers the screen's 110 ms delay, after which the tip
        // changes and the field is cleared for the next entry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Carol (no pay password yet) opens the SMS screen; returns once the server sent the code. */
    private FirstSetPasswordAuthCodeActivity smsScreen(int from) {
        // The screen requests a code when created, and the sent toast marks that the server
        // produced one.
        TestEnv.signIn(1003);
        FirstSetPasswordAuthCodeActivity.start(host, from);
        FirstSetPasswordAuthCodeActivity sms = Robolectric.buildActivity(FirstSetPasswordAuthCodeActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        TestEnv.await(() -> "短信已发送".equals(ShadowToast.getTextOfLatestToast()));
        return sms;
    }

    /** The set screen as the SMS screen opens it after the right code. */
    private SetPayPasswordActivity setScreen(int from) {
        FirstSetPasswordAuthCodeActivity sms = smsScreen(from);
        ((EditText) sms.findViewById(R.id.et_auth_code)).setText(TestEnv.server.lastSmsCode(CAROL_PHONE));
        TestEnv.await(sms::isFinishing);
        return Robolectric.buildActivity(SetPayPasswordActivity.class, shadowOf(sms).getNextStartedActivity()).setup().get();
    }

    /** Opens the change screen (from 4) and enters an old password; returns once the server answered. */
    private SetPayPasswordActivity change(String oldPassword) {
        SetPayPasswordActivity.start(host, 4);
        SetPayPasswordActivity change = Robolectric.buildActivity(SetPayPasswordActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("请输入旧密码", text(change, R.id.tv_input_tips));
        // Counting toasts first lets the wait below end on either outcome: a new toast for a
        // refusal, or the tip moving on after acceptance.
        int toasts = ShadowToast.shownToastCount();
        password(change).setText(oldPassword);
        TestEnv.await(() -> ShadowToast.shownToastCount() > toasts || !"请输入旧密码".equals(text(change, R.id.tv_input_tips)));
        return change;
    }

    @Test
    public void smsCodeIsSentCountedDownCheckedAndOpensSetPassword() throws Exception {
        FirstSetPasswordAuthCodeActivity sms = smsScreen(3);
        assertTrue(text(sms, R.id.tv_auth_tips).endsWith(CAROL_PHONE));
        TextView resend = sms.findViewById(R.id.tv_send_code_again);
        // The resend control starts disabled with a 59 second countdown; after 61 seconds of
        // looper time it shows the resend label and is enabled again.
        assertEquals("59s后重发短信", resend.getText().toString());
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重新发送", resend.getText().toString());
        assertTrue(resend.isEnabled());

        String code = TestEnv.server.lastSmsCode(CAROL_PHONE);
        EditText input = sms.findViewById(R.id.et_auth_code);
        // Five of six digits must not submit; the sleep and idle give any request time to land,
        // yet the latest toast is still the sent one and nothing is started.
        input.setText(code.substring(0, 5));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("短信已发送", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(sms).getNextStartedActivity());

        input.setText(code);
        TestEnv.await(sms::isFinishing);
        Intent next = shadowOf(sms).getNextStartedActivity();
        assertEquals(SetPayPasswordActivity.class.getName(), next.getComponent().getClassName());
        // The set screen receives a token and the from value passed through unchanged.
        assertNotNull(next.getStringExtra("token"));
        assertEquals(3, next.getIntExtra("from", 0));
    }

    @Test
    public void wrongSmsCodeShowsServerMessageAndBackGoesToWallet() {
        FirstSetPasswordAuthCodeActivity sms = smsScreen(1);
        // Picks a six-digit code that differs from the real one, so the error toast is sure to
        // come from the server.
        String wrong = "000000".equals(TestEnv.server.lastSmsCode(CAROL_PHONE)) ? "111111" : "000000";
        ((EditText) sms.findViewById(R.id.et_auth_code)).setText(wrong);
        TestEnv.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(sms).getNextStartedActivity());

        // Back from the SMS screen opens the wallet and finishes.
        sms.onBackPressed();
        assertEquals(WalletActivity.class.getName(), shadowOf(sms).getNextStartedActivity().getComponent().getClassName());
        assertTrue(sms.isFinishing());
    }

    @Test
    public void matchingEntriesAreSavedAndFrom1OpensWallet() {
        SetPayPasswordActivity set = setScreen(1);
        password(set).setText("112233");
        later();
        // After the first entry the tip asks for the second one and the field is cleared.
        assertEquals("请再次输入6位数字支付密码", text(set, R.id.tv_input_tips));
        assertEquals("", password(set).getText().toString());
        password(set).setText("112233");
        TestEnv.await(set::isFinishing);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(WalletActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        // the server now takes it as Carol's old password
        assertEquals("请输入6位数字支付密码", text(change("112233"), R.id.tv_input_tips));
    }

    @Test
    public void mismatchAsksAgainAndFrom3OnlyCloses() {
        SetPayPasswordActivity set = setScreen(3);
        password(set).setText("112233");
        later();
        password(set).setText("445566");
        later();
        // A mismatch shows the warning and starts over from the first entry; the next matching
        // pair is saved.
        assertEquals(View.VISIBLE, set.findViewById(R.id.tv_setpassword_tips).getVisibility());
        assertEquals("请重新输入6位数字支付密码", text(set, R.id.tv_input_tips));
        assertEquals("", password(set).getText().toString());
        password(set).setText("778899");
        later();
        password(set).setText("778899");
        TestEnv.await(set::isFinishing);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // With from 3 the screen finishes without starting anything.
        assertNull(shadowOf(set).getNextStartedActivity());
    }

    @Test
    public void afterAFailedSubmitTheNextPasswordIsTheOneSaved() {
        SetPayPasswordActivity set = setScreen(3);
        String server = System.getProperty("wallet.server");
        // Nothing listens on port 1 of localhost, so the submit fails with a toast; the property
        // is restored before the retry so the next save reaches the server.
        System.setProperty("wallet.server", "http://127.0.0.1:1");
        password(set).setText("112233");
        later();
        int toasts = ShadowToast.shownToastCount();
        password(set).setText("112233");
        TestEnv.await(() -> ShadowToast.shownToastCount() > toasts);
        System.setProperty("wallet.server", server);
        // After the failure the screen asks for a new first entry, and the pair entered next, not
        // the failed one, becomes the password, as change("445566") being accepted shows.
        assertEquals("请重新输入6位数字支付密码", text(set, R.id.tv_input_tips));
        password(set).setText("445566");
        later();
        password(set).setText("445566");
        TestEnv.await(set::isFinishing);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("请输入6位数字支付密码", text(change("445566"), R.id.tv_input_tips));
    }

    @Test
    public void oldPasswordThenNewTwiceIsSaved() {
        // User 1001 starts with 123456 as the pay password.
        TestEnv.signIn(1001);
        SetPayPasswordActivity change = change("123456");
        assertEquals("请输入6位数字支付密码", text(change, R.id.tv_input_tips));
        password(change).setText("222222");
        // The tip is checked without advancing the looper, so in this flow it changes as soon as
        // the first entry is complete.
        assertEquals("请再次输入6位数字支付密码", text(change, R.id.tv_input_tips));
        password(change).setText("222222");
        TestEnv.await(change::isFinishing);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(change).getNextStartedActivity());
        assertEquals("请输入6位数字支付密码", text(change("222222"), R.id.tv_input_tips));
    }

    @Test
    public void wrongOldPasswordStartsOver() {
        TestEnv.signIn(1001);
        SetPayPasswordActivity change = change("654321");
        // A wrong old password brings the server's refusal toast and the screen keeps asking for
        // the old one; the right one then moves it on.
        assertEquals("旧密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals("请输入旧密码", text(change, R.id.tv_input_tips));
        password(change).setText("123456");
        TestEnv.await(() -> "请输入6位数字支付密码".equals(text(change, R.id.tv_input_tips)));
    }
}
