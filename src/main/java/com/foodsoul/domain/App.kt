package com.foodsoul.domain

import analytics.AnalyticsTracker
import android.app.Application
import app.basket.CrashHandler
import app.cart.TimeSync
import app.cart.TokenSender
import app.di.AppComponent
import app.di.AppComponentImpl
import app.firebase.FirebaseInitializer
import app.prefs.LocationPrefs

class App : Application() {

    // Injects the app's screens, views and services; set in onCreate
    lateinit var appComponent: AppComponent
        /**
         * Only onCreate assigns the component.
         */
        private set

    // Sends the device's push token to the backend; set by the component
    lateinit var tokenSender: TokenSender

    override fun onCreate() {
        super.onCreate()
        // Set first, so every later step can already use App.instance.
        instance = this
        // known crashes (fonts provider, AppMetrica) restart the app instead of ending it
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(this))
        appComponent = AppComponentImpl(this)
        // This must fill tokenSender before requestToken below, because reading an unset lateinit
        // property throws.
        appComponent.inject(this)
        FirebaseInitializer.initialize(this)
        AnalyticsTracker.getInstance().init(this)
        // server time, and the push token, once a city and branch are chosen
        TimeSync.startSync()
        if (LocationPrefs.isChainAndBranchValid()) {
            tokenSender.requestToken()
        }
    }

    companion object {
        // The running application, usable wherever a Context is needed outside an activity
        lateinit var instance: App
            private set
    }
}
