/*
 * Callback pair notified when something is shown or hidden.
 */
package app.listeners

interface VisibilityListener {
    fun onShow()
    fun onHide()
}
