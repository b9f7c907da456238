package app.promo

import android.os.Looper
import android.widget.EditText
import android.widget.ImageView
import app.JobTest
import app.animation.CostAnimator
import app.cart2.CartFoodSync
import app.di.JsonProvider
import app.dialog.precise
import app.dialog.round
import app.prefs.BasketPref
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.presentation.base.view.costView.CostView
import com.foodsoul.presentation.feature.basket.view.BasketFooterView
import java.math.RoundingMode
import java.time.Duration
import offers.cache.OfferCache
import kz.FoodSoul.AtyrauHutorok.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

// Issue 7, jobs 8 and 9: with Atyrau / Centre stored, a Lemonade (700) put in the basket from the menu of the
// backend stand-in; the basket screen edits and clears it, and takes the stand-in's promo codes.
class BasketJobsTest : JobTest() {

    @Before
    fun startWithALemonadeInTheBasket() {
        // The location is stored before the app starts, and the basket is opened only once the app
        // is up; every test here begins from that one lemonade.
        storeAtyrauCentre()
        startApp()
        openBasketWithALemonade()
    }

    /**
     * True for any shown view with that text, not only a dialog.
     */
    private fun dialogShows(resId: Int) = string(resId) in texts()

    // The toolbar's trash icon, then the answer to basket_clean_confirm
    private fun clearBasket(answer: Int) {
        // Matching both the drawable and a click listener picks out the tappable trash icon among
        // the toolbar's images.
        tap(checkNotNull(find(ImageView::class.java, activity.findViewById(R.id.basket_toolbar)) {
            it.hasOnClickListeners() && shadowOf(it.drawable).createdFromResId == R.drawable.ic_delete_basket
        }) { "no trash icon" })
        waitFor("clear confirmation") { dialogShows(R.string.basket_clean_confirm) }
        clickText(activity.getString(answer))
        // Runs main-looper work due in the next 500 ms, so the answer has taken effect before the
        // caller checks the basket.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    /**
     * Sums counts across lines, so one line of two lemonades gives 2; a missing basket or item
     * list counts as 0.
     */
    private fun storedCount() = BasketPref.loadBasket()?.items?.sumOf { it.count } ?: 0

    @Test
    fun plusMinusAndClearingEditTheBasket() {
        clickText("+")
        // Only the digits are compared, so separators and the currency sign don't matter: 2 × 700
        // = 1400.
        waitFor("two lemonades stored") { storedCount() == 2 && texts().any { it.filter(Char::isDigit) == "1400" } }
        // U+2212, the minus sign, not an ASCII hyphen.
        clickText("\u2212")
        waitFor("one lemonade stored") { storedCount() == 1 }
        // Cancelling must leave the lemonade in place.
        clearBasket(android.R.string.cancel)
        assertEquals(1, activity.basket.totalCount)
        clearBasket(android.R.string.ok)
        // Both the stored basket and the screen must be empty.
        waitFor("empty state") { storedCount() == 0 && string(R.string.basket_empty_button) in texts() }
        assertTrue(activity.basket.isEmpty)
    }

    private fun applyPromo(code: String) {
        val footer = checkNotNull(find(BasketFooterView::class.java)) { "no footer" }
        // The promo field is looked up inside the footer only.
        find(EditText::class.java, footer)!!.setText(code)
        clickText(string(R.string.basket_promo_code_apply), footer)
    }

    @Test
    fun promoCodeOfTheServerIsAppliedAndAnUnknownOneRefused() {
        applyPromo("NOSUCHCODE")
        // The unknown code must leave no offer in the basket.
        waitFor("server_error_172") { dialogShows(R.string.server_error_172) }
        clickText(activity.getString(android.R.string.ok))
        assertTrue(activity.basket.getAllOffers().isEmpty())
        applyPromo("HELLO10")
        waitFor("promo added") { dialogShows(R.string.special_offer_promo_code_added) }
        clickText(activity.getString(android.R.string.ok))
        assertTrue(activity.basket.hasPromoCode("HELLO10"))
        // 700 less 10 %, plus the 500 delivery
        waitFor("discount of 70, total of 1130") {
            // 700 − 70 + 500 = 1130; the discount line carries the minus sign.
            texts().let { shown -> shown.any { it.startsWith("\u2212") && it.filter(Char::isDigit) == "70" } && shown.any { it.filter(Char::isDigit) == "1130" } }
        }
    }

    // A line whose dish the menu no longer has leaves the basket when the menu comes; the others stay
    @Test
    fun aLineOfADishNoLongerOnTheMenuLeavesTheBasket() {
        val kvass = JsonProvider.serializer().fromJson("""{"id":99,"name":"Kvass","parameters":[{"parameter_id":999,"cost":300}]}""", Food::class.java)
        val lines = mutableListOf(activity.basket.items.single(), CartItem(kvass, kvass.chosenParameter, 1))
        // The test relies on the list being changed in place.
        CartFoodSync.syncWithCategories(OfferCache.branchData!!.menuFood!!.categories, lines)
        assertEquals(listOf("Lemonade"), lines.map { it.name })
    }

    // Prices round by the mode and precision asked for, from the decimal value shown
    @Test
    fun pricesRoundByTheirModeAndPrecision() {
        assertEquals(3.0, 2.7.round(0, RoundingMode.HALF_UP), 0.0)
        // DOWN rounds toward zero, so −2.7 gives −2, not −3.
        assertEquals(-2.0, (-2.7).round(0, RoundingMode.DOWN), 0.0)
        assertEquals("3", 2.7.precise(0, roundingMode = RoundingMode.HALF_UP))
        // As a double, 0.3 lies just below 0.3, and flooring that exact binary value would give
        // 0.2; the decimal value must be used.
        assertEquals(0.3, 0.3.round(1, RoundingMode.FLOOR), 0.0)
        // Likewise 0.29 must stay 0.29, not 0.28.
        assertEquals("0.29", 0.29.precise(2, roundingMode = RoundingMode.FLOOR))
    }

    // A cost already shown still tells its end to whoever waits for the animation
    @Test
    fun aCostAlreadyShownStillTellsTheEndOfItsAnimation() {
        val cost = CostView(activity).apply { setCost(700.0) }
        var ends = 0
        // The cost already shows 700, so there is nothing to animate, yet each call must still
        // report its end once: two ends.
        CostAnimator.animateCostSimple(cost, 700.0) { ends++ }
        CostAnimator.animateCost(cost, 700.0) { ends++ }
        assertEquals(2, ends)
    }
}
