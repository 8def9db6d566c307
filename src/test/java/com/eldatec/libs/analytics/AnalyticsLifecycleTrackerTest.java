/*
 * Checks under Robolectric that an AnalyticsLifecycleTracker given one activity logs a session
 * only for that activity, by reading what AnalyticsManager writes to the log. The tracker gets
 * Runnable::run as its executor, so its work runs on the calling thread and the logs are complete
 * as soon as each lifecycle call returns.
 */
package com.eldatec.libs.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsLifecycleTrackerTest {
    @Test
    public void tracksTheSessionOfTheTrackedActivityOnly() {
        ActivityController<Activity> tracked = Robolectric.buildActivity(Activity.class).create();
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).create();
        tracked.get().getApplication().registerActivityLifecycleCallbacks(
                new AnalyticsLifecycleTracker(new AnalyticsManager(), tracked.get(), Runnable::run));

        other.start().resume().pause();
        assertTrue(analyticsLogs().isEmpty());

        tracked.start().resume().pause();
        List<String> logs = analyticsLogs();
        // The first line reads "session <id> started", so the second word is the id, and every
        // later line must carry that same id.
        String session = logs.get(0).split(" ")[1];
        assertEquals(Arrays.asList("session " + session + " started",
                "AppEnteredForeground sent in session " + session,
                "AppEnteredBackground sent in session " + session,
                "session " + session + " ended"), logs);
    }

    private static List<String> analyticsLogs() {
        // Only the message text of lines logged under the AnalyticsManager tag is compared, not
        // level or tag.
        return ShadowLog.getLogsForTag("AnalyticsManager").stream().map(log -> log.msg).collect(Collectors.toList());
    }
}
