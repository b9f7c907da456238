package feature.addresses

import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.JobTest
import app.offers.MenuFragment
import app.di.JsonProvider
import app.prefs.GeoPref
import app.prefs.LocationPrefs
import app.prefs.SettingsPreferences
import app.prefs.UserPreferences
import app.ui.GeoResponseParser
import com.foodsoul.data.dto.settings.OptionsSettings
import com.foodsoul.data.ws.response.GeocodingProtocolResponse
import com.foodsoul.presentation.base.view.inputView.TextInputView
import com.google.gson.JsonObject
import kz.FoodSoul.AtyrauHutorok.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import search.location.SearchLocationFragment

// Issue 5, jobs 15, 16 and the edit of 14: a signed-in client finds a street through the geocoder the
// stand-in's geocoding settings name, fills the address form and saves it, and edits a saved address.
// The city is stored directly (as storeAtyrauCentre does), so the app has no geocoding settings yet.
class AddressFormJobsTest : JobTest() {

    private lateinit var session: String
    private var options: OptionsSettings? = null

    /**
     * Values go into the JSON as they are, so none may hold a quote or a backslash.
     */
    private fun addOnServer(name: String, street: String, house: String, latitude: String, longitude: String) =
        post("client/addresses/add", """{"name":"$name","street":"$street","house":"$house",""" +
            """"latitude":"$latitude","longitude":"$longitude"}""", session)

    private fun serverAddresses() = post("client/addresses", "{}", session)["data"].asJsonArray.map { it.asJsonObject }

    // Signed in with [saved] addresses on the stand-in, the app shows the address list from the menu switcher
    private fun startWithAddresses(vararg saved: Array<String>) {
        // Each array holds name, street, house, latitude and longitude, in that order.
        saved.forEach { addOnServer(it[0], it[1], it[2], it[3], it[4]) }
        startApp()
        clickText("Addresses")
        // With nothing saved, the list shows its empty button, so that is waited for instead.
        val shown = saved.firstOrNull()?.get(0) ?: string(R.string.address_list_empty_button)
        waitFor("address list") { activity.currentFragment() is AddressListFragment && shown in texts() }
    }

    @Before
    fun signInWithNoAddresses() {
        storeAtyrauCentre()
        // No stored geocoding data, so the search has to ask the server for it.
        GeoPref.saveGeocodingData(null)
        // Kept so restoreSettings can undo what a test changes, such as geolocation mode.
        options = SettingsPreferences.getOptionsSettings()
        session = signIn("7017654321", "Dana")
        // Addresses stay on the server across tests for the same phone, so each test starts by
        // deleting them.
        serverAddresses().forEach { post("client/addresses/delete", """{"address_id":${it["id"].asInt}}""", session) }
    }

    @After
    fun restoreSettings() {
        SettingsPreferences.setOptionsSettings(options)
        GeoPref.saveGeocodingData(null)
    }

    // The input of the form field titled [title] (required ones end in " *")
    private fun field(title: Int): EditText = checkNotNull(find(TextInputView::class.java) { input ->
        texts(input).any { it.removeSuffix(" *") == string(title) }
    }) { "no ${string(title)} in ${texts()}" }.getEditView()

    private fun fill(title: Int, value: String) = field(title).setText(value)

    // From the empty list: "Add an address", the query typed, the geocoder's [result] tapped
    private fun openSearch() {
        clickText(string(R.string.address_list_empty_button))
        waitFor("search") { activity.currentFragment() is SearchLocationFragment }
    }

    private fun openFormFromSearch(query: String, result: String) {
        openSearch()
        type(query)
        waitFor("geocoder result") { result in texts() }
        clickText(result)
        waitFor("address form") { activity.currentFragment() is AddressFormFragment }
    }

    // The shown row of the address list holding [details]
    private fun row(details: String): View = roots().flatMap { views(it) }.first { row ->
        row.id == R.id.item_address_container && views(row).any { it is TextView && it.text.toString() == details }
    }

    @Test
    fun typingAStreetShowsTheGeocodersResultAndTappingItOpensTheForm() {
        startWithAddresses()
        openFormFromSearch("satpayev 7", "Satpayev Street, 7")
        // "New" marks the form for a new address; editing shows "Change".
        assertTrue(string(R.string.general_new) in texts(screen()))
        assertEquals("Satpayev Street", field(R.string.text_data_street).text.toString())
        assertEquals("7", field(R.string.text_data_home).text.toString())
    }

    @Test
    fun aStreetConfirmedOnTheMapKeepsTheGeocodersPoint() {
        startWithAddresses()
        openSearch()
        type("Abay")
        waitFor("geocoder result") { "Abay Avenue" in texts() }
        clickText("Abay Avenue")
        // no house: the point is checked on the map (which finds nothing here) and saved by its labelled button
        waitFor("map") { string(R.string.geolocation_clarify_location) in texts() }
        clickText("OK")
        // Looked for within the shown screen only, as the same label may be shown elsewhere.
        clickText(string(R.string.address_save), screen())
        waitFor("address form") { activity.currentFragment() is AddressFormFragment }
        fill(R.string.text_data_home, "12")
        clickText(string(R.string.address_save), screen())
        waitFor("address list") { activity.currentFragment() is AddressListFragment && "ABAY AVENUE, 12" in texts() }
        // The saved latitude is the geocoder's point, 47.105 give or take 0.01.
        assertEquals(47.105, serverAddresses().single()["latitude"].asString.toDouble(), 0.01)
        // chosen later, it is chosen without the map
        clickText("ABAY AVENUE, 12")
        waitFor("chosen") { UserPreferences.getUserAddress().street == "Abay Avenue" }
    }

