/*
 * Checks a cart's special offers with the server in three chained rounds (reuse, birthday, first
 * purchase) and records the outcome in each offer's onlineOfferError and apiChecked. checkOffers
 * picks the offers that still need a server check. runCheck sends one round's ids through the
 * AsyncManager, and the next round starts from its completion callback. Callbacks that arrive
 * while a check is running are queued and all run by flushPending when the chain ends. reset
 * cancels outstanding requests and drops the queued callbacks.
 */
package app.cart

import api.command.SendOffersIdsCommand
import app.async.AsyncManager
import app.callbacks.ResultHandler
import app.prefs.UserPreferences
import com.foodsoul.data.dto.specialOffers.SpecialOffer
import com.foodsoul.data.dto.specialOffers.SpecialOfferError
import com.foodsoul.data.ws.response.OffersIdsResponse

class SpecialOfferChecker(private val asyncManager: AsyncManager) {

    // The running check's state belongs to this checker (the app holds one), not to the class
    private var checkInProgress = false
    private var checkFailed = false
    private val pendingCallbacks = mutableListOf<() -> Unit>()

    /**
     * An empty list answers at once and leaves the running state alone. A call made during a
     * running check only queues its callback, and its own offers are not checked.
     */
    fun checkOffers(offers: List<SpecialOffer>, callback: (() -> Unit)?) {
        if (offers.isEmpty()) {
            callback?.invoke()
            return
        }
        if (checkInProgress) {
            if (callback != null) pendingCallbacks.add(callback)
            return
        }
        checkInProgress = true
        checkFailed = false
        if (callback != null) pendingCallbacks.add(callback)

        val needApiChecks = mutableListOf<SpecialOffer>()
        offers.forEach { offer ->
            if (offer.isNeedToApiCheck) {
                // Offers already checked keep their stored error, while unchecked ones have it
                // cleared to null so the later rounds can set it.
                if (!offer.apiChecked) needApiChecks.add(offer.apply { onlineOfferError = null })
            } else {
                offer.onlineOfferError = SpecialOfferError.NONE
            }
        }

        if (needApiChecks.isEmpty()) {
            flushPending()
            return
        }

        val reuseOffers = needApiChecks.filter { !it.reuse }
        runCheck("check_reuse", SpecialOfferError.PROMO_REUSE, reuseOffers) {
            // A birthday offer lacking a date of birth or a saved current-key value is marked
            // BIRTHDAY here and left out of the request, so only offers with both reach the
            // server.
            val birthdayOffers = needApiChecks.filter { offer ->
                if (offer.useOnlyBirthday) {
                    val hasBirthday = UserPreferences.getClient()?.dateOfBirth?.isNotEmpty() == true &&
                            !UserPreferences.getSavedValueForCurrentKey().isNullOrEmpty()
                    if (!hasBirthday) {
                        offer.onlineOfferError = SpecialOfferError.BIRTHDAY
                        false
                    } else true
                } else false
            }
            runCheck("check_birthday", SpecialOfferError.BIRTHDAY, birthdayOffers) {
                @Suppress("SENSELESS_COMPARISON")
                val firstPurchaseOffers = needApiChecks.filter { it.firstPurchaseEnabled == true }
                runCheck("check_first_purchase", SpecialOfferError.FIRST_PURCHASE, firstPurchaseOffers) {
                    needApiChecks.forEach { offer ->
                        val error = offer.onlineOfferError ?: SpecialOfferError.NONE
                        offer.apiChecked = !checkFailed
                        offer.onlineOfferError = error
                    }
                    flushPending()
                }
            }
        }
    }

    // Sends the offer ids to the server; offers it does not report as "true" get the given error, as do all of them
    // when no answer comes (they are checked again the next time).
    private fun runCheck(
        command: String,
        defaultError: SpecialOfferError,
        offers: List<SpecialOffer>,
        onComplete: () -> Unit
    ) {
        val offerIds = offers.map { it.id }
        if (offerIds.isEmpty()) {
            onComplete()
            return
        }
        val cmd = SendOffersIdsCommand(command, offerIds)
        val result = ResultHandler<OffersIdsResponse>()
        result.setOnError {
            checkFailed = true
            offers.forEach { it.onlineOfferError = defaultError }
            onComplete()
        }
        result.setOnSuccess { response ->
            val map = response.array
            // A null or empty map marks nothing, which leaves every sent offer accepted. Ids that
            // match no sent offer are ignored.
            if (!map.isNullOrEmpty()) {
                map.forEach { (id, status) ->
                    val accepted = status == "true"
                    offers.find { it.id == id }?.let { offer ->
                        if (!accepted) offer.onlineOfferError = defaultError
                    }
                }
            }
            onComplete()
        }
        asyncManager.execute(cmd, result)
    }

    private fun flushPending() {
        // The list is copied and cleared before the callbacks run, so a callback that calls
        // checkOffers again starts a fresh check with an empty queue.
        val callbacks = pendingCallbacks.toMutableList()
        pendingCallbacks.clear()
        checkInProgress = false
        callbacks.forEach { it.invoke() }
    }

    fun reset() {
        // Cancelling the pending requests means no onComplete runs afterwards, which is why
        // checkInProgress is cleared here by hand.
        asyncManager.clearDisposables()
        checkInProgress = false
        pendingCallbacks.clear()
    }
}
