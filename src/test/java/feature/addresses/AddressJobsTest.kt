package feature.addresses

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.di.JsonProvider
import app.prefs.LocationPrefs
import app.prefs.UserPreferences
import com.foodsoul.data.dto.locations.Country
import com.foodsoul.data.dto.locations.PhoneFormat
import com.foodsoul.presentation.feature.main.activity.MainActivity
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import foodsoul.stub.StubServer
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.time.Duration
import java.net.HttpURLConnection
import java.net.URL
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
import org.robolectric.shadows.ShadowDialog

// Issue 5, jobs 14-16: a client signed in on the stand-in opens "Addresses" from the menu switcher,
// sees the saved addresses, picks one and deletes one after the confirm dialog.
@RunWith(RobolectricTestRunner::class)
class AddressJobsTest {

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

    private lateinit var session: String
    private lateinit var activity: MainActivity

    private fun post(path: String, body: JsonObject, session: String? = null): JsonObject {
        val connection = URL("http://127.0.0.1:${server.port}/$path").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        session?.let { connection.setRequestProperty("X-Session-Id", it) }
        connection.outputStream.use { it.write(body.toString().toByteArray()) }
        return connection.inputStream.reader().use { JsonParser.parseReader(it).asJsonObject }
    }

    // Signs in by phone and the code the stand-in "sends", as LoginFragment does; returns the session id
    private fun signIn(): String {
        val phone = JsonObject().apply { addProperty("format_id", "kz"); addProperty("number", "7011234567") }
        val out = System.out
        val printed = ByteArrayOutputStream()
        System.setOut(PrintStream(printed, true))
        try { post("auth/signInByPhone", JsonObject().apply { add("phone", phone) }) } finally { System.setOut(out) }
        val code = Regex("your code is (\\d+)").find(printed.toString())!!.groupValues[1]
        val body = JsonObject().apply { add("phone", phone); addProperty("security_code", code); addProperty("name", "Aigerim") }
        return post("auth/signInByPhone", body)["auth"].asJsonObject["session_id"].asString
    }

    private fun addOnServer(name: String, street: String, house: String) = post("client/addresses/add", JsonObject().apply {
        addProperty("name", name); addProperty("street", street); addProperty("house", house)
        addProperty("latitude", "47.105"); addProperty("longitude", "51.902")
    }, session)

    private fun serverAddresses() = post("client/addresses", JsonObject(), session)["data"].asJsonArray.map { it.asJsonObject }

    // Atyrau / Centre as the location screens store them, and the session as AuthCommand stores it
    @Before
    fun signInAndStart() {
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
        session = signIn()
        serverAddresses().forEach { post("client/addresses/delete", JsonObject().apply { addProperty("address_id", it["id"].asInt) }, session) }
        addOnServer("Home", "Satpayev Street", "5")
        addOnServer("Office", "Abay Avenue", "12")
        UserPreferences.saveFieldValue(session)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("menu") { "Pizza" in texts() }
        clickText("Addresses")
        waitFor("saved addresses") { "SATPAYEV STREET, 5" in texts() }
    }

    @After
    fun signOut() {
        UserPreferences.saveFieldValue(null)
        LocationPrefs.clear()
    }

    private fun roots() = ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }.reversed() +
        activity.window.decorView

    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    private fun texts() = roots().flatMap { views(it) }.filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }

    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return
            Thread.sleep(50)
        }
        assertTrue("$what; shown: ${texts()}", condition())
    }

    private fun click(view: View) {
        var target = view
        while (!target.hasOnClickListeners()) target = target.parent as View
        target.performClick()
    }

    private fun clickText(text: String) = click(checkNotNull(roots().flatMap { views(it) }
        .firstOrNull { it is TextView && it.isShown && it.text.toString() == text }) { "no $text in ${texts()}" })

    // The shown row of the address list holding [details]
    private fun row(details: String): View = roots().flatMap { views(it) }.first { row ->
        row.id == kz.FoodSoul.AtyrauHutorok.R.id.item_address_container && views(row).any { it is TextView && it.text.toString() == details }
    }

    @Test
    fun pickingASavedAddressMakesItTheUsersAddress() {
        assertTrue(texts().containsAll(listOf("Home", "Office", "ABAY AVENUE, 12")))
        clickText("Office")
        waitFor("address stored") { UserPreferences.getUserAddress().name == "Office" }
        assertEquals("Abay Avenue", UserPreferences.getUserAddress().street)
    }

    @Test
    fun deletingAnAddressAfterTheConfirmRemovesItOnTheStandIn() {
        click(views(row("SATPAYEV STREET, 5")).first { it.id == kz.FoodSoul.AtyrauHutorok.R.id.item_address_delete })
        waitFor("confirm") { "Delete the address \"Home\"?" in texts() }
        clickText("OK")
        waitFor("deleted on the stand-in") { serverAddresses().map { it["name"].asString } == listOf("Office") }
        assertTrue("Home" !in texts())
    }
}
