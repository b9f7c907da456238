package app.util

// Delegates for preference files, opened on first use (after App has started)
object PrefsDelegates {

    /**
     * Kotlin's lazy is synchronized, so the initializer runs only once, even across threads.
     */
    fun <T> sharedPreferences(initializer: () -> T): Lazy<T> = lazy(initializer)
}
