package com.eldatec.libs.analytics

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.eldatec.libs.core.Logger
import com.topfreegames.eventscatalog.catalog.libs.analytics.AppEnteredBackground
import com.topfreegames.eventscatalog.catalog.libs.analytics.AppEnteredForeground
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Tracks sessions for one activity only. With the default single-thread executor, tasks run in
 * submission order, so a resume's startSession finishes before the next pause's event and
 * endSession. An executor that runs tasks in parallel would lose that order.
 */
class AnalyticsLifecycleTracker(
    private val analyticsManager: AnalyticsManager,
    private val trackedActivity: Activity,
    private val backgroundThreadExecutor: Executor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "AnalyticsLifecycleTrackerExecutor")
    }
) : Application.ActivityLifecycleCallbacks {

    // Read once at construction. The queued tasks pass this context rather than the activity.
    private val applicationContext = trackedActivity.applicationContext

    override fun onActivityResumed(activity: Activity) {
        // Fires when the game is opened or re-opened
        if (activity == trackedActivity) {
            // Queued off the calling thread, so the callback returns before the session starts.
            backgroundThreadExecutor.execute {
                Logger.log(this, "`onActivityResumed()` called - opening session")

                // Started first, so the foreground event is sent within the new session.
                analyticsManager.startSession(applicationContext)
                analyticsManager.sendProtobufEvent(
                    AppEnteredForeground.getDefaultInstance()
                )
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {
        // Fires when the game is minimized or closed but it can also happen in other situations, like
        // when the user receives a call
        if (activity == trackedActivity) {
            backgroundThreadExecutor.execute {
                Logger.log(this, "`onActivityPaused()` called - closing session")

                // The background event is sent before the session is ended
                analyticsManager.sendProtobufEvent(AppEnteredBackground.getDefaultInstance())
                analyticsManager.endSession(applicationContext)
            }
        }
    }

    // <editor-fold desc="Not used methods">
    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        // not used
    }

    override fun onActivityStarted(activity: Activity) {
        // not used
    }

    override fun onActivityStopped(activity: Activity) {
        // not used
    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {
        // not used
    }

    override fun onActivityDestroyed(activity: Activity) {
        // not used
    }
    // </editor-fold>
}
