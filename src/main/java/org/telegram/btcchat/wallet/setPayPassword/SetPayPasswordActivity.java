/*
 * Collects a six-digit payment password through a grid input and submits it to the server with a
 * token, either for a first setup or for a change of an existing password. The "from" extra picks
 * the flow. For 4, the change flow runs in onTextChanged: it first takes the old password to
 * obtain a token, then the new one twice, tracked by passwordCount. For any other value,
 * onInputFinish takes the new password twice. Both flows compare the two entries in passwords and
 * call setPayPasswordFromNetwork, whose success handler uses "from" to decide which screen, if
 * any, opens next.
 */
package org.telegram.btcchat.wallet.setPayPassword;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.telegram.base.BaseActivity;
import org.telegram.btcchat.config.UrlConfig;
import org.telegram.btcchat.constant.SP;
import org.telegram.btcchat.httpreponse.CheckPayPassAuthResponse;
import org.telegram.btcchat.httpreponse.SetPayPasswordResponse;
import org.telegram.btcchat.model.CheckPayPassOrAuth;
import org.telegram.btcchat.model.SetPayPassword;
import org.telegram.btcchat.network.NetHelper;
import org.telegram.btcchat.redpacket.ReceiveRedPacketActivity;
import org.telegram.btcchat.utils.SharedUtil;
import org.telegram.btcchat.utils.ToastUtil;
import org.telegram.btcchat.wallet.myWallet.WalletActivity;
import org.telegram.messenger.R;
import org.telegram.ui.widget.gridPasswordView.GridPasswordView;

/**
 * 钱包设置密码
 */
public class SetPayPasswordActivity extends BaseActivity {

    /**
     * Sent with the new password. In setup it comes from the start intent; in the change flow
     * getTokenForModifyPassword replaces it; it stays null when the token-less start overload is
     * used.
     */
    private String mToken;
    //返回按钮
    ImageView ivBackLeft;
    //支付密码输入框
    GridPasswordView gpvPasswordView;
    //用于传递从哪个界面跳转进来的标志位
    private int from;
    //输入提示文字
    TextView tvInputTips;
    //输入的结果提示文字
    TextView tvResultTips;

    /**
     * 输入的第几次密码
     */
    private int passwordCount = 1;
    /**
     * 用于存放两次输入的密码
     */
    private String[] passwords = new String[ 2];

    //修改密码时输入的旧密码
    private String mOldPassword;

    Handler uiHandler = new Handler();



    /**
     * 跳转方法
     */

    public static void start(Activity activity, int from) {
        Intent intent = new Intent();
        intent.putExtra("from", from);
        intent.setClass(activity, SetPayPasswordActivity.class);
        activity.startActivity(intent);
    }

