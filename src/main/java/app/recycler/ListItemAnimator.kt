package app.recycler

import androidx.recyclerview.widget.DefaultItemAnimator

/**
 * The item animator of the basket and modifiers lists: rows slide in and out, while a row rebound in
 * place (a count or a price changed) is redrawn without the cross-fade that would make it blink.
 */
class ListItemAnimator : DefaultItemAnimator() {
    init {
        // With change animations off, a rebound row keeps its holder and is redrawn in place.
        supportsChangeAnimations = false
    }
}
