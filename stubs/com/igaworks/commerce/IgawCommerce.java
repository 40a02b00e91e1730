/*
 * Stand-in for IGAWorks' commerce types: currencies and payment methods.
 */
package com.igaworks.commerce;

public final class IgawCommerce {

    public enum Currency {
        KR_KRW, US_USD, JP_JPY, EU_EUR, UK_GBP, CH_CHY, TW_TWD, HK_HKD
    }

    public enum IgawPaymentMethod {
        MobilePayment
    }

    private IgawCommerce() {}
}
