/*
 * Static settings shared by the whole SDK: OneSDKAbstract.init fills appKey, post builds each
 * request address from serverUrl, and payType decides whether productCode is consulted. All fields
 * are mutable globals, which the tests overwrite and then reset.
 */
package com.baidu.mgame.onesdk;

/**
 * Settings of this channel build.
 */
public class Config {
    public static String appId = "2882303761517000000";
    /** Set by OneSDKAbstract.init from the caller's "appKey". */
    public static String appKey;
    public static String sdkChannel = "mi";
    public static String channelName = "xiaomi";
    public static String sdkVersion = "1.0.0";
    public static int isSupportCS = 0;
    /** 0 pays an amount in yuan, 1 a channel product code from productCode. */
    public static int payType = 0;
    /** "productId=channelProductCode" pairs, comma-separated; read when payType is 1. */
    public static String productCode = "";
    /** Base address of the OneSDK server. */
    public static String serverUrl = "http://localhost:8080";
}
