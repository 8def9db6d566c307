/*
 * Stores string key-value pairs in the private backup preferences file and tells Android's
 * BackupManager when they change, so the data can be included in a later backup. One instance is
 * built lazily from Unity's current activity. Writes go through synchronized check-then-write
 * helpers that report a change only when the stored data actually differs, while clear always
 * reports one.
 */
package com.melvanex;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Objects;

public class WildlifeBackupManager {
    private static final String TAG = "WildlifeBackupManager";

    public static final String PREFERENCES_NAME = "backup";

    private BackupManager backupManager;

    private SharedPreferences preferences;

    private static WildlifeBackupManager instance;

    private WildlifeBackupManager(ContextWrapper contextWrapper) {
        if (contextWrapper == null) {
            throw new IllegalArgumentException("Invalid context wrapper: null");
        }

        backupManager = new BackupManager(contextWrapper);
        preferences = contextWrapper.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static WildlifeBackupManager getInstance() {
        if (instance == null) {
            // Throws IllegalArgumentException if Unity has no current activity yet; instance then
            // stays null, so a later call can retry.
            instance = new WildlifeBackupManager(UnityPlayer.currentActivity);
        }

        return instance;
    }

    public void set(String key, String value) {
        // Calling set(a, 1) twice reports one change, because the second call finds 1 already
        // stored.
        if (setString(key, value)) {
            reportChange("key " + key + " changed");
        }
    }

    public void delete(String key) {
        // Deleting an absent key writes nothing and reports nothing.
        if (deleteString(key)) {
            reportChange("key " + key + " deleted");
        }
    }

    public void clear() {
        preferences.edit().clear().apply();
        reportChange("cleared all keys");
    }

    public String get(String key) {
        return preferences.getString(key, null);
    }

    private boolean deleteString(String key) {
        // The lock keeps the contains check and the remove together against concurrent set or
        // delete calls on this instance.
        synchronized (this) {
            if (preferences.contains(key)) {
                preferences.edit().remove(key).apply();
                return true;
            }

            return false;
        }
    }

    private boolean setString(String key, String value) {
        synchronized (this) {
            // Objects.equals treats two nulls as equal and compares null with a string without
            // throwing.
            if (!Objects.equals(value, get(key))) {
                preferences.edit().putString(key, value).apply();
                return true;
            }

            return false;
        }
    }

    private void reportChange(String message) {
        try {
            // A failure here is only logged; the preference write has already been applied.
            backupManager.dataChanged();
            Log.d(TAG, "Reported data change to backup manager: " + message);
        } catch (Exception e) {
            Log.e(TAG, "Failed to report data changed to backup agent", e);
        }
    }
}
