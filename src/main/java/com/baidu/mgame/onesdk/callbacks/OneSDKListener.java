/*
 * The single sink for every result code; OneSDKAbstract.onCallBack forwards to it once it is set.
 */
package com.baidu.mgame.onesdk.callbacks;

/**
 * Receives every result code the SDK raises, with its message.
 */
public interface OneSDKListener {
    void onCallBack(int code, String msg);
}
