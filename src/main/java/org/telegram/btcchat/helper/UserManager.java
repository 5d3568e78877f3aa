/*
 * Reads the logged-in user's name and phone from the current user config, returning empty strings
 * instead of null when there is no user or the field is missing.
 */
package org.telegram.btcchat.helper;

import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;

/**
 * 当前登录用户的信息，未登录时为空字符串
 */
public class UserManager {

    /**
     * 名 + 姓
     */
    public static String getUserName() {
        TLRPC.User user = UserConfig.getCurrentUser();
        if (user == null) {
            return "";
        }
        // No separator is added: first "Wei" and last "Zhang" give "WeiZhang".
        return (user.first_name == null ? "" : user.first_name) + (user.last_name == null ? "" : user.last_name);
    }

    public static String getPhoneNumber() {
        TLRPC.User user = UserConfig.getCurrentUser();
        if (user == null || user.phone == null) {
            return "";
        }
        return user.phone;
    }
}
