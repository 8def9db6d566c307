/*
 * Shared base of a channel. The host sets a listener and calls init(Activity, params), which
 * stores the activity and the app key and then runs the channel's own init(). Features are called
 * directly or by name through reflection. Server calls go through post, which sends a form on a
 * new thread and answers on the UI thread; sessionVerification, syncOrderNoNetWork and
 * queryOrderDetail wrap post and turn its answers into listener codes such as 31 and 44, while the
 * two error helpers raise 12 and 33. Everything that touches activity needs init to have run
 * first.
 */
package com.baidu.mgame.onesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.provider.Settings;

import com.baidu.mgame.onesdk.callbacks.OneSDKListener;
import com.baidu.mgame.onesdk.callbacks.OneSDKPopupCallBack;
import com.baidu.mgame.onesdk.callbacks.OneSdkHttpListener;
import com.baidu.mgame.onesdk.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The part of OneSDK that every channel shares: the listener, calls by name, the OneSDK server and
 * the Android callbacks. A channel fills in init and its own functions.
 */
public abstract class OneSDKAbstract {
    private static final String TAG = "OneSDKAbstract";
    private static final String HISTORY_PREFERENCES = "onesdk_history";

    /**
     * Null until init(Activity, params) runs. getDeviceId, saveHistory and post all use it and
     * throw NullPointerException if called before that.
     */
    protected Activity activity;
    protected String userId;
    protected String token;
    private OneSDKListener listener;
    /**
     * Becomes true when a /login post answers with code 0; isLogined reads it.
     */
    private boolean logined;

    public void setListener(OneSDKListener listener) {
        this.listener = listener;
    }

    /**
     * Config.appKey is set before the channel's init() runs so that init can read it. A missing
     * key gives null, and a non-String value throws ClassCastException.
     */
    public void init(Activity activity, HashMap<String, Object> params) {
        this.activity = activity;
        Config.appKey = (String) params.get("appKey");
        init();
    }

    public abstract void init();

    public abstract String getSdkChannel();

    public abstract String getSubSdkChannel();

    public abstract String getSdkVersion();

    public abstract int isSupportCS();

    //region CALLS BY NAME

    public boolean isSupportFunction(String name) {
        // Matches the name alone over all public methods, inherited ones included. Any overload,
        // or a public Object method such as toString, therefore counts as supported.
        for (Method method : getClass().getMethods()) {
            if (method.getName().equals(name)) return true;
        }
        return false;
    }

