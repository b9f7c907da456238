package app.promo

/**
 * Shared no-op handler for the OK button of the no-internet dialog.
 */
internal object DismissErrorAction : () -> Unit {
    override fun invoke() {
        // Nothing to do when the dialog is dismissed
    }
}
