package app.auth

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.cart.TranslatedStrings
import app.clientprofile.ClientProfileFragment
import app.di.JsonProvider
import app.prefs.LocationPrefs
import app.prefs.UserPreferences
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.dto.locations.Country
import com.foodsoul.data.dto.locations.PhoneFormat
import com.foodsoul.presentation.feature.main.activity.MainActivity
import com.google.gson.JsonObject
import foodsoul.stub.StubServer
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.time.Duration
import kz.FoodSoul.AtyrauHutorok.R
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// Issue 9, jobs 17-18: a new user opens the profile from the side menu, types a phone and logs in; the stand-in
// issues a code (its log carries it, as the SMS would); the code and a name typed store the session and open the profile.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class AccountJobsTest {

    companion object {
        private val server = StubServer()
        private val log = ByteArrayOutputStream()
        private val out = System.out

        @JvmStatic
        @BeforeClass
        fun startServer() {
            System.setOut(PrintStream(object : java.io.OutputStream() {
                override fun write(b: Int) { synchronized(log) { log.write(b) }; out.write(b) }
            }, true))
            server.start()
            System.setProperty("api.url", "http://127.0.0.1:${server.port}/")
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            server.stop()
            System.setOut(out)
            System.setProperty("api.url", "http://127.0.0.1:1/") // nothing listens there: late requests fail at once
        }
    }

    private lateinit var activity: MainActivity

    // What the location screens store for Atyrau / Centre, from the stand-in's seed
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
    fun forget() {
        UserPreferences.saveFieldValue(null) // the stored session: clear() keeps it
        UserPreferences.clear()
        LocationPrefs.clear()
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.isShown) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun <T : View> find(view: View, type: Class<T>, test: (T) -> Boolean = { true }): T? = when {
        type.isInstance(view) && view.isShown && test(type.cast(view)) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), type, test) }
        else -> null
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return
            Thread.sleep(50)
        }
        assertTrue("$what; shown: ${texts(activity.window.decorView)}", condition())
    }

    // A tap on the text: the nearest view that listens to clicks gets it (the last shown one: buttons follow titles)
    private fun clickText(text: String) {
        val root = activity.currentFragment()!!.requireView()
        var view: View = checkNotNull(find(root, TextView::class.java) { it.text.toString() == text && hasListener(it) }) {
            "no $text in ${texts(root)}"
        }
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
    }

    private fun hasListener(view: View): Boolean =
        view.hasOnClickListeners() || (view.parent as? View)?.let { hasListener(it) } == true

    // Types into the first field of the screen on top
    private fun type(text: String) {
        val screen = activity.currentFragment()!!.requireView()
        val field = checkNotNull(find(screen, EditText::class.java)) { "no field in ${texts(screen)}" }
        field.setText(text)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun string(id: Int) = TranslatedStrings.getString(id)

    private fun issuedCode(phone: String): String? =
        Regex("SMS to kz $phone: your code is (\\d{4})").findAll(synchronized(log) { log.toString() }).lastOrNull()?.groupValues?.get(1)

    // Side menu "profile" with no session → the login screen; phone typed, Log in
    private fun logInByPhone(phone: String) {
        activity.setCurrentItem(MenuTypeItem.PROFILE, false, true)
        waitFor("login screen") { activity.currentFragment() is LoginFragment }
        type(phone)
        activity.findViewById<View>(R.id.loginButton).performClick()
        waitFor("code screen") { string(R.string.auth_code_title) in texts(activity.window.decorView) }
    }

    @Test
    fun loggingInByPhoneMakesTheStandInIssueACode() {
        logInByPhone("7011234567")
        assertTrue("no code in the stand-in's log", issuedCode("7011234567") != null)
        assertTrue(activity.currentFragment() is AuthCodeFragment)
        assertFalse(UserPreferences.hasClientId())
    }

    // The code from the stand-in's log, then the sign-up step's name (a new client)
    private fun logIn(phone: String) {
        logInByPhone(phone)
        type(issuedCode(phone)!!)
        clickText(string(R.string.auth_code_confirm))
        waitFor("sign-up step") { string(R.string.auth_sign_up_title) in texts(activity.currentFragment()!!.requireView()) }
        type("Aigerim")
        clickText(string(R.string.auth_sign_up_confirm))
        waitFor("profile") { activity.currentFragment() is ClientProfileFragment && UserPreferences.hasClientId() }
    }

    @Test
    fun theIssuedCodeAndANameStoreTheSessionAndOpenTheProfile() {
        logIn("7021234567")
    }
}
