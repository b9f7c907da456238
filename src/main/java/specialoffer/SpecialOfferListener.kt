/*
 * Declares two callbacks, onAccept and onCancel, for the outcome of a special offer.
 */
package specialoffer

interface SpecialOfferListener {

    fun onAccept()

    fun onCancel()
}
