/*
 * Contract each analytics backend implements: set up from the Application, then receive events and
 * screen resume and pause callbacks.
 */
package app.analytics3

import android.app.Activity
import android.app.Application
import app.analytics.FsEvent

interface AnalyticsTracker {
    fun trackEvent(event: FsEvent)
    fun init(application: Application)
    fun onScreenResumed(screenName: String, activity: Activity)
    fun onScreenPaused(screenName: String, activity: Activity)
}
