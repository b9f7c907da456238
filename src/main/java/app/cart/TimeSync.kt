/*
 * Fetches the offset between server and device time and stores it in timeDifference, which other
 * code can read but only this object sets. A flag keeps startSync from sending a second request
 * while one is running, and it is cleared on both success and error so the next call can sync
 * again.
 */
package app.cart

import api.command.GetTimeCommand
import app.async.AsyncManager
import app.cache.CacheManager
import app.cache.ResponseCache
import app.callbacks.ResultHandler
import app.prefs.LocationPrefs
import com.foodsoul.data.ws.response.TimeResponse
import com.foodsoul.domain.App
import controller.FoodSoulController
import controller.RequestExecutorImpl

/**
 * Loads the difference between server time and device time.
 */
object TimeSync {

    var timeDifference: Long = 0L
        private set

    private var syncInProgress = false

    private val app = App.instance
    private val cacheApi: CacheManager = ResponseCache(app)
    private val sync: FoodSoulController = RequestExecutorImpl(
        app = app,
        sessionId = null,
        asyncManager = AsyncManager(cacheApi, null),
        kioskApi = null,
        urls = null,
    )

    /**
     * Kicks off a time sync if a city is loaded and no sync is already in progress.
     */
    fun startSync() {
        if (LocationPrefs.getCity() == null) return
        // A call made while a request is running is dropped, not queued.
        if (syncInProgress) return

        syncInProgress = true

        val timeCmd: GetTimeCommand = GetTimeCommand()
        val callback = ResultHandler<TimeResponse>()
        callback.setOnSuccess { response: TimeResponse ->
            syncInProgress = false
            // A response with no data resets the difference to zero, while an error keeps the
            // previous value.
            timeDifference = response.data?.differenceInTime ?: 0L
        }
        callback.setOnError { _: Throwable ->
            syncInProgress = false
        }

        sync.execute(timeCmd, callback)
    }
}
