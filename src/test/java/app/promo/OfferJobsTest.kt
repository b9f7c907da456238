package app.promo

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.JobTest
import app.cart.SpecialOfferManager
import app.di.JsonProvider
import app.auth.LoginFragment
import app.location4.LocationFragment
import app.modifiers.ModifiersFragment
import app.offers.MenuFragment
import app.order.phone.PersonalInfoFragment
import app.prefs.BasketPref
import app.prefs.LocationPrefs
import app.prefs.SettingsPreferences
import app.prefs.UserPreferences
import app.specialoffer.FreeItemsView
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.specialOffers.SpecialOffer
import com.foodsoul.data.dto.specialOffers.SpecialOfferError
import com.foodsoul.data.ws.response.BranchDataResponse
import com.google.gson.JsonObject
import com.foodsoul.presentation.feature.basket.view.BasketFooterView
import com.foodsoul.presentation.feature.menu.view.BasketButtonView
import com.foodsoul.presentation.feature.menu.view.FoodItemView
import kz.FoodSoul.AtyrauHutorok.R
import offers.cache.OfferCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.util.Calendar

// Issue 8, jobs 10 and 11: with Atyrau / Centre stored, the basket of MainActivity applies the stand-in's automatic
// offers (a free drink or roll of your choice with the first pizza order, checked by the stand-in; 10 % from 10 000) and
// leads through the checkout gates to the order form.
class OfferJobsTest : JobTest() {

    @Before
    fun aFreshProcess() = OfferCache.clear() // no offers checked for another client in memory

    private fun start() {
        storeAtyrauCentre()
        startApp()
    }

    // [count] of a dish from its category of the menu: in the stand-in's two-column catalogue Add opens the card of a
    // dish with sizes or options, where the count is set before adding (a drink is added at once)
    private fun addFromMenu(category: String, dish: String, count: Int = 1) {
        // The count is read before the tap, so only this addition is measured.
        clickText(category)
        waitFor(category) { dish in texts() }
        val before = activity.basket.totalCount
        clickInDish(dish, string(R.string.menu_add))
        // Either a drink went straight in, or the dish's card opened.
        waitFor("$dish added or its card") { activity.basket.totalCount > before || activity.currentFragment() is ModifiersFragment }
        if (activity.currentFragment() is ModifiersFragment) {
            // The card starts at one, so count − 1 taps on its +. The search is limited to the
            // card so that no other + is tapped.
            repeat(count - 1) { clickText("+", find(FoodItemView::class.java, screen())) }
            tap(checkNotNull(find(BasketButtonView::class.java, screen())) { "no add button" })
        }
        // The total must grow by exactly count and the card must be closed.
        waitFor("$count $dish in the basket") { activity.basket.totalCount == before + count && activity.currentFragment() !is ModifiersFragment }
    }

    private fun openBasket() {
        tap(checkNotNull(find(BasketButtonView::class.java)) { "no basket button" })
        waitFor("basket screen") { activity.currentFragment() is BasketFragment && find(BasketFooterView::class.java) != null }
    }

    private fun checkout() = clickText(string(R.string.basket_go_to_checkout))

    private fun footerShows(sign: String, digits: String) =
        texts(find(BasketFooterView::class.java)).any { it.startsWith(sign) && it.filter(Char::isDigit) == digits }

    /**
     * Null without branch data or offers; single fails unless exactly one offer has that id.
     */
    private fun giftOffer() = OfferCache.branchData?.specialOffers?.single { it.id == "of-auto-gift" }

    @Test
    fun theFreeDrinkOfAFirstPizzaOrderIsChosenInTheBasket() {
        // The gift needs a signed-in client's first purchase, so sign-in comes before the start.
        signIn()
        start()
        addFromMenu("Pizza", "Margherita")
        openBasket()
        waitFor("the gift row") { string(R.string.basket_free_item_choose) in texts() }
        clickText(string(R.string.basket_free_item_choose))
        waitFor("the gift picker") { texts().containsAll(listOf("Lemonade", "Mors")) }
        clickText("Mors")
        // the chosen drink's mark looks apart from the other's
        val marks = roots().flatMap { views(it) }.filter { it.id == R.id.item_free_radiobutton && it.isShown }
        // Two distinct tints mean the chosen mark differs from the other; two null tints would
        // give a set of one and fail.
        assertEquals(2, marks.map { (it as ImageView).imageTintList?.defaultColor }.toSet().size)
        clickText(string(R.string.menu_add))
        waitFor("a free Mors stored") {
            BasketPref.loadBasket()?.items?.any { it.isFreeItem && it.name == "Mors" && it.offerId == "of-auto-gift" } == true
        }
        waitFor("Mors in the basket, the gift taken") {
            "Mors" in texts(screen()) && string(R.string.basket_free_item_choose) !in texts()
        }
        // 2500 + 500 = 3000; the free Mors adds nothing.
        assertTrue(footerShows("", "3000")) // 2 500 and the 500 delivery; the drink is free
    }

