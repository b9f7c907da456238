/*
 * Fetches branch data, numbers its categories and foods by list position, attaches Label objects
 * to the foods and stores the regional settings. A fresh response also has Google Pay moved to the
 * front of its payments and its special offers applied. A cached response instead re-indexes
 * OfferCache.branchData. Error responses are returned untouched.
 */
package api.command

import android.util.SparseArray
import app.offers.branch.BranchDataLoader
import app.prefs.SettingsPreferences
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.data.dto.foods.Label
import com.foodsoul.data.ws.response.BranchDataResponse
import com.foodsoul.domain.exception.EmptyFoodException
import com.google.gson.JsonObject
import offers.cache.OfferCache

class GetBranchDataCommand :
    BaseCommand<BranchDataResponse>(BranchDataResponse::class.java) {

    override fun execute(): BranchDataResponse {
        val params = JsonObject()
        params.addProperty("timestamp", timestamp)
        val response = api.getBranchData(params).execute().body()!!

        if (response.isError) {
            return response
        }

        // If OfferCache.branchData is null, a cached response is returned with nothing applied.
        if (response.isCache) {
            OfferCache.branchData?.let { applyIndexes(it) }
        } else {
            applyIndexes(response)
            moveGooglePayFirst(response)
            BranchDataLoader.applyOffers(response, response.specialOffers)
        }
        return response
    }

    private fun applyIndexes(response: BranchDataResponse) {
        response.categories?.let { categories ->
            categories.forEachIndexed { index, categoryFood ->
                categoryFood.index = index
            }
        }
        // A response with no items throws EmptyFoodException before any labels or settings are
        // touched.
        val foods: List<Food> = response.getItems() ?: throw EmptyFoodException()
        foods.forEachIndexed { index, food -> food.index = index }

        attachLabels(response.labels, foods)
        SettingsPreferences.setRegionalSettings(response.regionalSettings)
    }

    private fun moveGooglePayFirst(response: BranchDataResponse) {
        val settings = response.regionalSettings ?: return
        val payments = settings.getPayments() ?: return
        val reorderedPayments = payments.toMutableList()
        // Example: [Card, GooglePay, Cash] becomes [GooglePay, Card, Cash]; if there are several
        // Google Pay entries, only the first is kept.
        if (!reorderedPayments.any { it.isGooglePay }) return
        val googlePay = reorderedPayments.find { it.isGooglePay } ?: return
        reorderedPayments.removeAll { it.isGooglePay }
        reorderedPayments.add(0, googlePay)
        response.regionalSettings?.setPayments(reorderedPayments)
    }

    private fun attachLabels(labels: List<Label>?, foods: List<Food>) {
        if (labels == null) {
            return
        }
        // Labels are keyed by id for direct lookup; a duplicate id keeps the last label, and
        // unknown label ids are skipped.
        val sparseArray = SparseArray<Label>()
        labels.forEach { sparseArray.put(it.getId(), it) }

        // Each food's labels are cleared first, so applying this again to cached data does not add
        // them twice.
        foods.forEach { food ->
            food.getLabels().clear()

            food.getLabelsId()?.forEach { labelId ->
                sparseArray.get(labelId.toInt())?.let { label ->
                    food.getLabels().add(label)
                }
            }
        }
    }

    override val cacheKey: String? get() {
        return "getBranchId_${branchId}$cacheKeyPrefix"
    }
}
