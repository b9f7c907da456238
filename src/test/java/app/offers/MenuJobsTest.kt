package app.offers

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.basket.CartManager
import app.di.JsonProvider
import app.modifiers.ModifiersFragment
import app.prefs.BasketPref
import app.prefs.LocationPrefs
import com.foodsoul.data.dto.locations.Country
import com.foodsoul.data.dto.locations.PhoneFormat
import com.foodsoul.presentation.feature.main.activity.MainActivity
import com.foodsoul.presentation.feature.menu.view.BasketButtonView
import com.foodsoul.presentation.feature.menu.view.FoodItemView
import com.google.gson.JsonObject
import foodsoul.stub.StubServer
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
import java.time.Duration

// Issue 6, jobs 4, 5 and 7: with Atyrau / Centre stored as the location screens store them, MainActivity opens
// the menu of the backend stand-in; the dish counters fill the basket; a dish with a required group opens its modifiers.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class MenuJobsTest {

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

    // What LocationsView.showCity and BranchSelector.selectDistrict store, from the stand-in's seed
    @Before
    fun chooseAtyrauCentreAndStart() {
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
        waitFor("categories") { "Drinks" in texts(activity.window.decorView) }
    }

    @After
    fun forgetLocationAndBasket() {
        CartManager.reloadBasket(activity.basket)
        LocationPrefs.clear()
    }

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
        assertTrue("$what; shown: ${texts(activity.window.decorView)}", condition())
    }

    // A tap on the text: the nearest view that listens to clicks gets it
    private fun clickText(text: String, within: View = activity.window.decorView) {
        var view: View = checkNotNull(find(within, TextView::class.java) { it.text.toString() == text }) { "no $text in ${texts(within)}" }
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
    }

    // The button of the dish row whose text is [button]
    private fun clickInDish(dish: String, button: String) {
        val row = checkNotNull(find(activity.window.decorView, FoodItemView::class.java) { dish in texts(it) }) { "no $dish shown" }
        clickText(button, row)
    }

    @Test
    fun menuShowsTheCategoriesAndDishesOfTheBranch() {
        assertTrue(currentMenu() is MenuFragment)
        assertTrue(texts(activity.window.decorView).containsAll(listOf("Pizza", "Rolls")))
        clickText("Pizza")
        waitFor("pizzas") { "Pepperoni" in texts(activity.window.decorView) }
        val shown = texts(activity.window.decorView)
        assertTrue("shown: $shown", shown.containsAll(listOf("Margherita", "30 cm", "40 cm")))
        assertTrue("shown: $shown", shown.any { "2500" in it.filter(Char::isDigit) })
    }

    @Test
    fun plusAndMinusOfADishChangeTheBasket() {
        clickText("Drinks")
        waitFor("drinks") { "Lemonade" in texts(activity.window.decorView) }
        clickInDish("Lemonade", "Add")
        clickInDish("Lemonade", "+")
        waitFor("basket of two") { activity.basket.totalCount == 2 && BasketPref.loadBasket()?.items?.size == 1 }
        assertEquals(2, BasketPref.loadBasket()!!.items!!.single().count)
        waitFor("basket button of 1400") { basketButtonSum() == "1400" }
        clickInDish("Lemonade", "\u2212")
        waitFor("basket of one") { activity.basket.totalCount == 1 && BasketPref.loadBasket()!!.items!!.single().count == 1 }
        waitFor("basket button of 700") { basketButtonSum() == "700" }
    }

    @Test
    fun dishWithARequiredGroupOpensItsModifiers() {
        clickText("Rolls")
        waitFor("rolls") { "Philadelphia roll" in texts(activity.window.decorView) }
        clickInDish("Philadelphia roll", "Add")
        waitFor("modifiers screen") { currentMenu() is ModifiersFragment && "Garlic sauce" in texts(activity.window.decorView) }
        assertTrue(activity.basket.isEmpty)
    }

    private fun basketButtonSum() =
        find(activity.window.decorView, BasketButtonView::class.java) { true }?.let { texts(it)[1].filter(Char::isDigit) }

    private fun currentMenu() = activity.currentFragment()
}
