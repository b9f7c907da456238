package com.foodsoul.presentation.base.navigation

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import app.navigation.ResultListener
import java.lang.ref.WeakReference

/**
 * Hands results between screens by key: a screen sends a result (and usually closes),
 * the screen that asked for it gets it as soon as it is still there to listen.
 * A result waits while the screen that asked for it is away (in the back stack); a result no screen
 * (still there) asked for is dropped, or it would answer the next screen asking under that key.
 */
object FSResultHandler {

    private class Subscription(fragment: Fragment, val listener: ResultListener) {
        private val owner = WeakReference(fragment)

        /**
         * The screen is attached and not on its way out, so it can take a result now.
         */
        val isAlive: Boolean
            get() = owner.get()?.let { it.isAdded && !it.isRemoving } == true

        /**
         * A collected fragment counts as gone; a screen in the back stack is only CREATED, not
         * DESTROYED, so it is not gone.
         */
        val isGone: Boolean
            get() = owner.get()?.lifecycle?.currentState?.let { it == Lifecycle.State.DESTROYED } ?: true
    }

    private val listeners = HashMap<String, Subscription>()
    /**
     * A linked map, so pending results are delivered in the order they were sent.
     */
    private val pendingResults = LinkedHashMap<String, Any>()

    fun setListener(key: String, fragment: Fragment, listener: ResultListener) {
        // Only one listener per key: a new screen replaces the old one.
        listeners[key] = Subscription(fragment, listener)
        // Hands over any result that was sent before this screen subscribed.
        deliverPending()
    }

    fun sendResult(key: String, data: Any) {
        // `!= false` drops the result both when no listener exists (null) and when its screen is
        // gone.
        if (listeners[key]?.isGone != false) return
        // A later result under the same key replaces one not yet delivered.
        pendingResults[key] = data
        deliverPending()
    }

    // The router has finished a navigation: the screen waiting for a result may be back now;
    // listeners whose screens no longer exist are forgotten.
    fun onCommandsExecuted() {
        deliverPending()
        // Runs after delivery, so a screen that is leaving still gets what was ready.
        listeners.entries.removeAll { it.value.isGone }
    }

    private fun deliverPending() {
        // Keys are gathered first, because removing entries while iterating the map would throw.
        val ready = pendingResults.keys.filter { listeners[it]?.isAlive == true }
        for (key in ready) {
            // A nested delivery started by a listener may already have taken this key.
            val data = pendingResults.remove(key) ?: continue
            listeners[key]?.listener?.onResult(data)
        }
    }
}
