/*
 * Robolectric tests that drive OneSDKApi through OneSDKUnityActivity against a local OneSDKServer
 * and a controllable MiCommplatform. They check the "code;text" messages that reach
 * UnityPlayer.messages. Each test resets three singletons, points Config.serverUrl at a fresh
 * server and starts the activity, which already asks for permissions. initialize grants them and
 * waits for "1;". The login and pay helpers record the message count first, so awaitMessage only
 * sees what that call produced.
 */
package com.beltatia.plugins.wlsonesdk;

import static com.beltatia.plugins.wlsonesdk.UnityHostExample.awaitMessage;
import static com.beltatia.plugins.wlsonesdk.UnityHostExample.grantAskedPermissions;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.baidu.mgame.onesdk.Config;
import com.baidu.mgame.onesdk.OneSDK;
import com.baidu.mgame.onesdk.permissions.PermissionUtils;
import com.baidu.mgame.onesdk.server.OneSDKServer;
import com.unity3d.player.UnityPlayer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OneSDKApiTest {
    private OneSDKServer server;
    private OneSDKUnityActivity activity;
    private OneSDKApi api;
    /**
     * The channel double: setNextLoginCode and setNextPayResult choose the outcome of the next
     * call, and getLastBuyInfo shows what a pay handed to it.
     */
    private MiCommplatform mi;

    @Before
    public void startActivity() throws Exception {
        // The singletons outlive a test: start each test with new ones.
        for (Field field : new Field[] {OneSDKApi.class.getDeclaredField("_instance"),
                OneSDK.class.getDeclaredField("mInstance"), MiCommplatform.class.getDeclaredField("instance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        UnityPlayer.messages.clear();
        server = new OneSDKServer();
        // Set before the activity starts, so every request made in the test goes to this server.
        Config.serverUrl = server.url();
        activity = Robolectric.buildActivity(OneSDKUnityActivity.class).setup().get();
        api = activity.init();
        mi = MiCommplatform.getInstance();
    }

    @After
    public void stopServer() {
        server.stop();
        // Config is static, so the pay settings changed by the payType test must be restored here,
        // or later tests would pay by product code.
        Config.payType = 0;
        Config.productCode = "";
    }

    @Test
    public void initEndsWithThePermissionGrant_andRefusesCallsBefore() throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
        // Before the grant, init has not finished: login does nothing, the channel reads as empty
        // and no one is logged in. The later check that "1;SUCCESS" is the only message shows the
        // early login was refused rather than queued.
        api.login();
        assertEquals("", api.getSdkChannel());
        assertFalse(api.isLogined());

        grantAskedPermissions(activity);
        assertEquals("1;SUCCESS", awaitMessage(0, "1;"));
        assertEquals(Arrays.asList("1;SUCCESS"), UnityPlayer.messages);
        assertEquals("device-42", api.getDeviceId());
    }

    @Test
    public void deniedMustPermissionOpensSettings_andTheReturnAsksAgain() throws Exception {
        // Denies every permission that was asked for, the required one included, so the flow must
        // go to the settings page.
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);

        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertTrue(UnityPlayer.messages.isEmpty());

        // Coming back from settings, whatever the result code, must send a new permission request
        // before init can finish.
        activity.onActivityResult(PermissionUtils.SETTINGS_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
        grantAskedPermissions(activity);
        assertEquals("1;SUCCESS", awaitMessage(0, "1;"));
    }

    @Test
    public void loginVerifiedCancelledFailedAndRefused() throws Exception {
        initialize();
        // A verified login gives "11;verified uid ..." and writes the "login" history record.
        assertTrue(login("11;").startsWith("11;verified uid "));
        assertTrue(api.isLogined());
        assertTrue(activity.getSharedPreferences("onesdk_history", Context.MODE_PRIVATE).contains("login"));

        // The test expects channel code -12 to become cancel 13, and -102 to become failure 12
        // with "code&status".
        mi.setNextLoginCode(-12);
        assertEquals("13;login cancel", login("13;"));
        mi.setNextLoginCode(-102);
        assertEquals("12;-102&FAIL", login("12;"));
        // The server lacks this path, so the /login post gets an error status. post reports it as
        // -1, and the message starts "12;-1&".
        Config.serverUrl = server.url() + "/missing";
        assertTrue(login("12;").startsWith("12;-1&"));
    }

    @Test
    public void payResults() throws Exception {
        initialize();
        login("11;");
        mi.setNextPayResult(0);
        int from = UnityPlayer.messages.size();
        // With pay result 0, the order is first synced (44) and then reported paid (31). The 31
        // payload carries the game order, the synced order number and the ext text, and no channel
        // trade number.
        JSONObject paid = new JSONObject(pay("cp-1", "gems_100", "31;").substring(3));
        assertEquals("cp-1", paid.getString("gameTradeNo"));
        assertEquals(awaitMessage(from, "44;").substring(3), paid.getString("oneSDKTradeNo"));
        assertEquals("ext-cp-1", paid.getString("extendInfo"));
        assertFalse(paid.has("channelTradeNo"));
        // The 600 passed to pay reaches the channel as amount 6, the same sum in yuan.
        assertEquals(6, mi.getLastBuyInfo().getAmount());
        assertTrue(activity.getSharedPreferences("onesdk_history", Context.MODE_PRIVATE).contains("pay"));

        // The test expects -18004 to become cancel 42 and -18006 to become waiting 41. The
        // following pay, with no new result set, is expected to fail as "33;fail".
        mi.setNextPayResult(-18004);
        assertEquals("42;cancel", pay("cp-2", "gems_100", "42;"));
        mi.setNextPayResult(-18006);
        assertEquals("41;waiting", pay("cp-3", "gems_100", "41;"));
        assertEquals("33;fail", pay("cp-4", "gems_100", "33;"));
        // An empty game order number comes back as error 2001, in the "code&msg" form built by
        // payOneSDKError.
        assertEquals("33;2001&invalid order", pay("", "gems_100", "33;"));
    }

    @Test
    public void payTypeOneHandsTheMappedProductCodeToTheChannel() throws Exception {
        Config.payType = 1;
        // With payType 1, gems_500 is looked up among the comma-separated pairs, and the channel
        // must receive mi.gems.500. The test only waits for the 33 message and then checks the
        // code that was handed over.
        Config.productCode = "gems_100=mi.gems.100,gems_500=mi.gems.500";
        initialize();
        login("11;");
        pay("cp-5", "gems_500", "33;");
        assertEquals("mi.gems.500", mi.getLastBuyInfo().getProductCode());
    }

    @Test
    public void submittedRoleReachesTheServer_andRidesAlongOnPay() throws Exception {
        initialize();
        login("11;");
        // The role's serverId 7 must show up as "7" in the later synced order. extendInfoSubmit
        // raises no message, so the test polls server.role for up to about five seconds (500 × 10
        // ms). roleCTime must come back as the same digits.
        api.submitRoleInfo("role-7", "Pepper", 12, 1765843200, 7, "Savanna-7", "levelUp");
        int from = UnityPlayer.messages.size();
        pay("cp-6", "gems_100", "33;");
        assertEquals("7", server.order(awaitMessage(from, "44;").substring(3)).get("serverId"));
        for (int tries = 0; tries < 500 && server.role().isEmpty(); tries++) Thread.sleep(10);
        assertEquals("Pepper", server.role().get("roleName"));
        assertEquals("1765843200", server.role().get("roleCTime"));
    }

    @Test
    public void loginReQueriesTheKeptOrder_andReportsItOncePaid() throws Exception {
        initialize();
        login("11;");
        int from = UnityPlayer.messages.size();
        pay("cp-7", "gems_100", "33;");
        String orderNumber = awaitMessage(from, "44;").substring(3);

        // Once the server marks the kept order paid, the next login must query it again and raise
        // 31 with both order numbers.
        server.markPaid(orderNumber);
        from = UnityPlayer.messages.size();
        api.login();
        JSONObject paid = new JSONObject(awaitMessage(from, "31;").substring(3));
        assertEquals("cp-7", paid.getString("gameTradeNo"));
        assertEquals(orderNumber, paid.getString("oneSDKTradeNo"));
    }

    @Test
    public void exitChannelFacts_andUnsupportedCalls() throws Exception {
        initialize();
        assertEquals(Config.sdkChannel, api.getSdkChannel());
        assertEquals(Config.channelName, api.getSubSdkChannel());
        assertEquals(Config.isSupportCS, api.isSupportCS());
        // Both calls are unsupported on this channel and only log a line, which the test finds
        // through ShadowLog.
        api.switchAccount();
        api.logout();
        assertTrue(ShadowLog.getLogsForTag("OneSDKApi").stream().anyMatch(
                log -> log.msg.equals("callFunction 'switchAccount' is not supported")));
        assertTrue(ShadowLog.getLogsForTag("OneSDKApi").stream().anyMatch(
                log -> log.msg.equals("callFunction 'logout' is not supported")));

        int from = UnityPlayer.messages.size();
        api.exit();
        assertEquals("91;Exit!", awaitMessage(from, "91;"));
    }

    /**
     * Grants the first request and waits for init's "1;" message, searching from index 0.
     */
    private void initialize() throws InterruptedException {
        grantAskedPermissions(activity);
        awaitMessage(0, "1;");
    }

    /**
     * Counting first limits the search to messages after this call, so an earlier "11;" cannot
     * satisfy it.
     */
    private String login(String answer) throws InterruptedException {
        int from = UnityPlayer.messages.size();
        api.login();
        return awaitMessage(from, answer);
    }

    private String pay(String orderNo, String productId, String answer) throws InterruptedException {
        int from = UnityPlayer.messages.size();
        // Uses a fixed price of 600 and a count of 1. ext is "ext-" plus the order number, and the
        // 31 payload echoes it as extendInfo.
        api.pay(orderNo, productId, "Gems", "A pouch of gems", 600, 1, "ext-" + orderNo);
        return awaitMessage(from, answer);
    }
}
