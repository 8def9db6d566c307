/*
 * Tests WildlifeBackupManager, a singleton key-value store that needs Unity's current activity,
 * keeps its values in the "backup" shared preferences and tells Android's BackupManager about each
 * real change. Both the instance and UnityPlayer.currentActivity are static, so each test first
 * resets them; otherwise one test's instance or activity would leak into the next.
 */
package com.melvanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;

import com.beltatia.plugins.wlsonesdk.OneSDKUnityActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBackupManager;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class WildlifeBackupManagerTest {
    @Before
    public void resetInstance() throws Exception {
        // The private static field is cleared by reflection because the class offers no way to
        // drop its instance.
        Field instance = WildlifeBackupManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        UnityPlayer.currentActivity = null;
    }

    @Test
    public void storesAndReportsEachRealChangeOnce() {
        // setup() drives the activity through create, start and resume before the store is asked
        // for.
        Activity activity = Robolectric.buildActivity(OneSDKUnityActivity.class).setup().get();
        WildlifeBackupManager backup = WildlifeBackupManager.getInstance();
        // The count is read through a separate BackupManager on the same context, and the asserts
        // rely on it seeing the calls the store makes.
        ShadowBackupManager backupManager = shadowOf(new BackupManager(activity));

        backup.set("coins", "250");
        assertEquals("250", backup.get("coins"));
        assertEquals("250", activity.getSharedPreferences("backup", Context.MODE_PRIVATE).getString("coins", null));
        // Setting the same value again and deleting a key that was never stored change nothing, so
        // the count stays at 1.
        backup.set("coins", "250");
        backup.delete("gems");
        assertEquals(1, backupManager.getDataChangedCount());

        backup.delete("coins");
        assertNull(backup.get("coins"));
        backup.set("gems", "3");
        backup.clear();
        assertNull(backup.get("gems"));
        // The count goes from 1 to 4: deleting coins makes 2, setting gems 3, and clear 4.
        assertEquals(4, backupManager.getDataChangedCount());
    }

    @Test
    public void needsUnitysActivity_andTriesAgainOnceItExists() {
        // With no current activity getInstance throws; the later call succeeds, so a failed
        // attempt must leave no instance behind.
        assertThrows(IllegalArgumentException.class, WildlifeBackupManager::getInstance);
        Robolectric.buildActivity(OneSDKUnityActivity.class).setup();
        backupStore().set("coins", "1");
        assertEquals("1", backupStore().get("coins"));
    }

    private static WildlifeBackupManager backupStore() {
        return WildlifeBackupManager.getInstance();
    }
}
