/*
 * Pair of callbacks for confirming or cancelling an action.
 */
package app.ui2

interface ConfirmCallbacks {
    fun onConfirm()
    fun onCancel()
}
