package org.telegram.btcchat.constant;

/**
 * SharedPreferences 的键
 */
public class SP {
    //是否首次登录钱包
    public static final String PK_is_first_login = "is_first_login";
    //该账号是否已设置支付密码
    public static final String PK_is_set_pay_password = "is_set_pay_password";
}
