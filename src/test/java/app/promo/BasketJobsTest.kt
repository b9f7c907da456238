package app.promo

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.basket.CartManager
import app.cart.TranslatedStrings
import app.di.JsonProvider
import app.prefs.BasketPref
import app.prefs.LocationPrefs
import com.foodsoul.data.dto.locations.Country
import com.foodsoul.data.dto.locations.PhoneFormat
import com.foodsoul.presentation.feature.basket.view.BasketFooterView
import com.foodsoul.presentation.feature.main.activity.MainActivity
import com.foodsoul.presentation.feature.menu.view.BasketButtonView
import com.foodsoul.presentation.feature.menu.view.FoodItemView
import com.google.gson.JsonObject
import foodsoul.stub.StubServer
import java.time.Duration
import kz.FoodSoul.AtyrauHutorok.R
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

// Issue 7, jobs 8 and 9: with Atyrau / Centre stored, a Lemonade (700) put in the basket from the menu of the
// backend stand-in; the basket screen edits and clears it, and takes the stand-in's promo codes.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class BasketJobsTest {

    companion object {
        private val server = StubServer()

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server.start()
            System.setProperty("api.url", "http://127.0.0.1:${server.port}/")
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            server.stop()
            System.setProperty("api.url", "http://127.0.0.1:1/") // nothing listens there: late requests fail at once
        }
    }

    private lateinit var activity: MainActivity

    @Before
    fun startWithALemonadeInTheBasket() {
        val seed = JsonProvider.serializer().fromJson(
            StubServer::class.java.getResourceAsStream("/stub-data.json")!!.reader(), JsonObject::class.java
        )
        val countries = JsonProvider.serializer().fromJson(seed["countries"], Array<Country>::class.java).toList()
        val city = countries[0].cityList!!.first { it.name == "Atyrau" }
        LocationPrefs.setCountries(countries)
        LocationPrefs.setPhoneFormats(JsonProvider.serializer().fromJson(seed["phone_formats"], Array<PhoneFormat>::class.java).toList())
        LocationPrefs.setCountry(countries[0])
        LocationPrefs.setCity(city)
        LocationPrefs.setDistrict(city.districts!!.first { it.name == "Centre" })
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("categories") { "Drinks" in texts(root()) }
        clickText("Drinks")
        waitFor("drinks") { "Lemonade" in texts(root()) }
        val row = checkNotNull(find(root(), FoodItemView::class.java) { "Lemonade" in texts(it) })
        clickText("Add", row)
        waitFor("basket of one") { activity.basket.totalCount == 1 }
        tap(checkNotNull(find(root(), BasketButtonView::class.java) { true }))
        waitFor("basket screen") { activity.currentFragment() is BasketFragment && "Lemonade" in texts(root()) }
    }

    @After
    fun forgetLocationAndBasket() {
        CartManager.reloadBasket(activity.basket)
        LocationPrefs.clear()
    }

    private fun root(): View = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }?.window?.decorView ?: activity.window.decorView

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.isShown) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun <T : View> find(view: View, type: Class<T>, test: (T) -> Boolean): T? = when {
        type.isInstance(view) && view.isShown && test(type.cast(view)) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type, test) }
        else -> null
    }

    // Runs the main looper (its delayed work too) while the io threads answer, until the condition holds
    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return
            Thread.sleep(50)
        }
        assertTrue("$what; shown: ${texts(root())}", condition())
    }

    // A tap on the view: the nearest view that listens to clicks gets it
    private fun tap(start: View) {
        var view = start
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
    }

    private fun clickText(text: String, within: View = root()) =
        tap(checkNotNull(find(within, TextView::class.java) { it.text.toString() == text }) { "no $text in ${texts(within)}" })

    private fun dialogShows(resId: Int) = TranslatedStrings.getString(resId) in texts(root())

    // The toolbar's trash icon, then the answer to basket_clean_confirm
    private fun clearBasket(answer: Int) {
        tap(checkNotNull(find(activity.findViewById(R.id.basket_toolbar), ImageView::class.java) {
            it.hasOnClickListeners() && shadowOf(it.drawable).createdFromResId == R.drawable.ic_delete_basket
        }) { "no trash icon" })
        waitFor("clear confirmation") { dialogShows(R.string.basket_clean_confirm) }
        clickText(activity.getString(answer))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    private fun storedCount() = BasketPref.loadBasket()?.items?.sumOf { it.count } ?: 0

    @Test
    fun plusMinusAndClearingEditTheBasket() {
        clickText("+")
        waitFor("two lemonades stored") { storedCount() == 2 && texts(root()).any { it.filter(Char::isDigit) == "1400" } }
        clickText("\u2212")
        waitFor("one lemonade stored") { storedCount() == 1 }
        clearBasket(android.R.string.cancel)
        assertEquals(1, activity.basket.totalCount)
        clearBasket(android.R.string.ok)
        waitFor("empty state") { storedCount() == 0 && TranslatedStrings.getString(R.string.basket_empty_button) in texts(root()) }
        assertTrue(activity.basket.isEmpty)
    }

    private fun applyPromo(code: String) {
        val footer = checkNotNull(find(root(), BasketFooterView::class.java) { true }) { "no footer" }
        find(footer, EditText::class.java) { true }!!.setText(code)
        clickText(TranslatedStrings.getString(R.string.basket_promo_code_apply), footer)
    }

    @Test
    fun promoCodeOfTheServerIsAppliedAndAnUnknownOneRefused() {
        applyPromo("NOSUCHCODE")
        waitFor("server_error_172") { dialogShows(R.string.server_error_172) }
        clickText(activity.getString(android.R.string.ok))
        assertTrue(activity.basket.getAllOffers().isEmpty())
        applyPromo("HELLO10")
        waitFor("promo added") { dialogShows(R.string.special_offer_promo_code_added) }
        clickText(activity.getString(android.R.string.ok))
        assertTrue(activity.basket.hasPromoCode("HELLO10"))
        // 700 less 10 %, plus the 500 delivery
        waitFor("discount of 70, total of 1130") {
            texts(root()).let { shown -> shown.any { it.startsWith("\u2212") && it.filter(Char::isDigit) == "70" } && shown.any { it.filter(Char::isDigit) == "1130" } }
        }
    }
}
