/*
 * A static permission flow around one activity. checkPermission stores the required and optional
 * lists and reports whether all of them are granted. requestPermission asks for the missing ones,
 * and the activity's result callbacks go to onRequestPermissionsResult and onActivityResult. A
 * denied required permission opens the app's settings page, and returning from it asks again, so
 * the loop ends only when every required permission is granted. getInstance must run first,
 * because the static methods use the activity it stores.
 */
package com.baidu.mgame.onesdk.permissions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the channel's permissions. A denied must-permission opens this app's page in the
 * system settings; coming back from it asks again.
 */
public class PermissionUtils {
    public static final int REQUEST_CODE = 1024;
    public static final int SETTINGS_REQUEST_CODE = 1025;

    private static PermissionUtils instance;
    private static Activity activity;
    private static List<String> mustList = new ArrayList<String>();
    private static List<String> normalList = new ArrayList<String>();

    public interface OnRequestResultNotifyListener {
        void notifySuccess();
    }

    public static synchronized PermissionUtils getInstance(Activity activity) {
        // Replaced on every call, even when the instance already exists, so the latest activity is
        // always the one used.
        PermissionUtils.activity = activity;
        if (instance == null) {
            instance = new PermissionUtils();
        }
        return instance;
    }

    /** Keeps both lists; true when every permission in them is granted. */
    public static boolean checkPermission(List<String> must, List<String> normal) {
        mustList = must;
        normalList = normal;
        return notGranted().isEmpty();
    }

    public static void requestPermission() {
        activity.requestPermissions(notGranted().toArray(new String[0]), REQUEST_CODE);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, OnRequestResultNotifyListener listener) {
        if (requestCode != REQUEST_CODE) return;

        for (int i = 0; i < permissions.length; i++) {
            // Only required permissions decide the outcome; a denied optional permission still
            // reaches notifySuccess.
            if (mustList.contains(permissions[i]) && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivityForResult(intent, SETTINGS_REQUEST_CODE);
                return;
            }
        }
        listener.notifySuccess();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SETTINGS_REQUEST_CODE) {
            requestPermission();
        }
    }

    private static List<String> notGranted() {
        List<String> all = new ArrayList<String>(mustList);
        all.addAll(normalList);
        List<String> asked = new ArrayList<String>();
        for (String permission : all) {
            // Required permissions come first, so they lead the request order; checkSelfPermission
            // needs API 23.
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                asked.add(permission);
            }
        }
        return asked;
    }
}
