/*
 * Runs the SMS verification step that comes before a first payment password is set. On data
 * initialisation it shows the user's phone number, asks the server to send a code and starts a
 * 60-second countdown that keeps the resend button disabled. Every change to the code field is
 * checked, and once exactly six characters are present they are sent for verification. A
 * successful reply carries a token, which is passed with the incoming "from" flag to
 * SetPayPasswordActivity before this screen closes. The countdown timer is shared by the send,
 * verify, back and destroy paths, and nulling it after a cancel stops it from being started again.
 */
package org.telegram.btcchat.wallet.setPayPassword;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.telegram.base.BaseActivity;
import org.telegram.btcchat.config.UrlConfig;
import org.telegram.btcchat.helper.UserManager;
import org.telegram.btcchat.httpreponse.CheckPayPassAuthResponse;
import org.telegram.btcchat.httpreponse.SetPayPassAuthCodeResponse;
import org.telegram.btcchat.model.CheckPayPassOrAuth;
import org.telegram.btcchat.model.SetPayPassAuthCode;
import org.telegram.btcchat.network.NetHelper;
import org.telegram.btcchat.utils.ToastUtil;
import org.telegram.btcchat.wallet.myWallet.WalletActivity;
import org.telegram.messenger.R;

public class FirstSetPasswordAuthCodeActivity extends BaseActivity {

    EditText etAuthCode;

    TextView tvSendSmsAgain;
    TextView tvAuthTips;
    private int from;
    //重发短信的倒计时
    private CountDownTimer timer = new CountDownTimer(1000 * 60, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            tvSendSmsAgain.setText((millisUntilFinished / 1000) + "s后重发短信");
            tvSendSmsAgain.setEnabled(false);
        }

        @Override
        public void onFinish() {
            tvSendSmsAgain.setText("重新发送");
            tvSendSmsAgain.setEnabled(true);
        }
    };




    /**
     * The "from" value is only passed through here, and SetPayPasswordActivity uses it to pick
     * where to go after the password is saved.
     */
    public static void start(Activity activity,int from){
        Intent intent=new Intent(activity,FirstSetPasswordAuthCodeActivity.class);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.set_pass_auth_code;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        Intent intent=getIntent();
        if (intent!=null){
            // Defaults to 0 when the extra is absent, a value that matches none of the screens
            // SetPayPasswordActivity opens on success.
            from = intent.getIntExtra("from",0);
        }

        String tips="首次设置支付密码需要进行短信验证\n我们已经发送验证码到你的手机\n"+ UserManager.getPhoneNumber();
        tvAuthTips.setText(tips);
        // The first code is requested as soon as the screen opens, without waiting for a tap.
        getSetPayPassAuthCode();
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        tvSendSmsAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSetPayPassAuthCode();
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        etAuthCode = (EditText) findViewById(R.id.et_auth_code);
        tvSendSmsAgain = (TextView) findViewById(R.id.tv_send_code_again);
        tvAuthTips = (TextView) findViewById(R.id.tv_auth_tips);
        // Disabled from the start so it cannot be tapped before the countdown's first tick
        // disables it.
        tvSendSmsAgain.setEnabled(false);
        etAuthCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s!=null){
                    // Runs after every edit, so each time the text reaches six characters a new
                    // verification request goes out.
                    checkInputCode(s.toString());
                }
            }
        });
    }



    /**
     * 输入满6位验证码后向服务器校验，成功则带着token进入设置支付密码界面
     */
    private void checkInputCode(String s) {
        if (s==null || ("").equals(s)) return;
        // Only a full six-character code is submitted; shorter or longer text is ignored without
        // any message.
        if (s.length()!=6) return;

        CheckPayPassOrAuth checkPayPassOrAuthVO = new CheckPayPassOrAuth();
        checkPayPassOrAuthVO.phoneCode=s;
        NetHelper.instance().sendRequest(mContext, UrlConfig.URL_TRX_PASSWORD_SET, checkPayPassOrAuthVO,
                CheckPayPassAuthResponse.class, new NetHelper.NetListener<CheckPayPassAuthResponse>() {
                    @Override
                    public void onFailed(int code, String message) {
                        ToastUtil.showShortMsg(mContext, message);
                    }

                    @Override
                    public void onSuccess(int code, CheckPayPassAuthResponse response) {

                        // Stopping and dropping the timer here keeps its ticks from updating the
                        // resend view after the screen finishes.
                        if (null!=response){
                            if (timer!=null) {
                                timer.cancel();
                                timer = null;
                            }
                            String token=response.data.token;
                            SetPayPasswordActivity.start(FirstSetPasswordAuthCodeActivity.this,token,from);
                            finish();
                        }
                    }
                });
    }

    /**
     * 发送设置支付密码的短信验证码
     */
    private void getSetPayPassAuthCode() {
        // Once a verify, back or destroy path has nulled the timer, a resend still sends the
        // request but shows no countdown.
        if (timer!=null){
            timer.start();
            tvSendSmsAgain.setEnabled(false);
        }
        SetPayPassAuthCode setPayPassAuthCode=new SetPayPassAuthCode();
        NetHelper.instance().sendRequest(mContext, UrlConfig.URL_SET_PASSWORD_AUTH_CODE, setPayPassAuthCode,
                SetPayPassAuthCodeResponse.class, new NetHelper.NetListener<SetPayPassAuthCodeResponse>() {
                    @Override
                    public void onFailed(int code, String message) {
                        ToastUtil.showShortMsg(mContext, message);
                    }

                    @Override
                    public void onSuccess(int code, SetPayPassAuthCodeResponse response) {
                        ToastUtil.showShortMsg(mContext, "短信已发送");
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, WalletActivity is opened explicitly so that back leads
        // to the wallet.
        super.onBackPressed();

        if (timer!=null){
            timer.cancel();
            timer = null;
        }

        Intent intent=new Intent();
        intent.setClass(mContext, WalletActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops pending ticks from touching tvSendSmsAgain after the activity is
        // gone.
        if (timer!=null){
            timer.cancel();
            timer = null;
        }
    }
}
