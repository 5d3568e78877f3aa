/*
 * Formats a millisecond timestamp with a new SimpleDateFormat on each call, so concurrent callers
 * share no formatter state.
 */
package org.telegram.btcchat.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式化，使用设备的默认时区
 */
public class DateUtil {

    /**
     * 毫秒时间转为 "MM-dd HH:mm"
     */
    public static String formatMMDDHHmm(long millis) {
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date(millis));
    }
}
