/*
 * Adds a trailing period unless one is present: "Done" becomes "Done.".
 */
package app.cart

internal object AppendPeriodFunction : Function1<String, CharSequence> {
    override fun invoke(message: String): CharSequence {
        return if (message.endsWith(".")) message else "$message."
    }
}
