/*
 * Static text helpers that shorten long addresses and turn amounts into plain decimal strings. The
 * String and double overloads of parseNumberNormalString both end in toNormalString.
 */
package org.telegram.btcchat.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 地址与金额的显示格式
 */
public class StringUtil {

    //地址保留的头尾长度
    private static final int ADDRESS_KEEP = 6;

    /**
     * 长地址只显示头尾，中间用 "..." 代替；短地址原样返回
     */
    public static String getShortBlockAddress(String address) {
        // The limit is 6*2+3 = 15 characters, the length of the shortened form, so shortening only
        // happens when it saves space. Example: a 20-character address becomes its first 6
        // characters, "...", and its last 6.
        if (address == null || address.length() <= ADDRESS_KEEP * 2 + 3) {
            return address;
        }
        return address.substring(0, ADDRESS_KEEP) + "..." + address.substring(address.length() - ADDRESS_KEEP);
    }

    /**
     * 金额转为普通写法（不用科学计数法），最多保留 scale 位小数（多余的舍去），去掉末尾的 0。
     * 无法解析的文字按 0 处理。
     */
    public static String parseNumberNormalString(String number, int scale) {
        BigDecimal value;
        try {
            // trim lets padded input parse. A null number throws inside the try and also becomes
            // 0.
            value = new BigDecimal(number.trim());
        } catch (Exception e) {
            value = BigDecimal.ZERO;
        }
        return toNormalString(value, scale);
    }

    public static String parseNumberNormalString(double number, int scale) {
        // BigDecimal.valueOf goes through the double's shortest string form, so 0.1 stays 0.1
        // instead of becoming its long binary expansion.
        return toNormalString(BigDecimal.valueOf(number), scale);
    }

    /**
     * 无法解析的文字按 0 处理
     */
    public static double stringToDouble(String number) {
        try {
            return Double.parseDouble(number.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 人民币金额：固定两位小数，四舍五入
     */
    public static String parseDouble2NormalString(double number) {
        // Example: 2.345 becomes 2.35, and 5 becomes 5.00.
        return BigDecimal.valueOf(number).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String toNormalString(BigDecimal value, int scale) {
        // Example with scale 8: 0.123456789 truncates to 0.12345678, and 1.50 becomes 1.5. 100
        // stays 100 because toPlainString writes out the 1E+2 that stripTrailingZeros leaves.
        return value.setScale(scale, RoundingMode.DOWN).stripTrailingZeros().toPlainString();
    }
}
