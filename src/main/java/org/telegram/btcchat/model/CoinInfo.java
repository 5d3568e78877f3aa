/*
 * A coin that can fund a red packet, with its balance and its sending limits: the decimal places
 * to display, the cap on a packet's total and the smallest single share. Amounts are BigDecimal,
 * so sums and comparisons against the limits keep exact decimals.
 */
package org.telegram.btcchat.model;

import java.math.BigDecimal;

/**
 * 可发红包的币种及其红包设置
 */
public class CoinInfo {

    private String coinDisplayName;
    private BigDecimal balance;
    private String coinIconUrl;
    private RedPackageConfig redPackageConfig;

    public String getCoinDisplayName() {
        return coinDisplayName;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public String getCoinIconUrl() {
        return coinIconUrl;
    }

    public RedPackageConfig getRedPackageConfig() {
        return redPackageConfig;
    }

    public static class RedPackageConfig {
        //界面显示的小数位数
        private int frontPrecision;
        //红包总额上限
        private BigDecimal totalMaxAmount;
        //单个红包的最小金额
        private BigDecimal minAmount;

        public int getFrontPrecision() {
            return frontPrecision;
        }

        public BigDecimal getTotalMaxAmount() {
            return totalMaxAmount;
        }

        public BigDecimal getMinAmount() {
            return minAmount;
        }
    }
}
