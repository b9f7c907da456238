/*
 * Fetches branch data through the controller and, on success, caches it, runs the offer manager's
 * online check and then its offer application for the given key, builds the menu and hands the
 * enriched response to the caller's handler. Handlers wait in a map by key and are taken out
 * before being notified, so each registration gets at most one result and cancel(key) silences a
 * load still in flight. The companion turns offer ids into free cart items and category objects
 * found in the branch data.
 */
package app.offers.branch

import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.data.dto.foods.FoodParameter
import com.foodsoul.data.dto.specialOffers.SpecialOffer
import com.foodsoul.data.ws.response.BranchDataResponse
import api.command.GetBranchDataCommand
import app.cart.SpecialOfferManager
import app.cart2.CartFoodSync
import app.callbacks.ErrorReportingResultHandler
import controller.FoodSoulController
import favorites.FavoriteManager
import menu.builder.MenuBuilder
import offers.cache.OfferCache
import app.basket.CartManager

/**
 * Загружает branch data + офферы + собирает MenuFood в одном месте.
 */
class BranchDataLoader(
    private val foodSoulController: FoodSoulController,
    private val specialOfferManager: SpecialOfferManager,
    private val basket: CartManager,
    private val favoriteRepository: FavoriteManager
) {

    /**
     * One handler per key; a second load with the same key replaces the first handler, so only the
     * latest is notified.
     */
    private val pendingCallbacks = mutableMapOf<String, ErrorReportingResultHandler<BranchDataResponse>>()

    fun loadBranchData(
        callback: ErrorReportingResultHandler<BranchDataResponse>,
        key: String,
        showProgress: Boolean = true
    ) {
        val getBranchDataCommand = GetBranchDataCommand()

        callback.progressView?.onConfirm()

        val wrappedCallback = ErrorReportingResultHandler<BranchDataResponse>().apply {
            // showProgress (also "use the cached answer") goes with execute() below

            setOnError { error: Throwable ->
                pendingCallbacks.remove(key)?.apply {
                    // remove returns null when the key was cancelled or already answered, so the
                    // error is then dropped.
                    onError(error)
                    progressView?.onCancel()
                }
            }

            setOnSuccess { branchData: BranchDataResponse ->

                // carries the online state of the cached offers over to the new ones before the cache is replaced
                SpecialOfferManager.hasRemovedOffers(branchData)
                OfferCache.save(branchData)

                // Menu building runs only after both offer steps for this key call back;
                // cancel(key) also cancels these through cancelCallbacks.
                specialOfferManager.checkOffersOnline(key) {
                    specialOfferManager.applyOffers(key) {

                        pendingCallbacks.remove(key)?.apply {

                            // Built from the fresh response and the current favorite ids, after
                            // offers are applied.
                            val menuFood = MenuBuilder.buildMenu(branchData, favoriteRepository.getFavoriteIds())
                            // Cart items are matched against the new categories before the caller
                            // sees the result.
                            CartFoodSync.syncWithCategories(
                                menuFood.categories,
                                basket.items
                            );

                            // Set before onSuccess so the handler receives the response with its
                            // menu attached.
                            branchData.menuFood = menuFood
                            onSuccess(branchData)
                            progressView?.onCancel()
                        }
                    }
                }
            }
        }

        // Registered before execute so that a result delivered straight away still finds its
        // handler.
        pendingCallbacks[key] = callback

        foodSoulController.execute(getBranchDataCommand, wrappedCallback, showProgress)
    }

    fun cancel(key: String) {
        pendingCallbacks.remove(key)
        specialOfferManager.cancelCallbacks(key)
    }

    companion object {

        /**
         * Mutates the offers in place; a null or empty list is a no-op. Category ids go through
         * toInt and ids with no matching category are dropped, so categories [3, 9] with only 3
         * present give one entry.
         */
        fun applyOffers(branchData: BranchDataResponse, specialOffers: List<SpecialOffer>?) {

            if (specialOffers.isNullOrEmpty()) return

            specialOffers.forEach { specialOffer ->

                // --- action ---
                specialOffer.ids?.action?.let { action ->

                    if (!action.items.isNullOrEmpty()) {
                        action.itemsCart = action.items!!.buildFreeItems(
                            specialOffer = specialOffer,
                            branchData = branchData
                        )
                    }

                    if (!action.categories.isNullOrEmpty()) {
                        action.categoriesFood = action.categories!!.mapNotNull { id ->
                            branchData.categories?.firstOrNull { it.id == id.toInt() }
                        }
                    }
                }

                // --- condition ---
                specialOffer.ids?.condition?.let { condition ->

                    if (!condition.items.isNullOrEmpty()) {
                        condition.itemsCart = condition.items!!.buildFreeItems(
                            specialOffer = specialOffer,
                            branchData = branchData
                        )
                    }

                    if (!condition.categories.isNullOrEmpty()) {
                        condition.categoriesFood = condition.categories!!.mapNotNull { id ->
                            branchData.categories?.firstOrNull { it.id == id.toInt() }
                        }
                    }
                }
            }
        }

        private fun List<Int>.buildFreeItems(
            specialOffer: SpecialOffer,
            branchData: BranchDataResponse
        ): List<CartItem> {

            // Ids with no matching parameter are skipped, so items [12, 40] where only 12 exists
            // yield a single free CartItem tagged with the offer id.
            return mapNotNull { parameterId ->

                val (food, parameter) =
                    findFoodByParameterId(parameterId, branchData)
                        ?: return@mapNotNull null

                CartItem(food, parameter).apply {
                    isFreeItem = true
                    setOfferId(specialOffer.id)
                }
            }
        }

        private fun findFoodByParameterId(
            parameterId: Int,
            branchData: BranchDataResponse
        ): Pair<Food, FoodParameter>? {

            // Linear scan over getItems(false); the first food owning a parameter with this id
            // wins, and null comes back when the item list is null or nothing matches.
            val items = branchData.getItems(false) ?: return null

            for (food in items) {
                val parameter = food.parameters
                    ?.firstOrNull { it.parameterId == parameterId }

                if (parameter != null) {
                    return food to parameter
                }
            }

            return null
        }
    }
}
