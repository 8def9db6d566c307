/*
 * Wraps the OneSDK singleton for a Unity game in a lazily created singleton that keeps request and
 * role state between calls. Construction registers this object as the SDK listener and starts
 * init. Each wrapper method except isSupported and getDeviceId returns early until a callback with
 * code 1 sets initialized. Most also check that the SDK supports the named function, then call it
 * by name, log the outcome and swallow exceptions, returning a default value instead. Every SDK
 * callback is forwarded to Unity, and codes 1, 11 and 44 also trigger the device id lookup, the
 * order query and storage of the sync order number.
 */
package com.beltatia.plugins.wlsonesdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.baidu.mgame.onesdk.OneSDK;
import com.baidu.mgame.onesdk.callbacks.OneSDKListener;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

public class OneSDKApi implements OneSDKListener {
    //region INSTANCE

    private final String SYNCORDER_KEY = "syncOrder";

    private final OneSDK onesdk;
    private final Activity mainActivity;
    /**
     * Sent to the SDK at init and merged into every pay request.
     */
    private final HashMap<String, Object> credentialsMap;
    /**
     * Filled by submitRoleInfo and merged into pay requests; pay also sets its type to userPay,
     * which stays until the next submitRoleInfo clears the map.
     */
    private final HashMap<String, Object> roleInfo;
    /**
     * Scratch map shared by pay and queryOrderDetail; each clears it before filling, so keys from
     * the previous request do not carry over.
     */
    private final HashMap<String, Object> dataMap;
    private final SharedPreferences sharedPrefs;
    /**
     * Set only by callback code 1 and never reset to false.
     */
    private boolean initialized;
    /**
     * Stays null until the code-1 callback fetches it, and is set to an empty string if that fetch
     * throws.
     */
    private String deviceId;

    private static OneSDKApi _instance;

    private OneSDKApi(Activity mainActivity) {
        Log.i(LogUtils.tag, "Initializing");

        this.mainActivity = mainActivity;
        this.dataMap = new HashMap<>();
        this.credentialsMap = new HashMap<>();
        this.roleInfo = new HashMap<>();

        credentialsMap.put("appKey", "YOUR_APP_KEY");
        credentialsMap.put("appSecret", "YOUR_APP_SECRET");

        onesdk = OneSDK.getInstance();
        // The listener is set before init so any callback raised by init reaches onCallBack.
        onesdk.setListener(this);
        onesdk.init(this.mainActivity, credentialsMap);

        sharedPrefs = this.mainActivity.getApplicationContext().getSharedPreferences(
                "PlayerPrefs", Context.MODE_PRIVATE);
    }

    public static OneSDKApi getInstance(Activity activity) {
        // Later calls return the existing instance and ignore the activity argument.
        if (_instance != null) return _instance;

        try {
            _instance = new OneSDKApi(activity);
            return _instance;
        } catch (Exception e) {
            // A constructor failure leaves _instance null, so this caller gets null and the next
            // call tries again.
            Log.e(LogUtils.tag, "Failed to initialize", e);
            return null;
        }
    }

    //endregion

    //region CALLBACK

    @Override
    public void onCallBack(int code, String message) {
        Log.i(LogUtils.tag, "onCallBack - Code[" + code + "]: " + message);

        // Only these three codes change state; every other code is only logged and forwarded.
        switch (code) {
            case 1:
                initialized = true;
                // initialized must be set first, or the guard in acquireIMEI would skip the fetch.
                acquireIMEI();
                break;

            case 11:
                // Re-queries the order number stored by an earlier code-44 callback, if one
                // exists.
                queryOrderDetail();
                break;

            case 44:
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString(SYNCORDER_KEY, message);
                // The stored value persists in the PlayerPrefs file across launches, so later
                // queryOrderDetail calls can read it.
                editor.apply();
                break;
        }

        // Every code reaches Unity's OneSDKUnityListener.OnMessage as code;message, e.g. code 44
        // with message A1 becomes 44;A1.
        UnityPlayer.UnitySendMessage("OneSDKUnityListener", "OnMessage", code + ";" + message);
    }

