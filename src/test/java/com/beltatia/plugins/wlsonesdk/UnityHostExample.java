/*
 * A runnable walk-through of the plugin as a Unity host uses it. It starts a local OneSDKServer
 * and creates the activity with an analytics lifecycle tracker registered between create and
 * start. It then runs init, login, a role submit, one accepted and one rejected pay, a second
 * login, the read-only queries, the unsupported calls, exit and a round of backup calls, printing
 * each result. grantAskedPermissions and awaitMessage are public so that OneSDKApiTest can reuse
 * them.
 */
package com.beltatia.plugins.wlsonesdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.baidu.mgame.onesdk.Config;
import com.baidu.mgame.onesdk.server.OneSDKServer;
import com.eldatec.libs.analytics.AnalyticsLifecycleTracker;
import com.eldatec.libs.analytics.AnalyticsManager;
import com.melvanex.WildlifeBackupManager;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: does the host's part (Android under Robolectric, Unity's C# calls) and prints every
 * message that reaches Unity and every result. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() throws Exception {
        // Sends Robolectric's log to stdout, so the SDK's Log lines appear between the printed
        // results.
        ShadowLog.stream = System.out;
        OneSDKServer server = new OneSDKServer();
        Config.serverUrl = server.url();
        // A fixed ANDROID_ID makes getDeviceId print a known value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f3a9c0e7b21d864");

        // Once its activity is created, the game registers the analytics tracker on the Application.
        ActivityController<OneSDKUnityActivity> controller = Robolectric.buildActivity(OneSDKUnityActivity.class).create();
        OneSDKUnityActivity activity = controller.get();
        // Registered before start, so the tracker sees start, resume and the later pause;
        // Runnable::run runs each task it is handed inline.
        activity.getApplication().registerActivityLifecycleCallbacks(
                new AnalyticsLifecycleTracker(new AnalyticsManager(), activity, Runnable::run));
        controller.start().postCreate(null).resume().visible();
        OneSDKApi api = activity.init();
        // Printed before the grant to show the empty answer of an unfinished init.
        print("getSdkChannel before init", api.getSdkChannel());
        grantAskedPermissions(activity);
        awaitMessage(0, "1;");

        int from = UnityPlayer.messages.size();
        api.login();
        awaitMessage(from, "11;");
        api.submitRoleInfo("role-1", "Pepper", 12, 1765843200, 7, "Savanna-7", "levelUp");
        from = UnityPlayer.messages.size();
        api.pay("cp-1001", "gems_100", "100 gems", "A pouch of gems", 600, 1, "ext-1001");
        awaitMessage(from, "33;");
        from = UnityPlayer.messages.size();
        // An empty order number shows the rejected case, which also ends in 33.
        api.pay("", "gems_100", "100 gems", "A pouch of gems", 600, 1, "ext-1002");
        awaitMessage(from, "33;");
        from = UnityPlayer.messages.size();
        api.login();
        awaitMessage(from, "11;");

        print("isLogined", api.isLogined());
        print("getDeviceId", api.getDeviceId());
        print("getSdkChannel", api.getSdkChannel());
        print("getSubSdkChannel", api.getSubSdkChannel());
        print("isSupportCS", api.isSupportCS());
        api.switchAccount();
        api.logout();
        from = UnityPlayer.messages.size();
        api.exit();
        awaitMessage(from, "91;");
        api.moveTaskToBack();

        WildlifeBackupManager backup = WildlifeBackupManager.getInstance();
        backup.set("coins", "250");
        print("backup get coins", backup.get("coins"));
        backup.set("coins", "250");
        backup.delete("coins");
        print("backup get coins after delete", backup.get("coins"));
        backup.clear();

        // Pausing and resuming runs the registered tracker's callbacks once more before the server
        // stops.
        controller.pause().resume();
        server.stop();
    }

    /** Grants what the activity asked for and hands Android's answer back to it. */
    public static void grantAskedPermissions(OneSDKUnityActivity activity) {
        // Uses only the latest request. Granting on the application shadow makes later
        // checkSelfPermission calls agree with the results passed back.
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Idles the main looper until a message with that prefix reaches Unity at or after index from. */
    public static String awaitMessage(int from, String prefix) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds in all. Each round idles the main looper
        // so that post's runOnUiThread deliveries run, then scans only the messages from index
        // from onward.
        for (int tries = 0; tries < 500; tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String message : UnityPlayer.messages.subList(from, UnityPlayer.messages.size())) {
                if (message.startsWith(prefix)) return message;
            }
            Thread.sleep(10);
        }
        // The failure message lists every message so far, to show what arrived instead.
        throw new AssertionError("no message " + prefix + " reached Unity, only " + UnityPlayer.messages);
    }

    private static void print(String what, Object result) {
        System.out.println("== " + what + ": " + result);
    }
}
