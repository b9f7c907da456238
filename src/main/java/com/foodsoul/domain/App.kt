package com.foodsoul.domain

import android.app.Application
import app.di.AppComponent

class App : Application() {

    // Injects the app's screens, views and services; set in onCreate
    lateinit var appComponent: AppComponent
        private set

    override fun onCreate() {
        super.onCreate()
        instance = this
        // >>> AppComponent: the lead creates the hand-written implementation here, e.g.
        // appComponent = AppComponentImpl(this)
        // appComponent.inject(this)
        // <<< AppComponent
    }

    companion object {
        // The running application, usable wherever a Context is needed outside an activity
        lateinit var instance: App
            private set
    }
}
