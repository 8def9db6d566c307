/*
 * OneSDKAbstract.post chooses between the two methods, and its wrappers chain a caller's listener
 * behind their own.
 */
package com.baidu.mgame.onesdk.callbacks;

/**
 * Answer of one OneSDK server call, on the UI thread: code 0 goes to onResponse, any other code
 * (-1 for a failed connection) to onError.
 */
public interface OneSdkHttpListener {
    void onResponse(int code, String msg);

    void onError(int code, String msg);
}
