package app.menu

/**
 * Contract for objects that handle the back press themselves.
 */
interface BackPressHandler {

    /**
     * Handle back press
     */
    fun handleBackPress(): Boolean
}
