package app

import android.app.Activity
import api.command.GetSettingsCommand
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.basket.CartManager
import app.promo.BasketFragment
import app.cart.TranslatedStrings
import app.di.JsonProvider
import app.prefs.LocationPrefs
import app.prefs.PolicyPrefs
import app.prefs.UserPreferences
import com.foodsoul.data.dto.locations.Country
import com.foodsoul.data.dto.locations.PhoneFormat
import com.foodsoul.presentation.feature.main.activity.MainActivity
import com.foodsoul.presentation.feature.menu.view.BasketButtonView
import com.foodsoul.presentation.feature.menu.view.FoodItemView
import com.google.gson.JsonObject
import foodsoul.stub.StubServer
import io.reactivex.plugins.RxJavaPlugins
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.OutputStream
import java.io.PrintStream
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import kz.FoodSoul.AtyrauHutorok.R
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

// What the job tests share: the backend stand-in started for each test class (its log kept, for the codes it
// "sends"), the location stored as the location screens store it, and taps, texts and waits on MainActivity.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
abstract class JobTest {

    companion object {
        lateinit var server: StubServer
        private val log = ByteArrayOutputStream()
        private val out = System.out

        @JvmStatic
        @BeforeClass
        fun startServer() {
            System.setOut(PrintStream(object : OutputStream() {
                override fun write(b: Int) { synchronized(log) { log.write(b) }; out.write(b) }
            }, true))
            server = StubServer().apply { start() }
            // Set after start(), when the port is known.
            System.setProperty("api.url", "http://127.0.0.1:${server.port}/")
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            server.stop()
            System.setOut(out)
            System.setProperty("api.url", "http://127.0.0.1:1/") // nothing listens there: late requests fail at once
        }

        // The last code the stand-in "sent" by SMS to this number
        fun issuedCode(phone: String): String? = Regex("SMS to kz $phone: your code is (\\d{4})")
            .findAll(synchronized(log) { log.toString() }).lastOrNull()?.groupValues?.get(1)
    }

    lateinit var activity: MainActivity

    // The stand-in's settings as the test found them (a test changes them there, not in the app)
    private val standInSettings = server.store.seed["settings"].deepCopy()

    // Stored as the previous start stored them: the start of the test meets them unchanged
    @Before
    fun storeSettingsOfThePreviousStart() {
        GetSettingsCommand().execute()
    }

    // What LocationsView.showCity and BranchSelector.selectDistrict store, from the stand-in's seed
    fun storeAtyrauCentre() {
        val seed = JsonProvider.serializer().fromJson(
            StubServer::class.java.getResourceAsStream("/stub-data.json")!!.reader(), JsonObject::class.java
        )
        val countries = JsonProvider.serializer().fromJson(seed["countries"], Array<Country>::class.java).toList()
        // The first country must hold Atyrau with a Centre district, or this throws.
        val city = countries[0].cityList!!.first { it.name == "Atyrau" }
        LocationPrefs.setCountries(countries)
        LocationPrefs.setPhoneFormats(JsonProvider.serializer().fromJson(seed["phone_formats"], Array<PhoneFormat>::class.java).toList())
        LocationPrefs.setCountry(countries[0])
        LocationPrefs.setCity(city)
        LocationPrefs.setDistrict(city.districts!!.first { it.name == "Centre" })
        PolicyPrefs.acceptPolicy() // and the privacy policy agreed to, as PrivacyDialog stores it
    }

    // Android starts MainActivity; with a branch stored, the menu shows its categories
    fun startApp(): MainActivity {
        // setup() takes the activity through create, start, resume and visible.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // and no longer loading (a dish tapped while the menu loads is refused with "the menu is updating")
        waitFor("categories") {
            "Drinks" in texts() && find(SwipeRefreshLayout::class.java) { it.isRefreshing } == null && find(View::class.java) { it.id == R.id.menuProgress } == null
        }
        return activity
    }

    @After
    fun forgetBasketSessionAndLocation() {
        // Only when the test started the app.
        if (::activity.isInitialized) CartManager.clearBasket(activity.basket)
        UserPreferences.saveSessionId(null) // the stored session: clear() keeps it
        UserPreferences.clear()
        LocationPrefs.clear()
        RxJavaPlugins.reset()
        server.store.seed.add("settings", standInSettings)
    }

