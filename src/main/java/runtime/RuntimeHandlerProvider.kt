package runtime

import androidx.fragment.app.FragmentManager
import java.util.WeakHashMap

// Provides the activity's one [RuntimeHandler], adding it the first time
class RuntimeHandlerProvider(private val fragmentManager: FragmentManager) {

    fun getRuntimeHandler(): RuntimeHandler {
        (fragmentManager.findFragmentByTag(TAG) as? RuntimeHandler)?.let { return it }
        // The tag lookup misses until the commit has run; this map returns the same handler in the
        // meantime.
        added[fragmentManager]?.let { return it }
        val handler = RuntimeHandler()
        // Screens build their requests while the manager runs a transaction: the handler joins after it
        fragmentManager.beginTransaction().add(handler, TAG).commitAllowingStateLoss()
        added[fragmentManager] = handler
        return handler
    }

    companion object {
        private const val TAG = "runtime.RuntimeHandler"
        /**
         * Weak keys: an entry goes away once its fragment manager is collected.
         */
        private val added = WeakHashMap<FragmentManager, RuntimeHandler>()
    }
}