    //endregion

    //region FUNCTIONS

    public void submitRoleInfo(String roleId, String roleName, int roleLevel, int roleCreateTime, int serverId, String serverName, String type) {
        // The guard and the logs use the SDK function name, not this method's name.
        if (isInvalidOperation("extendInfoSubmit")) return;

        try {
            // Cleared so keys from a previous role, and the userPay type set by pay, do not
            // linger.
            roleInfo.clear();
            roleInfo.put("roleId", roleId);
            roleInfo.put("roleName", roleName);
            roleInfo.put("roleLevel", roleLevel);
            roleInfo.put("roleCTime", roleCreateTime);
            roleInfo.put("serverId", serverId);
            roleInfo.put("serverName", serverName);
            roleInfo.put("type", type);

            onesdk.callFunction("extendInfoSubmit", roleInfo);

            LogUtils.LogSuccess("extendInfoSubmit");
        } catch (Exception ex) {
            LogUtils.LogError("extendInfoSubmit", ex);
        }
    }

    public void login() {
        if (isInvalidOperation("openLogin")) return;

        try {
            onesdk.callFunction("openLogin");
            LogUtils.LogSuccess("openLogin");
        } catch (Exception ex) {
            LogUtils.LogError("openLogin", ex);
        }
    }

    public void switchAccount() {
        if (isInvalidOperation("switchAccount")) return;

        try {
            onesdk.callFunction("switchAccount");
            LogUtils.LogSuccess("switchAccount");
        } catch (Exception ex) {
            LogUtils.LogError("switchAccount", ex);
        }
    }

    public void logout() {
        if (isInvalidOperation("logout")) return;

        try {
            onesdk.callFunction("logout");
            LogUtils.LogSuccess("logout");
        } catch (Exception ex) {
            LogUtils.LogError("logout", ex);
        }
    }

    public void queryOrderDetail() {
        if (isInvalidOperation("queryOrderDetail")) return;

        try {
            String orderNo = sharedPrefs.getString(SYNCORDER_KEY, null);
            // A null or empty value means no code-44 callback has stored an order, so the SDK is
            // not called.
            if (orderNo == null || orderNo.length() == 0) {
                LogUtils.LogInfo("queryOrderDetail", "not executed, there's no sync order number");
                return;
            }

            dataMap.clear();
            dataMap.put("orderNumber", orderNo);

            // The returned string is not used here.
            onesdk.callStringFunction("queryOrderDetail", dataMap);
            LogUtils.LogSuccess("queryOrderDetail");
        } catch (Exception ex) {
            LogUtils.LogError("queryOrderDetail", ex);
        }
    }

    private void acquireIMEI() {
        if (isInvalidOperation("getDeviceId")) return;

        try {
            deviceId = onesdk.callStringFunction("getDeviceId");
            LogUtils.LogSuccess("getDeviceId");
        }catch(Exception ex) {
            // An empty string marks a failed fetch, which differs from null for a fetch that never
            // ran.
            deviceId = "";
            LogUtils.LogError("getDeviceId", ex);
        }
    }

    /**
     * Returns null before the code-1 callback, or when getDeviceId is unsupported.
     */
    public String getDeviceId() {
        return deviceId;
    }

    public boolean isLogined() {
        // False covers a logged-out user as well as a check that could not run or threw.
        if (isInvalidOperation("isLogined")) return false;

        try {
            boolean isLogined = onesdk.callBooleanFunction("isLogined");
            LogUtils.LogSuccess("isLogined");

            return isLogined;
        } catch (Exception ex) {
            LogUtils.LogError("isLogined", ex);
            return false;
        }
    }