    // The shown dialogs, the top one first, then the activity
    fun roots(): List<View> = ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }.reversed() +
        activity.window.decorView

    /**
     * Depth first, each parent before its children.
     */
    fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /**
     * Only shown TextViews count: hidden ones are left out.
     */
    fun texts(within: View? = null): List<String> = (within?.let { listOf(it) } ?: roots()).flatMap { views(it) }
        .filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }

    fun <T : View> find(type: Class<T>, within: View? = null, test: (T) -> Boolean = { true }): T? =
        (within?.let { listOf(it) } ?: roots()).flatMap { views(it) }
            .firstOrNull { type.isInstance(it) && it.isShown && test(type.cast(it)) }?.let { type.cast(it) }

    // The view of the screen on top
    fun screen(): View = activity.currentFragment()!!.requireView()

    // The screen the user sees: the router's current one, drawn on top of the screens' container and opaque over those below
    fun shownScreen(): Fragment {
        val container = activity.findViewById<ViewGroup>(R.id.main_container)
        // The last drawn child that is shown is the one on top.
        val top = (container.childCount - 1 downTo 0).map { container.getChildAt(it) }.first { it.isShown }
        val current = checkNotNull(activity.currentFragment())
        assertSame("${current.javaClass.simpleName} is drawn on top", current.view, top)
        // A missing background gives null and fails the check.
        assertEquals("${current.javaClass.simpleName} is opaque", PixelFormat.OPAQUE, top.background?.opacity)
        return current
    }

    // Runs the main looper (its delayed work too) while the io threads answer, until the condition holds
    fun waitFor(what: String, condition: () -> Boolean) {
        // Up to 200 rounds of 100 ms looper time plus 50 ms of real sleep, about 20 s simulated
        // and 10 s real. The condition is checked once more at the end, which reports the shown
        // texts.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return
            Thread.sleep(50)
        }
        assertTrue("$what; shown: ${texts()}", condition())
    }

    // A tap on the view: the nearest view that listens to clicks gets it
    fun tap(start: View) {
        var view = start
        // The view or an ancestor must listen. Otherwise the walk reaches the root and the cast
        // fails.
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
    }

    private fun listens(view: View): Boolean = view.hasOnClickListeners() || (view.parent as? View)?.let { listens(it) } == true

    // A tap on the first shown text that something listens to
    fun clickText(text: String, within: View? = null) = tap(
        checkNotNull(find(TextView::class.java, within) { it.text.toString() == text && listens(it) }) { "no $text in ${texts(within)}" }
    )

    // The button of the menu's dish row whose text is [button]
    fun clickInDish(dish: String, button: String) =
        clickText(button, checkNotNull(find(FoodItemView::class.java) { dish in texts(it) }) { "no $dish shown" })

    // A Lemonade added from the menu's drinks, then the basket opened by its button
    fun openBasketWithALemonade() {
        clickText("Drinks")
        waitFor("drinks") { "Lemonade" in texts() }
        clickInDish("Lemonade", "Add")
        waitFor("basket of one") { activity.basket.totalCount == 1 }
        tap(checkNotNull(find(BasketButtonView::class.java)))
        waitFor("basket screen") { activity.currentFragment() is BasketFragment && "Lemonade" in texts() }
    }

    // Types into the first field of [within] (the screen on top)
    fun type(text: String, within: View = screen()) {
        checkNotNull(find(EditText::class.java, within)) { "no field in ${texts(within)}" }.setText(text)
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun string(id: Int): String = TranslatedStrings.getString(id)

    // With the app's choice of picture source shown: "open the gallery", and the gallery answers with a small picture
    fun pickPictureFromGallery() {
        clickText(string(R.string.open_galery))
        shadowOf(Looper.getMainLooper()).idle()
        val picture = File(activity.cacheDir, "picked.png").apply {
            // An 8×8 PNG keeps the picture small.
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val request = checkNotNull(shadowOf(activity).nextStartedActivityForResult) { "no gallery opened" }
        // The activity receives the file URI as the gallery's answer to its request.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        shadowOf(Looper.getMainLooper()).idle()
    }

    // On the login screen: the phone typed, Log in, and the code screen shows
    fun sendPhone(phone: String) {
        type(phone)
        activity.findViewById<View>(R.id.loginButton).performClick()
        waitFor("code screen") { string(R.string.auth_code_title) in texts() }
    }

    // On the code screen: the code from the stand-in's log, then the sign-up step's name (a new client)
    fun confirmCodeAndName(phone: String) {
        type(issuedCode(phone)!!)
        // Searched within the screen, so the same text in a dialog is not clicked.
        clickText(string(R.string.auth_code_confirm), screen())
        waitFor("sign-up step") { string(R.string.auth_sign_up_title) in texts(screen()) }
        type("Aigerim")
        clickText(string(R.string.auth_sign_up_confirm), screen())
    }

    // The stand-in's API as the app calls it, with the session when there is one
    fun post(path: String, body: String, session: String? = null): JsonObject {
        val connection = URL("http://127.0.0.1:${server.port}/$path").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        session?.let { connection.setRequestProperty("X-Session-Id", it) }
        connection.outputStream.use { it.write(body.toByteArray()) }
        return connection.inputStream.reader().use { JsonProvider.serializer().fromJson(it, JsonObject::class.java) }
    }

    // Signs a client in by the code the stand-in "sends", as the login screens do, and keeps the session as AuthCommand does
    fun signIn(phone: String = "7011234567", name: String = "Aigerim"): String {
        val number = """"phone":{"format_id":"kz","number":"$phone"}"""
        post("auth/signInByPhone", "{$number}")
        val auth = post("auth/signInByPhone", """{$number,"security_code":"${issuedCode(phone)}","name":"$name"}""")
        // The session is saved where the app keeps it, so the app starts signed in.
        return auth["auth"].asJsonObject["session_id"].asString.also { UserPreferences.saveSessionId(it) }
    }
}
