/*
 * Wires a game's SDK calls to the Xiaomi game-center SDK and reports each step back through the
 * onCallBack and onLifeCallBack hooks of the superclass. Initialization waits for the init popup
 * callback and for permissions, and both the direct path and the permission-result path end in
 * permissionAfterInit. openLogin verifies the Xiaomi session and stores userId and token, which
 * pay then reads. pay first syncs an order with the server, then starts the Xiaomi payment, and a
 * successful result goes to notifyPaymentSuccess. That method notifies the game, reports delivery
 * to Xiaomi and saves history.
 */
package com.baidu.mgame.onesdk;

import android.content.Intent;

import com.baidu.mgame.onesdk.callbacks.OneSDKPopupCallBack;
import com.baidu.mgame.onesdk.callbacks.OneSdkHttpListener;
import com.baidu.mgame.onesdk.crash.CrashManager;
import com.baidu.mgame.onesdk.permissions.PermissionUtils;
import com.baidu.mgame.onesdk.utils.LogUtils;
import com.baidu.mgame.onesdk.utils.UtilTool;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.MiReportOrder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名称： 接入SDK
 *
 * 描述： 渠道
 */
public class OneSDK extends OneSDKAbstract {
    public static final String TAG = OneSDK.class.getSimpleName();
    /**
     * Login and pay logs use separate tags derived from TAG, so each flow can be filtered on its
     * own.
     */
    private static final String TAG_LOGIN = TAG + "-LOGIN";
    private static final String TAG_PAY = TAG + "-PAY";
    /**
     * Holds the single instance that getInstance creates lazily. The private constructor leaves
     * getInstance as the only way to obtain it.
     */
    private static OneSDK mInstance;
    /**
     * Set by pay and read later in notifyPaymentSuccess; because it is a field, a later pay call
     * replaces the value a pending payment will report.
     */
    private String productName;
    private String psyContext = "为了提供完善的服务，我们需要申请以下权限:\n" +
            "设备权限（包括读取通话状态、移动网络信息、拨打电话、管理通话等，不同机型对于设备权限描述不同）：此类权限主要用于识别设备，进行信息推送和安全保障等功能";

    private OneSDK() {

    }

    /**
     * Synchronized so that two threads making the first call at the same time still create only
     * one instance.
     */
    public static synchronized OneSDK getInstance() {
        if (mInstance == null) {
            mInstance = new OneSDK();
        }
        return mInstance;
    }

    @Override
    public void init() {
        // Nothing happens until the popup config invokes initPopupCallBack, so callers cannot
        // assume init has finished when this method returns.
        initPopConfig(new OneSDKPopupCallBack() {
            @Override
            public void initPopupCallBack() {
                PermissionUtils.getInstance(activity);
                // If every required permission is already granted, init completes at once.
                // Otherwise a request is made, and completion waits for onRequestPermissionsResult
                // to report success.
                boolean result = PermissionUtils.checkPermission(PermissionNameList.getMustList(),PermissionNameList.getNormalList());
                if (result){
                    permissionAfterInit();
                }else{
                    PermissionUtils.requestPermission();
                }
            }
        });
    }

    /**
     * Reached either straight from the permission check or from the permission-result listener.
     * Xiaomi's onUserAgreed runs before the success callbacks, so the game is told init succeeded
     * only after Xiaomi is initialized.
     */
    public void permissionAfterInit() {
        isOpenLogCos(Config.appId);
        //小米初始化
        MiCommplatform.getInstance().onUserAgreed(activity);
        //初始化成功后的回调
        onCallBack(1, "SUCCESS");
        onLifeCallBack(5, OneSDKManager.buildEventMap("Init"));
    }

    public void openLogin() {
        openLogin(new HashMap<String, Object>());
    }