    @Test
    fun aGiftWithOptionsIsConfiguredOnTheModifiersScreen() {
        signIn(phone = "7019990002")
        start()
        addFromMenu("Pizza", "Margherita")
        openBasket()
        waitFor("the gift row") { string(R.string.basket_free_item_choose) in texts() }
        clickText(string(R.string.basket_free_item_choose))
        waitFor("the gift picker") { "California roll" in texts() }
        clickText("California roll")
        waitFor("the roll's options") { activity.currentFragment() is ModifiersFragment && "Chili sauce" in texts() }
        clickText("Chili sauce")
        clickText(string(R.string.modifier_add_basket_item))
        waitFor("a free roll with its sauce stored") {
            BasketPref.loadBasket()?.items?.singleOrNull { it.isFreeItem }?.let { gift ->
                gift.name == "California roll" && gift.offerId == "of-auto-gift" &&
                    gift.chosenParameter.categoryModifiers.flatMap { it.modifiers.orEmpty() }.filter { it.count > 0 }.map { it.id } == listOf(202)
            } == true
        }
        waitFor("back in the basket") { activity.currentFragment() is BasketFragment && "California roll" in texts(screen()) }
        assertTrue(footerShows("", "3000"))
    }

    @Test
    fun automaticOffersFollowTheirConditionsAndTheServersChecks() {
        start()
        // 3 × 2500 = 7500, below the 10 000 the percentage needs.
        addFromMenu("Pizza", "Margherita", 3)
        openBasket()
        // not signed in: the stand-in finds no first purchase for the gift
        waitFor("the gift checked") { giftOffer()?.onlineOfferError == SpecialOfferError.FIRST_PURCHASE }
        assertFalse(string(R.string.basket_free_item_choose) in texts())
        // 10 % of 7500 would be 750, and it must not show.
        assertFalse(footerShows("\u2212", "750"))
        // Four pizzas make 10 000, so 1000 off.
        clickText("+")
        waitFor("10 % of 10 000") { footerShows("\u2212", "1000") }
        // an offer for signed-in clients only
        find(EditText::class.java, find(BasketFooterView::class.java))!!.setText("ONCE")
        clickText(string(R.string.basket_promo_code_apply))
        waitFor("error_special_offer_authorized") { string(R.string.error_special_offer_authorized) in texts() }
        clickText(activity.getString(android.R.string.ok))
        assertFalse(activity.basket.hasPromoCode("ONCE"))
    }

    @Test
    fun checkoutOpensTheOrderFormWithTheSumToPay() {
        start()
        addFromMenu("Pizza", "Margherita")
        openBasket()
        checkout()
        // 2500 + 7500 = 10 000 for free delivery.
        waitFor("basket_free_delivery") { texts().any { it.startsWith("Add ") && it.filter(Char::isDigit) == "7500" } }
        clickText(string(R.string.general_next))
        waitFor("the order form") { activity.currentFragment() is PersonalInfoFragment }
        // 2500 plus the 500 delivery.
        waitFor("the sum to pay") { texts(screen()).any { it.startsWith("Order for") && it.filter(Char::isDigit) == "3000" } }
        assertEquals(1, BasketPref.loadBasket()!!.items!!.single().count)
    }

