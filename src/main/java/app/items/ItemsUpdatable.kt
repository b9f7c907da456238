/*
 * Confirm callbacks plus a reload hook; by default it animates and does not force a reload.
 */
package app.items

import app.ui2.ConfirmCallbacks

interface ItemsUpdatable : ConfirmCallbacks {

    fun updateItems(reset: Boolean, animate: Boolean = true, forceReload: Boolean = false)

}