    public void openLogin(final Map<String, Object> paramMap) {
        onLifeCallBack(7, OneSDKManager.buildEventMap("Login_begin"));
        LogUtils.i(TAG_LOGIN, "openLogin called. paramMap: " + paramMap);
        MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {

            @Override
            public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
                // Code 0 goes on to server verification. Code -18006 produces no callback at all.
                // Code -12 reports callback 13 as a cancel. Any other code reports 12 with the
                // code prefixed, for example -5 gives "-5&FAIL".
                if (code == 0) {
                    LogUtils.i(TAG_LOGIN, "openLogin called success. arg0: " + code + " uid: " + accountInfo.getUid());
                    final HashMap<String, Object> data = new HashMap<String, Object>();
                    data.put("uapi_key", Config.appId);
                    // userId and token are stored on the instance here because pay sends them with
                    // every order.
                    userId = accountInfo.getUid() + "";
                    token = accountInfo.getSessionId();
                    data.put("uid", userId);
                    data.put("token", token);
                    // A missing extendInfo is concatenated into the literal string "null" rather
                    // than being left out.
                    data.put("ext", paramMap.get("extendInfo") + "");
                    LogUtils.i(TAG_LOGIN, "sessionVerification called. uid: " + userId);
                    sessionVerification(data, new OneSdkHttpListener() {
                        @Override
                        public void onResponse(int code, String msg) {
                            LogUtils.i(TAG_LOGIN, "sessionVerification called success. code: " + code + " msg: " + msg);
                            // Crash reporting is configured with the verified uid before the
                            // success callbacks fire. The game's login callback 11 then carries
                            // the server's message.
                            CrashManager.Config(userId,Config.appKey);
                            //登录成功的回调
                            onLifeCallBack(1, OneSDKManager.buildLoginChannelMap("Login", userId, token));
                            onCallBack(11, msg);
                            loadingH5webAfterLogin();
                            saveHistory("login", "null", "null", userId);
                        }

                        @Override
                        public void onError(int code, String msg) {
                            LogUtils.i(TAG_LOGIN, "sessionVerification called fail. code: " + code + " errorMessage: " + msg);
                            // On a verification failure the stored userId and token stay set, but
                            // no login-success callbacks are sent.
                            loginOneSDKError(code, msg);
                        }
                    });
                } else if (-18006 == code) {
                    // ignored
                } else if (-12 == code) {
                    LogUtils.i(TAG_LOGIN, "openLogin called fail. arg0: " + code + " arg1: " + accountInfo);
                    onCallBack(13, "login cancel");
                    onLifeCallBack(6, OneSDKManager.buildEventMap("Login_cancel"));
                } else {
                    LogUtils.i(TAG_LOGIN, "openLogin called fail. arg0: " + code + " arg1: " + accountInfo);
                    onCallBack(12, code + "&FAIL");
                    onLifeCallBack(8, OneSDKManager.buildLoginChannelMap("Login_channel_fail", String.valueOf(code), "FAIL"));
                }
            }
        });

    }


    public void pay(final Map<String, Object> paramMap) {
        LogUtils.i(TAG_PAY, "pay called. paramMap: " + paramMap);
        onLifeCallBack(11, OneSDKManager.buildPayChannelMap("shopping_begin", userId));
        // Each parameter is turned into a string by concatenation, so an absent key becomes "null"
        // and is sent to the server as that text.
        final String extendInfo = paramMap.get("extendInfo") + "";
        final String cpOrderNo = paramMap.get("orderNo") + "";
        final String productId = paramMap.get("productId") + "";
        productName = paramMap.get("productName") + "";
        String moneyFen = paramMap.get("money") + "";
        // The server receives the amount in fen (moneyFen), while Xiaomi and the lifecycle events
        // get the converted yuan value.
        final String moneyYuan = UtilTool.fromFenToYuan(moneyFen);
        final HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("orderNo", cpOrderNo);
        data.put("gameKey", Config.appId);
        data.put("userToken", token);
        data.put("userId", userId);
        data.put("payfee", moneyFen);
        data.put("serverId", paramMap.get("serverId") + "");
        data.put("ext", extendInfo);
        data.put("productcode", productId);
        // The order number returned by the server, not the game's cpOrderNo, becomes the Xiaomi
        // cpOrderId and the order reported after delivery.
        syncOrderNoNetWork(data, new OneSdkHttpListener() {
            @Override
            public void onResponse(int code, String orderNumber) {
                onLifeCallBack(2, OneSDKManager.buildPayChannelMap("shopping_sync", userId, orderNumber, moneyYuan, Config.appId, productName));
                LogUtils.i(TAG_PAY, "pay called success. code: " + code + " orderNumber: " + orderNumber);

                MiBuyInfo miBuyInfo = new MiBuyInfo();
                miBuyInfo.setCpOrderId(orderNumber);
                miBuyInfo.setCpUserInfo("");
                // payType 0 passes the yuan string through Integer.parseInt, so it must convert to
                // a whole number. payType 1 pays by product code instead. Any other value sets
                // neither an amount nor a product code.
                if (Config.payType == 0) {
                    miBuyInfo.setAmount(Integer.parseInt(moneyYuan));
                } else if (Config.payType == 1) {
                    // Maps the game's productId to a Xiaomi product code. With productCode
                    // "p1=codeA,p2=codeB" and productId "p2", the code sent is "codeB", and an
                    // unmapped productId yields null.
                    Map<String, String> splitMap = splitString(Config.productCode);
                    miBuyInfo.setCount(1);
                    miBuyInfo.setProductCode(splitMap.get(productId));
                }
                LogUtils.log_release("上行ACT=2","orderNumber="+orderNumber+" extendInfo="+paramMap.get("extendInfo"));
                LogUtils.i(TAG_PAY, "miUniPay called. miBuyInfo: " + miBuyInfo);
                MiCommplatform.getInstance().miUniPay(activity, miBuyInfo, new OnPayProcessListener() {
                    @Override
                    public void finishPayProcess(int resultCode) {
                        // Only resultCode 0 leads to notifyPaymentSuccess. -18006 reports 41,
                        // -18004 and -12 both report 42, and every other code reports 33.
                        if (resultCode == -18006) {//支付处理中
                            onCallBack(41, "waiting");
                            LogUtils.log_release("下行ACT=2","PAYMENT_WAITING");
                        } else if (resultCode == -18004 || resultCode == -12) {//支付取消
                            LogUtils.i(TAG_PAY, "miUniPay called fail. code: " + resultCode);
                            onCallBack(42, "cancel");
                            onLifeCallBack(12, OneSDKManager.buildPayChannelMap("Pay_cancel", userId));
                            LogUtils.log_release("下行ACT=2","PAYMENT_CANCEL");
                        } else if (resultCode == 0) {//支付成功
                            LogUtils.i(TAG_PAY, "miUniPay called success. code: " + resultCode);
                            notifyPaymentSuccess(cpOrderNo, extendInfo, orderNumber, null, moneyYuan);
                        } else {
                            LogUtils.i(TAG_PAY, "miUniPay called fail. code: " + resultCode);
                            onCallBack(33, "fail");
                            onLifeCallBack(13, OneSDKManager.buildPayChannelMap("Pay_channel_fail", userId, String.valueOf(resultCode), "fail"));
                            LogUtils.log_release("下行ACT=2","PAYMENT_FAIL");
                        }
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                LogUtils.i(TAG_PAY, "pay called fail. code: " + code + " errorMessage: " + msg);
                payOneSDKError(code, msg);
            }
        });
    }
    /**
     * Splits a comma-separated list of key=value pairs into a map; if a key repeats, the later
     * pair wins.
     */
    private Map<String, String> splitString(String productCode) {
        String[] split = productCode.split(",");
        Map<String, String> dataMap = new HashMap<String, String>();
        for(int i = 0; i < split.length; i++) {
            // Each entry needs an "=" so that pair[1] exists; text after a second "=" in the same
            // entry is dropped.
            String[] pair = split[i].split("=");
            dataMap.put(pair[0], pair[1]);
        }
        return dataMap;
    }

    /**
     * 通知游戏充值成功
     *
     * @param gameTradeNo
     * @param extendInfo
     * @param oneSDKTradeNo
     * @param channelTradeNo
     * @param moneyYuan
     */
    private void notifyPaymentSuccess(final String gameTradeNo, String extendInfo, String oneSDKTradeNo, String channelTradeNo, String moneyYuan) {
        // pay passes channelTradeNo as null, and org.json's put removes a key given a null value,
        // so the game's JSON has no channelTradeNo field.
        final JSONObject payJson = new JSONObject();
        try {
            payJson.put("gameTradeNo", gameTradeNo);
            payJson.put("channelTradeNo", channelTradeNo);
            payJson.put("oneSDKTradeNo", oneSDKTradeNo);
            payJson.put("extendInfo", extendInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        onLifeCallBack(3, OneSDKManager.buildPayChannelMap("shopping", userId, oneSDKTradeNo, moneyYuan, productName));
        LogUtils.log_release("下行ACT=2","PAYMENT_SUCCESS通知cp： "+payJson);
        onCallBack(31, payJson.toString());

        // Delivery is reported to Xiaomi only after the game has received callback 31. The order
        // id is the server order number that was used as the cpOrderId.
        MiReportOrder miReportOrder = new MiReportOrder();
        miReportOrder.setCpOrderId(oneSDKTradeNo);
        miReportOrder.setDelivery(true);
        miReportOrder.setErrMsg("发货成功");
        MiCommplatform.getInstance().miReportOrder(miReportOrder);

        saveHistory("pay", gameTradeNo, moneyYuan, userId);
    }


    public void exitSDK() {
        MiCommplatform.getInstance().miAppExit(activity, new OnExitListner() {
            @Override
            public void onExit(int code) {
                // Only code 10001 signals the game to exit; any other code from the exit dialog
                // produces no callback.
                if (code == 10001) {
                    onCallBack(91, "Exit!");
                    onLifeCallBack(4, null);
                }
            }
        });
    }

    @Override
    public String getSdkChannel() {
        return Config.sdkChannel;
    }

    @Override
    public String getSubSdkChannel() {
        return Config.channelName;
    }

    @Override
    public String getSdkVersion() {
        return Config.sdkVersion;
    }


    @Override
    public int isSupportCS() {
        return Config.isSupportCS;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // notifySuccess reruns permissionAfterInit, which closes the init path that began with
        // requestPermission in init.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionUtils.OnRequestResultNotifyListener() {
            @Override
            public void notifySuccess() {
                permissionAfterInit();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded so PermissionUtils can handle results from screens it opened during the
        // permission flow.
        PermissionUtils.onActivityResult(requestCode, resultCode, data);
    }
}