    @Test
    fun checkoutGatesLoginDistrictAndPromoStopInTurn() {
        // the stand-in asks for a signed-in client before an order; the app learns it at its start
        server.store.seed["settings"].asJsonObject["options"].asJsonObject.addProperty("client_authorization_required", true)
        start()
        waitFor("the stand-in's settings") { SettingsPreferences.isClientAuthorizationRequired() }
        // 5 × 2500 = 12 500, past the 10 000 the free-delivery prompt counts toward, so only the
        // gates stop checkout.
        addFromMenu("Pizza", "Margherita", 5)
        openBasket()
        checkout()
        waitFor("basket_dialog_title_you_must_be_logged") { string(R.string.basket_dialog_title_you_must_be_logged) in texts() }
        clickText(string(R.string.general_log_in))
        waitFor("the login screen") { activity.currentFragment() is LoginFragment }
        sendPhone("7031234567")
        confirmCodeAndName("7031234567")
        // signed in, the client is back in the basket, shown over nothing of the login
        waitFor("back in the basket") { UserPreferences.hasClientId() && activity.currentFragment() is BasketFragment }
        shownScreen()

        val centre = LocationPrefs.getDistrict()
        // Restored after the back press; the later checkout needs the district again.
        LocationPrefs.setDistrict(null)
        checkout()
        waitFor("district_not_selected") { string(R.string.district_not_selected) in texts() }
        clickText(activity.getString(android.R.string.ok))
        waitFor("the district list") { activity.currentFragment() is LocationFragment && texts().containsAll(listOf("Centre", "Riverside")) }
        activity.onBackPressed()
        waitFor("back in the basket") { activity.currentFragment() is BasketFragment }
        LocationPrefs.setDistrict(centre)

        val promoField = find(EditText::class.java, find(BasketFooterView::class.java))!!
        // Typed but not applied: checkout must stop on it.
        promoField.setText("HELLO10")
        checkout()
        waitFor("promo_not_activated") { string(R.string.promo_not_activated) in texts() }
        clickText(string(R.string.general_good))
        assertTrue(activity.currentFragment() is BasketFragment)
        clickText(string(R.string.basket_promo_code_apply))
        waitFor("promo added") { string(R.string.special_offer_promo_code_added) in texts() }
        clickText(activity.getString(android.R.string.ok))
        // An applied code clears the field, so the next checkout is not stopped for it.
        waitFor("the applied code leaves the field") { promoField.text.isEmpty() }
        checkout()
        waitFor("the order form") { activity.currentFragment() is PersonalInfoFragment }
    }

    // A screen that goes drops its own offer callbacks only: the check under way still answers the menu
    @Test
    fun aScreenGoingLeavesTheMenusOfferCheckToAnswer() {
        start()
        val offers = (activity.currentFragment() as MenuFragment).specialOfferManager
        // Forces a real server check, so the answer comes after the cancel below.
        OfferCache.clearOffersOnlineParameters() // checked with the server again, as after a login
        var menuTold = false
        offers.checkOffersOnline("MenuFragment") { menuTold = true }
        // Another tag's callbacks are dropped; MenuFragment's must survive.
        offers.cancelCallbacks("BasketFragment")
        waitFor("the menu told") { menuTold }
    }

    @Test
    fun belowTheMinimumSumTheOrderFormStaysClosed() {
        start()
        addFromMenu("Drinks", "Lemonade")
        openBasket()
        checkout()
        // 700 + 9300 = 10 000.
        waitFor("basket_free_delivery") { texts().any { it.startsWith("Add ") && it.filter(Char::isDigit) == "9300" } }
        clickText(string(R.string.general_next))
        // the sum still missing, said as such
        waitFor("the minimum sum") { texts().any { it.startsWith("Add ") && it.endsWith(" more to reach the minimum order") && it.filter(Char::isDigit) == "1300" } }
        clickText(string(R.string.general_good))
        assertTrue(activity.currentFragment() is BasketFragment)
    }

    // A check the server does not answer accepts none of its offers, and is made again the next time
    @Test
    fun anUnansweredCheckAcceptsNoOfferAndIsMadeAgain() {
        signIn()
        start()
        val offers = (activity.currentFragment() as MenuFragment).specialOfferManager
        OfferCache.clearOffersOnlineParameters()
        val url = System.getProperty("api.url")
        // Port 1 refuses the connection. The test relies on the URL being read for each request.
        System.setProperty("api.url", "http://127.0.0.1:1/") // nothing listens there
        var told = false
        try {
            offers.checkOffersOnline("MenuFragment") { told = true }
            waitFor("the check ended") { told }
        } finally {
            System.setProperty("api.url", url)
        }
        assertTrue(giftOffer()!!.onlineOfferError.let { it != null && it != SpecialOfferError.NONE })
        told = false
        offers.checkOffersOnline("MenuFragment") { told = true }
        // With the real URL, this signed-in client has a first purchase, so no error.
        waitFor("checked again: a first purchase") { told && giftOffer()?.onlineOfferError == SpecialOfferError.NONE }
    }

