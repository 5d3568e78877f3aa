/*
 * Pins down StringUtil's number formatting: decimals cut to a given precision without trailing
 * zeros or exponent notation, unreadable input read as zero, two-decimal money strings, and
 * shortened block addresses.
 */
package org.telegram.btcchat.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilTest {

    @Test
    public void numberIsPlainTruncatedAndWithoutTrailingZeros() {
        assertEquals("0.00001", StringUtil.parseNumberNormalString("0.0000129", 5));
        assertEquals("1.5", StringUtil.parseNumberNormalString("1.50000", 5));
        // Doubles in exponent form, such as 1e-7 and 1.2e7, must come out as plain digits.
        assertEquals("0.0000001", StringUtil.parseNumberNormalString(1e-7, 8));
        assertEquals("12000000", StringUtil.parseNumberNormalString(1.2e7, 5));
    }

    @Test
    public void unreadableNumberCountsAsZero() {
        assertEquals("0", StringUtil.parseNumberNormalString((String) null, 5));
        assertEquals(0, StringUtil.stringToDouble("abc"), 0);
    }

    @Test
    public void moneyHasTwoDecimals() {
        assertEquals("10.00", StringUtil.parseDouble2NormalString(2.5 * 4));
        // As a double, 1.005 lies just under 1.005, so the expected 1.01 means rounding works from
        // the decimal value as written.
        assertEquals("1.01", StringUtil.parseDouble2NormalString(1.005));
    }

    @Test
    public void longAddressKeepsHeadAndTail() {
        // A long address keeps its first 6 and last 6 characters around "..."; the 6-character
        // address below comes back whole.
        assertEquals("0x1234...abcdef", StringUtil.getShortBlockAddress("0x1234567890123456789abcdef"));
        assertEquals("0x12ab", StringUtil.getShortBlockAddress("0x12ab"));
    }
}
