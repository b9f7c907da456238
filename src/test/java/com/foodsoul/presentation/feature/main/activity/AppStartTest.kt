package com.foodsoul.presentation.feature.main.activity

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import foodsoul.stub.StubServer
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// Job 0: Android starts App, then the launcher MainActivity; with no city chosen yet it shows the
// cities that the backend (its stand-in here) serves.
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    companion object {
        /**
         * One server serves every test of this class; it is started once before them and stopped
         * once after them.
         */
        private val server = StubServer()

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server.start()
            // The port is known only after the server has started, so the property is set after
            // start.
            System.setProperty("api.url", "http://127.0.0.1:${server.port}/")
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            server.stop()
            System.setProperty("api.url", "http://127.0.0.1:1/") // nothing listens there: late requests fail at once
        }
    }

    /**
     * Collects the text of every TextView under the view, depth first; other leaf views add
     * nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun firstStartShowsTheCitiesOfTheBackend() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var shown = emptyList<String>()
        // Polls up to 50 times, 100 ms apart (about five seconds), because the cities come over a
        // real socket off the main thread and idling the looper alone does not wait for them.
        for (i in 0 until 50) {
            shadowOf(Looper.getMainLooper()).idle()
            // (built again when the server's main colour differs from the stored one)
            shown = texts((MainActivity.get() ?: activity).window.decorView)
            if ("Atyrau" in shown) break
            Thread.sleep(100)
        }
        assertTrue("cities shown: $shown", "Atyrau" in shown)
    }
}