    /** Invokes the public method of that name and argument count, and returns its result. */
    public Object callFunction(String name, Object... args) throws Exception {
        // The first method that matches both name and parameter count wins. getMethods has no
        // fixed order, so overloads with the same count are not told apart. Exceptions thrown
        // inside the method arrive wrapped in InvocationTargetException.
        for (Method method : getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                return method.invoke(this, args);
            }
        }
        throw new NoSuchMethodException(name + " with " + args.length + " arguments");
    }

    public String callStringFunction(String name, Object... args) throws Exception {
        return (String) callFunction(name, args);
    }

    public boolean callBooleanFunction(String name, Object... args) throws Exception {
        // Unboxing throws NullPointerException if the method is void or returns null, and the cast
        // throws ClassCastException for any other type; callIntFunction behaves the same way.
        return (Boolean) callFunction(name, args);
    }

    public int callIntFunction(String name, Object... args) throws Exception {
        return (Integer) callFunction(name, args);
    }

    //endregion

    //region FUNCTIONS

    public void extendInfoSubmit(Map<String, Object> roleInfo) {
        // The answer, good or bad, is only logged; the caller gets nothing back.
        post("/role", roleInfo, new OneSdkHttpListener() {
            @Override
            public void onResponse(int code, String msg) {
                LogUtils.i(TAG, "extendInfoSubmit success: " + msg);
            }

            @Override
            public void onError(int code, String msg) {
                LogUtils.i(TAG, "extendInfoSubmit fail. code: " + code + " msg: " + msg);
            }
        });
    }

    /** Asks the server for the order; a paid one raises code 31. Returns the order number asked. */
    public String queryOrderDetail(Map<String, Object> params) {
        // Returned at once, before the server answers; the outcome of the query only ever arrives
        // as code 31.
        final String orderNumber = (String) params.get("orderNumber");
        post("/order/query", params, new OneSdkHttpListener() {
            @Override
            public void onResponse(int code, String msg) {
                try {
                    JSONObject order = new JSONObject(msg);
                    // An unpaid order raises nothing. A missing paid or orderNo field throws
                    // JSONException, which is only logged.
                    if (!order.getBoolean("paid")) return;

                    // Example: the answer {"paid":true,"orderNo":"cp-7"} for order number N gives
                    // code 31 with gameTradeNo cp-7, oneSDKTradeNo N and extendInfo "", since ext
                    // is absent.
                    JSONObject payJson = new JSONObject();
                    payJson.put("gameTradeNo", order.getString("orderNo"));
                    payJson.put("oneSDKTradeNo", orderNumber);
                    payJson.put("extendInfo", order.optString("ext"));
                    onCallBack(31, payJson.toString());
                } catch (JSONException e) {
                    LogUtils.i(TAG, "queryOrderDetail answer unreadable: " + msg);
                }
            }

            @Override
            public void onError(int code, String msg) {
                LogUtils.i(TAG, "queryOrderDetail fail. code: " + code + " msg: " + msg);
            }
        });
        return orderNumber;
    }

    public String getDeviceId() {
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public boolean isLogined() {
        return logined;
    }

    //endregion

    //region FOR THE CHANNEL

    protected void onCallBack(int code, String msg) {
        // Results raised before setListener are dropped, not queued.
        if (listener != null) {
            listener.onCallBack(code, msg);
        }
    }

    /** The SDK's event trace. */
    protected void onLifeCallBack(int code, Map<String, Object> event) {
        LogUtils.i(TAG, "onLifeCallBack " + code + ": " + event);
    }

    /** This channel configures no popup. */
    protected void initPopConfig(OneSDKPopupCallBack callBack) {
        // Calls back at once, so initialization continues before initPopConfig returns.
        callBack.initPopupCallBack();
    }

    protected void isOpenLogCos(String appId) {
        // The flag is static, so release logging turns on for every LogUtils caller in the
        // process.
        LogUtils.releaseLogOpen = true;
    }

    /** This channel has no H5 page after login. */
    protected void loadingH5webAfterLogin() {
        LogUtils.i(TAG, "no H5 page after login on this channel");
    }

    /** Keeps the last record of each type ("login", "pay"). */
    protected void saveHistory(String type, String orderNo, String money, String userId) {
        // One record per type: a later save of the same type overwrites it. A null argument leaves
        // its key out, because JSONObject.put with a null value removes the key.
        JSONObject record = new JSONObject();
        try {
            record.put("orderNo", orderNo);
            record.put("money", money);
            record.put("userId", userId);
            record.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            LogUtils.i(TAG, "saveHistory: " + e);
            return;
        }
        // apply writes to disk asynchronously, but the record can be read from memory at once.
        activity.getSharedPreferences(HISTORY_PREFERENCES, Context.MODE_PRIVATE)
                .edit().putString(type, record.toString()).apply();
    }

    protected void loginOneSDKError(int code, String msg) {
        // Example: code -102 and msg "FAIL" give "-102&FAIL" under code 12.
        onCallBack(12, code + "&" + msg);
    }

    protected void payOneSDKError(int code, String msg) {
        onCallBack(33, code + "&" + msg);
    }

    protected void sessionVerification(Map<String, Object> data, final OneSdkHttpListener listener) {
        // logined is set before the caller's listener runs, so isLogined is already true inside
        // its onResponse. A failure leaves the flag as it was.
        post("/login", data, new OneSdkHttpListener() {
            @Override
            public void onResponse(int code, String msg) {
                logined = true;
                listener.onResponse(code, msg);
            }

            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }
        });
    }

    /** A synced order raises code 44 with its order number before the listener gets it. */
    protected void syncOrderNoNetWork(Map<String, Object> data, final OneSdkHttpListener listener) {
        // On success the server's msg is the order number. Code 44 is raised with it before the
        // caller's listener sees it.
        post("/order", data, new OneSdkHttpListener() {
            @Override
            public void onResponse(int code, String orderNumber) {
                onCallBack(44, orderNumber);
                listener.onResponse(code, orderNumber);
            }

            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }
        });
    }

    //endregion

    //region ANDROID CALLBACKS

    public void onResume() {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onBackPressed() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    //endregion

    /**
     * Posts the map as a form to the OneSDK server on a background thread and hands its answer
     * {"code", "msg"} to the listener on the UI thread; a failed connection is code -1.
     */
    private void post(final String path, Map<String, Object> form, final OneSdkHttpListener listener) {
        // Copied here: the caller may change its map while the request is being sent.
        final Map<String, Object> fields = new HashMap<String, Object>(form);
        // One thread per request, named after the path; nothing limits or cancels these threads.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                String msg;
                try {
                    // Builds the form body from key=value pairs, URL-encoded and joined by &, in
                    // HashMap order. For example, {orderNo: "cp 1", count: 1} gives
                    // orderNo=cp+1&count=1. A null value is sent as the text null.
                    StringBuilder body = new StringBuilder();
                    for (Map.Entry<String, Object> field : fields.entrySet()) {
                        if (body.length() > 0) body.append('&');
                        body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
                    }
                    // serverUrl is read when the thread runs, and the path is appended as is: a
                    // serverUrl ending in "/missing" plus "/login" gives ".../missing/login".
                    HttpURLConnection connection = (HttpURLConnection) new URL(Config.serverUrl + path).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    // HttpURLConnection throws here for a status of 400 or more, so such answers
                    // become code -1 carrying the exception message.
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream answer = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        answer.write(buffer, 0, n);
                    }
                    in.close();
                    // The body must be a JSON object with a numeric code; anything else fails into
                    // the catch. A missing msg becomes an empty string.
                    JSONObject json = new JSONObject(answer.toString("UTF-8"));
                    code = json.getInt("code");
                    msg = json.optString("msg");
                } catch (Exception e) {
                    code = -1;
                    msg = String.valueOf(e.getMessage());
                }
                final int answerCode = code;
                final String answerMsg = msg;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only code 0 is success; a server code such as 2001 reaches onError
                        // exactly like -1.
                        if (answerCode == 0) {
                            listener.onResponse(answerCode, answerMsg);
                        } else {
                            listener.onError(answerCode, answerMsg);
                        }
                    }
                });
            }
        }, "OneSDK-" + path).start();
    }
}
