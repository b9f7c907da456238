package app.ui

import app.base.BaseFragment
import com.foodsoul.presentation.utils.KeyboardUtil

/**
 * Attaches a [KeyboardUtil] to this [BaseFragment].
 */
fun BaseFragment.attachKeyboardUtil() {
    // The result is discarded; any effect comes from the constructor.
    KeyboardUtil(this)
}
