/*
 * Hosts the Unity player and forwards lifecycle events, activity results, configuration changes,
 * permission results and back presses to the OneSDK singleton, each after the superclass has
 * handled it. init hands scripts the OneSDKApi singleton bound to this activity, which is null if
 * construction fails. Focus changes and key events only defer to the superclass.
 */
package com.beltatia.plugins.wlsonesdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;

import com.baidu.mgame.onesdk.OneSDK;
import com.unity3d.player.UnityPlayerActivity;

public class OneSDKUnityActivity extends UnityPlayerActivity {
    public OneSDKApi init() {
        // Once the instance exists, this returns the same one even when called from a different
        // activity.
        return OneSDKApi.getInstance(this);
    }

    //region LIFECYCLE

    @Override
    public void onResume() {
        super.onResume();
        OneSDK.getInstance().onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        OneSDK.getInstance().onStart();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        OneSDK.getInstance().onRestart();
    }

    @Override
    public void onPause() {
        super.onPause();
        OneSDK.getInstance().onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        OneSDK.getInstance().onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OneSDK.getInstance().onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Lets the SDK see intents delivered to this already running activity.
        OneSDK.getInstance().onNewIntent(intent);
    }

    //endregion

    //region CALLBACKS

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the SDK receives results for activities it started.
        OneSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        OneSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so the SDK receives the outcome of permission requests.
        OneSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        OneSDK.getInstance().onBackPressed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    //endregion
}