    @Test
    fun savingANewAddressStoresItOnTheStandInAndShowsTheAddressList() {
        startWithAddresses()
        openFormFromSearch("Abay 12", "Abay Avenue, 12")
        fill(R.string.text_data_apartment, "34")
        fill(R.string.text_data_address_name, "Work")
        clickText(string(R.string.address_save))
        // not asked to return anywhere: back on the address list it was added from, showing the new address
        waitFor("address list with the new address") {
            activity.currentFragment() is AddressListFragment && "ABAY AVENUE, 12" in texts()
        }
        // Back from the list leads straight to the menu, so search and form are not left on the
        // back stack.
        assertTrue(shownScreen() is AddressListFragment)
        activity.onBackPressed()
        assertTrue(shownScreen() is MenuFragment)
        val stored = serverAddresses().single()
        assertEquals(listOf("Work", "Abay Avenue", "12", "34"), listOf("name", "street", "house", "apartment").map { stored[it].asString })
        assertEquals(47.10, stored["latitude"].asString.toDouble(), 0.01)
    }

    @Test
    fun editingASavedAddressUpdatesItOnTheStandInAndReturnsToTheList() {
        startWithAddresses(arrayOf("Home", "Satpayev Street", "5", "47.105", "51.902"))
        // Kept to check later that the very same list instance comes back.
        val list = activity.currentFragment()
        val id = serverAddresses().single()["id"].asInt
        tap(views(row("SATPAYEV STREET, 5")).first { it.id == R.id.item_address_edit })
        waitFor("address form") { activity.currentFragment() is AddressFormFragment }
        assertTrue(string(R.string.general_change) in texts(screen()))
        fill(R.string.text_data_home, "9")
        fill(R.string.text_data_floor, "3")
        clickText(string(R.string.address_save))
        waitFor("updated on the stand-in") { serverAddresses().single()["house"].asString == "9" }
        val stored = serverAddresses().single()
        assertEquals(listOf("$id", "Home", "9", "3"), listOf("id", "name", "house", "floor").map { stored[it].asString })
        // asked from the list: the same list comes back, showing the change
        waitFor("back on the list") { activity.currentFragment() === list && "SATPAYEV STREET, 9" in texts() }
    }

    @Test
    fun inGeolocationModeAnAddressSelectsTheDistrictItsPointLiesIn() {
        startWithAddresses(
            arrayOf("Seaside", "Seafront Boulevard", "3", "43.650", "51.150"),
            arrayOf("Parents", "Azattyk Avenue", "40", "47.140", "51.915")
        )
        // Geolocation mode is set only for the taps below; restoreSettings puts the old options
        // back.
        SettingsPreferences.setOptionsSettings(OptionsSettings(geolocationMode = true))
        // outside every district of Atyrau: refused, nothing chosen
        clickText("Seaside")
        waitFor("refused") { string(R.string.geolocation_point_choose_error) in texts() }
        // A null id means no address was chosen, and the district stays Centre.
        assertNull(UserPreferences.getUserAddress().id)
        assertEquals("Centre", LocationPrefs.getDistrict()?.name)
        clickText("OK")
        // inside Riverside: the address and its district are chosen
        clickText("Parents")
        waitFor("district chosen") { LocationPrefs.getDistrict()?.name == "Riverside" }
        assertEquals("Parents", UserPreferences.getUserAddress().name)
    }

    @Test
    fun aRequiredFieldLeftEmptyShowsItsMessageAndNothingIsSent() {
        startWithAddresses()
        openFormFromSearch("Azattyk 21", "Azattyk Avenue, 21")
        // A single space counts as an empty house.
        fill(R.string.text_data_home, " ")
        clickText(string(R.string.address_save))
        waitFor("house message") { string(R.string.error_empty_home) in texts() }
        clickText("OK")
        fill(R.string.text_data_street, "")
        clickText(string(R.string.address_save))
        waitFor("street message") { string(R.string.error_empty_street) in texts() }
        assertTrue(activity.currentFragment() is AddressFormFragment)
        assertTrue(serverAddresses().isEmpty())
    }

    @Test
    fun anEmptyQuerySendsNothingAndAFailingGeocoderShowsItsError() {
        startWithAddresses()
        openSearch()
        // only spaces: not even the geocoding settings are asked for
        type("   ")
        waitFor("no request") { string(R.string.search_tap_address) in texts() }
        // No stored search protocol proves no settings request was made.
        assertNull(GeoPref.getSearchProtocol())
        // the stand-in's settings, but with a key its geocoder refuses
        val protocols = post("geocoding/protocols", "{}")["protocols"].asJsonObject
        // Only the geocoder key is changed, so the error shown comes from the geocoder refusing
        // it.
        protocols["search"].asJsonObject["headers"].asJsonObject.addProperty("X-Geo-Key", "expired")
        GeoPref.saveGeocodingData(JsonProvider.serializer().fromJson(protocols, GeocodingProtocolResponse.Data::class.java))
        type("Abay")
        waitFor("geocoder error") { string(R.string.geocoding_error) in texts() }
        assertTrue("Abay Avenue" !in texts())
    }

    @Test
    fun aGeocoderFieldLookedUpInAListTheAnswerLacksIsEmpty() {
        val answer = mapOf("results" to listOf(mapOf("kinds" to listOf("street"), "name" to "Abay Avenue")))
        assertEquals("Abay Avenue", GeoResponseParser.findMatchingValue("results", "street", "name", "kinds", answer))
        // A list key that is absent or null gives "" rather than null or an exception.
        assertEquals("", GeoResponseParser.findMatchingValue("components", "street", "name", "kinds", answer))
        assertEquals("", GeoResponseParser.findMatchingValue(null, "street", "name", "kinds", answer))
    }
}
