/*
 * Builds a new SpecialOffersAdapter on each invocation, so no two calls share one.
 */
package app.offers

import app.adapter.SpecialOffersAdapter

class OfferViewModelFactory : Function0<SpecialOffersAdapter> {
    override fun invoke(): SpecialOffersAdapter =
        SpecialOffersAdapter()
}
