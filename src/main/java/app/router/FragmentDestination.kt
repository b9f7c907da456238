package app.router

import android.content.Context
import androidx.fragment.app.Fragment

/**
 * A screen the router can show: its key (the fragment tag, unique per screen and arguments)
 * and the factory that creates its fragment when none is shown under that key yet.
 */
class FragmentDestination(private val key: String, private val factory: (Context) -> Fragment) {

    fun key(): String = key

    /**
     * Each call runs the factory again; look for a fragment already shown under the key first.
     */
    fun createFragment(context: Context): Fragment = factory(context)
}
