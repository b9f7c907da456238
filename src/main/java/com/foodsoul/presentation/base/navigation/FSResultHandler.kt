package com.foodsoul.presentation.base.navigation

import androidx.fragment.app.Fragment
import app.navigation.ResultListener
import java.lang.ref.WeakReference

/**
 * Hands results between screens by key: a screen sends a result (and usually closes),
 * the screen that asked for it gets it as soon as it is still there to listen.
 * A result nobody listens to yet waits until its listener is there.
 */
object FSResultHandler {

    private class Subscription(fragment: Fragment, val listener: ResultListener) {
        private val owner = WeakReference(fragment)

        val isAlive: Boolean
            get() = owner.get()?.let { it.isAdded && !it.isRemoving } == true

        val isGone: Boolean
            get() = owner.get() == null
    }

    private val listeners = HashMap<String, Subscription>()
    private val pendingResults = LinkedHashMap<String, Any>()

    fun setListener(key: String, fragment: Fragment, listener: ResultListener) {
        listeners[key] = Subscription(fragment, listener)
        deliverPending()
    }

    fun sendResult(key: String, data: Any) {
        pendingResults[key] = data
        deliverPending()
    }

    // The router has finished a navigation: the screen waiting for a result may be back now;
    // listeners whose screens no longer exist are forgotten.
    fun onCommandsExecuted() {
        deliverPending()
        listeners.entries.removeAll { it.value.isGone }
    }

    private fun deliverPending() {
        val ready = pendingResults.keys.filter { listeners[it]?.isAlive == true }
        for (key in ready) {
            val data = pendingResults.remove(key) ?: continue
            listeners[key]?.listener?.onResult(data)
        }
    }
}