    public static void start(Activity activity, String token) {
        Intent intent = new Intent();
        intent.putExtra("token", token);
        intent.setClass(activity, SetPayPasswordActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Used after SMS verification; it carries both the verification token and the original entry
     * point.
     */
    public static void start(Activity activity,String token,int from) {
        Intent intent = new Intent();
        intent.putExtra("from", from);
        intent.putExtra("token", token);
        intent.setClass(activity, SetPayPasswordActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_set_pay_password;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        if (getIntent() != null) {
            mToken = getIntent().getStringExtra("token");
            //获取传递过来的界面标志位
            from = getIntent().getIntExtra("from", 1);
            //修改密码时先提示输入旧密码
            if (from==4){
                tvInputTips.setText("请输入旧密码");
            }
        }
    }

    @Override
    protected void initEvent() {

        //返回键
        this.ivBackLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SetPayPasswordActivity.this.finish();
            }
        });

        /**
         * 设置支付密码事件
         */
        gpvPasswordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onInputFinish(String psw) {
                // The change flow is driven by onTextChanged, so completed entries are ignored
                // here.
                if (from==4){
                    return;
                }

                //判断是否是第一次输入,如果第一次输入,则清空界面密码框提示再次输入支付密码
                if (TextUtils.isEmpty(passwords[0])) {
                    passwords[0] = psw;
                    // Clearing and reprompting are posted with a 110 ms delay rather than done
                    // inside the input callback; onDestroy removes any posts still pending.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tvInputTips.setText("请再次输入6位数字支付密码");
                            gpvPasswordView.clearPassword();
                        }
                    }, 110);
                } else { //如果第二次输入,则将第二次输入的密码保存到字符串数组中,检查两次输入是否一致
                    // The confirmation slot is filled only once; when both slots are already set,
                    // a new entry changes neither of them.
                    if (TextUtils.isEmpty(passwords[1])) {
                        passwords[1] = psw;
                    }
                }

                // After the first entry only slot 0 is set, so the method stops here until the
                // confirmation arrives.
                if (TextUtils.isEmpty(passwords[0]) || TextUtils.isEmpty(passwords[1])) {
                    return;
                }

                //判断两次输入的密码是否一致
                if (passwords[0].equals(passwords[1])) {
                    // The local flags are saved before the request; if it fails, onFailed sets
                    // PK_is_set_pay_password back to false and the entry starts over.
                    tvResultTips.setVisibility(View.GONE);
                    //保存标记,已经不是第一次登录
                    SharedUtil.saveBoolean(SP.PK_is_first_login, false);
                    //标记保存该账号已经设置了支付密码
                    SharedUtil.saveBoolean(SP.PK_is_set_pay_password, true);
                    //从服务器提交设置支付密码
                    setPayPasswordFromNetwork();
                } else {
                    tvResultTips.setVisibility(View.VISIBLE);
                    // Both slots are cleared, so after a mismatch the user enters the new password
                    // twice again from the start.
                    passwords[0] = null;
                    passwords[1] = null;
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tvInputTips.setText("请重新输入6位数字支付密码");
                            gpvPasswordView.clearPassword();
                        }
                    }, 110);

                }
            }

            @Override
            public void onTextChanged(String psw) {
                if (from != 4) {
                    return;
                }

                // Shorter lengths are ignored; an entry is handled only when its sixth digit
                // arrives.
                if (psw.length() != 6) {
                    return;
                }

                // In the modify flow, 1 means old password, 2 means first new password, 3 means
                // confirmation, and 4 means submitted, while entries are ignored.
                if (passwordCount == 1){
                    //旧密码
                    mOldPassword = psw;
                    gpvPasswordView.clearPassword();

                    // passwordCount stays at 1 until the token request succeeds, so another
                    // six-digit entry before then replaces mOldPassword and sends a new request.
                    getTokenForModifyPassword();
                }else if (passwordCount == 2){
                    //设置修改以后的新密码   第一次
                    passwords[0] = psw;
                    gpvPasswordView.clearPassword();

                    passwordCount = 3;
                    tvInputTips.setText("请再次输入6位数字支付密码");
                }else if(passwordCount == 3){
                    //设置修改以后的新密码   第二次
                    passwords[1] = psw;
                    gpvPasswordView.clearPassword();

                    //进行比较是否一致，一致  -》请求网络    不一致  -》提示重新输入
                    if (passwords[0].equals(passwords[1])){
                        // Moving to 4 stops any further entries until the submit fails.
                        passwordCount = 4;
                        setNewPassword();
                    }else {
                        //密码不一致
                        tvResultTips.setVisibility(View.VISIBLE);
                        tvResultTips.setText("两次输入的密码不一致");

                        tvInputTips.setText("请重新输入6位数字支付密码");
                    }

                }
            }
        });
    }

    @Override
    protected void initView() {
        this.ivBackLeft = (ImageView) findViewById(R.id.iv_left_back);
        this.tvInputTips = (TextView) findViewById(R.id.tv_input_tips);
        this.tvResultTips = (TextView) findViewById(R.id.tv_setpassword_tips);
        this.gpvPasswordView = (GridPasswordView) findViewById(R.id.gpv_set_password);
    }

    /**
     * 直接设置密码
     */
    private void setNewPassword(){
        // The change flow submits through the same request as first setup, using the token
        // obtained with the old password.
        setPayPasswordFromNetwork();
    }

    /**
     * @Description: 从网络提交到服务器设置支付密码
     **/
    private void setPayPasswordFromNetwork() {
        SetPayPassword setPayPassword = new SetPayPassword();
        setPayPassword.token=mToken;
        // The confirmation is the value sent; both flows call this only after it has matched
        // passwords[0].
        setPayPassword.password=passwords[1];
        NetHelper.instance().sendRequest(mContext, UrlConfig.URL_SET_PAY_PASS, setPayPassword,
                SetPayPasswordResponse.class, new NetHelper.NetListener<SetPayPasswordResponse>() {
                    @Override
                    public void onFailed(int code, String message) {
                        // A failed change keeps the old password, so only a first setup clears the flag
                        if (from != 4) {
                            //标记保存该账号没有设置了支付密码
                            SharedUtil.saveBoolean(SP.PK_is_set_pay_password, false);
                            passwords[0] = null;
                            passwords[1] = null;
                            tvInputTips.setText("请重新输入6位数字支付密码");
                            gpvPasswordView.clearPassword();
                        } else {
                            // The change starts over from the old password, which gets a new token
                            passwordCount = 1;
                            tvInputTips.setText("请输入旧密码");
                        }
                        ToastUtil.showShortMsg(mContext, message);
                    }

                    @Override
                    public void onSuccess(int code, SetPayPasswordResponse response) {
                        //标记保存该账号已经设置了支付密码
                        SharedUtil.saveBoolean(SP.PK_is_set_pay_password, true);
                        ToastUtil.showShortMsg(mContext, "设置成功");
                        // For the entry point, 1 opens the wallet, 2 reopens the red-packet screen
                        // and 3 only closes; any other value, including 4, reaches the finish
                        // below without opening a new screen.
                        if (from == 1){
                            //从我的钱包界面进入设置密码页面后，设置密码成功，进入钱包界面
                            Intent intent = new Intent(mContext, WalletActivity.class);
                            startActivity(intent);
                        }else if(from == 2) {
                            //如果是从打开红包界面进入支付密码界面，设置完支付密码再次进入红包界面
                            Intent intent = new Intent(mContext, ReceiveRedPacketActivity.class);
                            startActivity(intent);
                        }else if(from == 3){
                            //如果是从个人界面进来的支付密码设置界面，则直接关闭activity
                            finish();
                        }
                        SetPayPasswordActivity.this.finish();
                    }
                });
    }

    /**
     * 修改密码时用旧密码向服务器换取token，成功后再输入两次新密码
     */
    private void getTokenForModifyPassword() {
        // Nothing is sent without an old password, and passwordCount is left unchanged.
        if (TextUtils.isEmpty(mOldPassword)) {
            return;
        }
        CheckPayPassOrAuth checkPayPassOrAuthVO = new CheckPayPassOrAuth();
        checkPayPassOrAuthVO.oldPassword=mOldPassword;
        NetHelper.instance().sendRequest(mContext, UrlConfig.URL_TRX_PASSWORD_SET, checkPayPassOrAuthVO,
                CheckPayPassAuthResponse.class, new NetHelper.NetListener<CheckPayPassAuthResponse>() {
                    @Override
                    public void onFailed(int code, String message) {
                        passwordCount=1;
                        tvInputTips.setText("请输入旧密码");
                        ToastUtil.showShortMsg(mContext, message);
                    }

                    @Override
                    public void onSuccess(int code, CheckPayPassAuthResponse response) {

                        if (null!=response){
                            mToken=response.data.token;
                            // The flow advances only from state 1, so a reply that arrives after
                            // the flow has moved on does not change passwordCount or the prompt.
                            if (passwordCount == 1){
                                passwordCount=2;
                                tvInputTips.setText("请输入6位数字支付密码");
                            }
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending posts keeps the delayed clear-and-reprompt runnables from touching
        // views after destroy.
        if (uiHandler!= null){
            uiHandler.removeCallbacksAndMessages(null);
        }
    }
}
