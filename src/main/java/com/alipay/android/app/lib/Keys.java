/*
 * Holds the static, non-final configuration strings the payment code reads: partner and seller
 * identifiers, two key strings and a URL, any of which other code may reassign.
 */
package com.alipay.android.app.lib;

public final class Keys {
    // 合作者身份ID
    public static String DEFAULT_PARTNER = "";
    // 收款支付宝账号
    public static String DEFAULT_SELLER = "";
    public static String PRIVATE = "";
    public static String PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";
    public static String NURL = "";
    
}
