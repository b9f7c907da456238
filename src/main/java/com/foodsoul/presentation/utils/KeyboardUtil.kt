package com.foodsoul.presentation.utils

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import app.base.BaseFragment

/**
 * Keeps a screen's content above the soft keyboard: while the keyboard is shown, the screen's view
 * gets a bottom padding of the keyboard's height. Attach it once the screen's view exists.
 */
class KeyboardUtil(fragment: BaseFragment) {

    init {
        val root = fragment.view
        // When the screen has no view yet, nothing is attached.
        if (root != null) {
            // Taken once, so each pass sets base plus lift and repeated passes never add up.
            val basePadding = root.paddingBottom
            ViewCompat.setOnApplyWindowInsetsListener(root) { view, insets ->
                val keyboard = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
                val navigation = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
                // E.g. a 800 px keyboard over a 48 px navigation bar gives a 752 px lift; a hidden
                // keyboard gives 0.
                val lift = if (keyboard > navigation) keyboard - navigation else 0
                view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, basePadding + lift)
                // Returned unconsumed, so child views still receive the insets.
                insets
            }
            fragment.viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) {
                    // Released with the screen's view, so the listener does not outlive it.
                    ViewCompat.setOnApplyWindowInsetsListener(root, null)
                }
            })
            // Asks for a pass now, so the padding applies without waiting for the next change.
            ViewCompat.requestApplyInsets(root)
        }
    }
}
