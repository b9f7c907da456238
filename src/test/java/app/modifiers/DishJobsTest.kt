package app.modifiers

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.basket.CartManager
import app.di.JsonProvider
import app.prefs.LocationPrefs
import app.prefs.UserPreferences
import com.foodsoul.data.dto.locations.Country
import com.foodsoul.data.dto.locations.PhoneFormat
import com.foodsoul.presentation.feature.main.activity.MainActivity
import com.foodsoul.presentation.feature.menu.view.FoodItemView
import com.google.gson.JsonObject
import foodsoul.stub.StubServer
import kz.FoodSoul.AtyrauHutorok.R
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

// Issue 6, job 6: with Atyrau / Centre stored and a client signed in, the heart of a dish in MainActivity's menu
// stores it as a favourite at the backend stand-in and the menu shows the Favourites category.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class DishJobsTest {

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

    private var activity: MainActivity? = null
    private val root get() = activity!!.window.decorView

    // What LocationsView.showCity and BranchSelector.selectDistrict store, from the stand-in's seed
    @Before
    fun chooseAtyrauCentre() {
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
    }

    private fun startApp() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("categories") { "Drinks" in texts(root) }
    }

    @After
    fun forget() {
        activity?.let { CartManager.reloadBasket(it.basket) }
        UserPreferences.clearSavedFieldValue()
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

    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return
            Thread.sleep(50)
        }
        assertTrue("$what; shown: ${texts(root)}", condition())
    }

    private fun clickText(text: String, within: View = root) {
        var view: View = checkNotNull(find(within, TextView::class.java) { it.text.toString() == text }) { "no $text in ${texts(within)}" }
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
    }

    private fun clickInDish(dish: String, button: String) {
        val row = checkNotNull(find(root, FoodItemView::class.java) { dish in texts(it) }) { "no $dish shown" }
        clickText(button, row)
    }

    // The stand-in's API as the app calls it, with the session when there is one
    private fun post(path: String, body: String, session: String? = null): JsonObject {
        val connection = URL("http://127.0.0.1:${server.port}/$path").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        session?.let { connection.setRequestProperty("X-Session-Id", it) }
        connection.outputStream.use { it.write(body.toByteArray()) }
        return connection.inputStream.reader().use { JsonProvider.serializer().fromJson(it, JsonObject::class.java) }
    }

    // Signs a new client in by the SMS code the stand-in prints, and keeps the session as the login screen does
    private fun signIn(): String {
        val phone = """"phone":{"format_id":"kz","number":"7011234567"}"""
        val out = System.out
        val printed = ByteArrayOutputStream()
        System.setOut(PrintStream(printed, true))
        try { post("auth/signInByPhone", "{$phone}") } finally { System.setOut(out) }
        val code = Regex("your code is (\\d{4})").find(printed.toString())!!.groupValues[1]
        val auth = post("auth/signInByPhone", """{$phone,"security_code":"$code","name":"Dana"}""")
        val session = auth["auth"].asJsonObject["session_id"].asString
        UserPreferences.saveFieldValue(session)
        return session
    }

    @Test
    fun theHeartOfADishStoresItAsAFavourite() {
        val session = signIn()
        startApp()
        clickText("Drinks")
        waitFor("drinks") { "Lemonade" in texts(root) }
        clickInDish("Lemonade", "\u2661")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16)) // the batch goes out after 15 s
        waitFor("favourite stored") { post("favorites", "{}", session)["data"].toString() == "[5]" }
        waitFor("favourites category") { activity!!.getString(R.string.menu_category_favorites) in texts(root) }
        assertTrue(find(root, FoodItemView::class.java) { "Lemonade" in texts(it) }!!.let { "\u2665" in texts(it) })
    }
}