    // A fixed discount taken for each of two drinks, more than both cost: they come free, no price falls below nothing
    @Test
    fun aFixedDiscountTakenSeveralTimesTakesNoMoreThanTheItemsCost() {
        // A deep copy, since the offer below is changed in place and must be put back for other
        // tests.
        val seedOffers = server.store.seed["special_offers"].deepCopy()
        server.store.seed["special_offers"].asJsonArray.map { it.asJsonObject }.single { it["id"].asString == "of-promo-rolls" }.apply {
            addProperty("discount", 800)
            add("ids", JsonProvider.serializer().fromJson("""{"action":{"categories":[3]},"condition":{"categories":[3]}}""", JsonObject::class.java))
        }
        try {
            start()
            addFromMenu("Drinks", "Lemonade")
            openBasket()
            clickText("+")
            waitFor("two lemonades") { activity.basket.totalCount == 2 }
            find(EditText::class.java, find(BasketFooterView::class.java))!!.setText("ROLLS500")
            clickText(string(R.string.basket_promo_code_apply))
            waitFor("promo added") { string(R.string.special_offer_promo_code_added) in texts() }
            clickText(activity.getString(android.R.string.ok))
            // Capped at 2 × 700 = 1400, not 2 × 800 = 1600.
            waitFor("a discount of the 1400 they cost") { footerShows("\u2212", "1400") }
            // each lemonade less its own 700, not less 800
            assertEquals(700.0, activity.basket.items.single().chosenParameter.specialOffers.single().discountAmount, 0.0)
        } finally {
            server.store.seed.add("special_offers", seedOffers)
        }
    }

    // Offers the fresh branch data no longer has are removed ones, even when it has none at all
    @Test
    fun branchDataWithoutOffersRemovesTheCachedOnes() {
        start()
        assertTrue(OfferCache.branchData?.specialOffers?.isNotEmpty() == true)
        // "{}" gives no offers at all, while the cache holds some, so they count as removed.
        assertTrue(SpecialOfferManager.hasRemovedOffers(JsonProvider.serializer().fromJson("{}", BranchDataResponse::class.java)))
    }

    // An offer's day off is no working time; cleared online parameters leave no promo code confirmed
    @Test
    fun anOffersDayOffAndClearedParametersMakeItNotWork() {
        // Empty begin and end times give an offer that is never working.
        val offer = JsonProvider.serializer().fromJson("""{"id":"x","time_period":{"begin":"","end":""}}""", SpecialOffer::class.java)
        assertFalse(offer.isTimeWork(Calendar.getInstance()))
        offer.setOfferPromoWork(true)
        offer.clearOnlineParameters()
        assertFalse(offer.offerPromoWork)
    }

    // In a one-item picker, items set again start unselected: a tap on the row chosen before chooses it again
    @Test
    fun aPickerGivenItemsAgainSelectsTheTappedRow() {
        start()
        val drinks = OfferCache.branchData!!.getItems()!!.filter { it.name in listOf("Lemonade", "Mors") }
            .map { CartItem(it, it.chosenParameter, 1) }
        val picker = FreeItemsView(activity)
        val list = picker.findViewById<RecyclerView>(R.id.special_offer_free_items_list)
        fun tapFirstRow() {
            // A RecyclerView makes no view holders before layout, and
            // findViewHolderForAdapterPosition would return null.
            picker.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            picker.layout(0, 0, 800, 2000)
            list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        }
        picker.setItems(drinks)
        tapFirstRow()
        assertEquals(1, picker.selectedItems.size)
        picker.setItems(drinks)
        // The same row was selected before setItems; the tap must select it again, not toggle it
        // off.
        tapFirstRow()
        assertEquals(listOf(drinks[0].name), picker.selectedItems.map { it.name })
    }
}