    public void exit() {
        // Only initialization is checked here, so an unsupported exitSDK still reaches the
        // fallback below.
        if (!isInitialized("exitSDK")) return;

        try {
            if (isSupported("exitSDK")) {
                onesdk.callFunction("exitSDK");
                LogUtils.LogSuccess("exitSDK");
                return;
            }
        } catch (Exception ex) {
            LogUtils.LogError("exitSDK", ex);
            // Ignore error, simply fallback to onCallBack
        }

        // Reached when exitSDK is unsupported or throws; it synthesizes code 91, which reaches
        // Unity as 91;Exited the game and changes no state.
        onCallBack(91, "Exited the game");
    }

    public void moveTaskToBack() {
        if (!isInitialized("moveTaskToBack")) return;

        try {
            // This is a plain Android call, so no SDK support check is needed.
            mainActivity.moveTaskToBack(true);
            LogUtils.LogSuccess("moveTaskToBack");
        } catch (Exception ex) {
            LogUtils.LogError("moveTaskToBack", ex);
        }
    }

    public void pay(String orderNo, String productId, String productName, String productDesc, int money, int count, String extendInfo) {
        if (isInvalidOperation("pay")) return;

        try {
            dataMap.clear();
            dataMap.put("orderNo", orderNo);
            dataMap.put("money", money);
            dataMap.put("productId", productId);
            dataMap.put("productName", productName);
            dataMap.put("productDesc", productDesc);
            dataMap.put("count", count);
            dataMap.put("productUnit", "个");
            dataMap.put("extendInfo", extendInfo);

            // Marks the merged role data as a payment; the change stays in roleInfo after pay
            // returns.
            roleInfo.remove("type");
            roleInfo.put("type", "userPay");

            // add relevant info
            dataMap.putAll(roleInfo);
            // Role and credential keys do not overlap the order keys, so putAll adds fields
            // without overwriting any; if submitRoleInfo never ran, only type comes from roleInfo.
            dataMap.putAll(credentialsMap);

            onesdk.callFunction("pay", dataMap);

            LogUtils.LogSuccess("pay");
        } catch (Exception ex) {
            LogUtils.LogError("pay", ex);
        }
    }

    public String getSdkChannel() {
        // An empty string covers not-initialized, unsupported and failing calls alike.
        if (isInvalidOperation("getSdkChannel")) return "";

        try {
            String channel = onesdk.callStringFunction("getSdkChannel");
            LogUtils.LogSuccess("getSdkChannel");

            return channel;
        } catch (Exception ex) {
            LogUtils.LogError("getSdkChannel", ex);
            return "";
        }
    }

    public String getSubSdkChannel() {
        if (isInvalidOperation("getSubSdkChannel")) return "";

        try {
            String channel = onesdk.callStringFunction("getSubSdkChannel");
            LogUtils.LogSuccess("getSubSdkChannel");

            return channel;
        } catch (Exception ex) {
            LogUtils.LogError("getSubSdkChannel", ex);
            return "";
        }
    }

    public int isSupportCS() {
        // A result of 0 covers not-initialized, unsupported and failing calls as well as a real 0
        // from the SDK.
        if (isInvalidOperation("isSupportCS")) return 0;

        try {
            int supportCS = onesdk.callIntFunction("isSupportCS");
            LogUtils.LogSuccess("isSupportCS");

            return supportCS;
        } catch (Exception ex) {
            LogUtils.LogError("isSupportCS", ex);
            return 0;
        }
    }

    //endregion

    //region FUNC_HELPERS

    private boolean isInvalidOperation(String functionName) {
        // Short-circuits: when the SDK is not initialized, isSupported is not called and only the
        // warning is logged.
        return !isInitialized(functionName) || !isSupported(functionName);
    }

    private boolean isInitialized(String functionName) {
        if (!initialized)
            LogUtils.LogWarn(functionName, "not executed, SDK not initialized");

        return initialized;
    }

    /**
     * Public, so callers can use it directly; an SDK exception counts as unsupported.
     */
    public boolean isSupported(String functionName) {
        try {
            if (onesdk.isSupportFunction(functionName))
                return true;

            LogUtils.LogInfo(functionName, "is not supported");
        } catch (Exception e) {
            LogUtils.LogError("isSupportFunction", e);
        }

        return false;
    }

    //endregion
}
