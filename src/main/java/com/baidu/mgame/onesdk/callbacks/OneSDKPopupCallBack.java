/*
 * OneSDKAbstract.initPopConfig calls it at once, since no popup is shown.
 */
package com.baidu.mgame.onesdk.callbacks;

/**
 * Called once the channel's init popup is done, so that initialization can go on.
 */
public interface OneSDKPopupCallBack {
    void initPopupCallBack();
}
