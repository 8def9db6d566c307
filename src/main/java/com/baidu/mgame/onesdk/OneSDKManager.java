/*
 * Static helpers that build the event maps logged by OneSDKAbstract.onLifeCallBack. Every builder
 * starts from the single "event" entry made by buildEventMap. The longer buildPayChannelMap
 * overloads chain to the shorter ones, so every pay map also holds "userId". Values are stored as
 * given, null included, in a fresh HashMap on each call, so callers may change the result freely.
 */
package com.baidu.mgame.onesdk;

import java.util.HashMap;

/**
 * Builds the event maps handed to OneSDKAbstract.onLifeCallBack.
 */
public class OneSDKManager {
    public static HashMap<String, Object> buildEventMap(String event) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("event", event);
        return map;
    }

    /** A login gives the user id and token; a channel failure gives its code and status. */
    public static HashMap<String, Object> buildLoginChannelMap(String event, String userIdOrCode, String tokenOrStatus) {
        // The same two keys carry either the user id and token or the failure code and status; a
        // reader must know the event to tell which pair it holds.
        HashMap<String, Object> map = buildEventMap(event);
        map.put("userIdOrCode", userIdOrCode);
        map.put("tokenOrStatus", tokenOrStatus);
        return map;
    }

    public static HashMap<String, Object> buildPayChannelMap(String event, String userId) {
        HashMap<String, Object> map = buildEventMap(event);
        map.put("userId", userId);
        return map;
    }

    public static HashMap<String, Object> buildPayChannelMap(String event, String userId, String code, String status) {
        HashMap<String, Object> map = buildPayChannelMap(event, userId);
        map.put("code", code);
        map.put("status", status);
        return map;
    }

    public static HashMap<String, Object> buildPayChannelMap(String event, String userId, String orderNumber, String moneyYuan, String productName) {
        // The five-argument form adds the order number, the amount in yuan and the product name.
        // The six-argument form below builds on it and adds appId as well.
        HashMap<String, Object> map = buildPayChannelMap(event, userId);
        map.put("orderNumber", orderNumber);
        map.put("moneyYuan", moneyYuan);
        map.put("productName", productName);
        return map;
    }

    public static HashMap<String, Object> buildPayChannelMap(String event, String userId, String orderNumber, String moneyYuan, String appId, String productName) {
        HashMap<String, Object> map = buildPayChannelMap(event, userId, orderNumber, moneyYuan, productName);
        map.put("appId", appId);
        return map;
    }
}
