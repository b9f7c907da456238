package feature.addresses

import android.view.View
import android.widget.TextView
import app.JobTest
import app.prefs.UserPreferences
import kz.FoodSoul.AtyrauHutorok.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

// Issue 5, jobs 14-16: a client signed in on the stand-in opens "Addresses" from the menu switcher,
// sees the saved addresses, picks one and deletes one after the confirm dialog.
class AddressJobsTest : JobTest() {

    private lateinit var session: String

    private fun addOnServer(name: String, street: String, house: String) = post("client/addresses/add",
        """{"name":"$name","street":"$street","house":"$house","latitude":"47.105","longitude":"51.902"}""", session)

    private fun serverAddresses() = post("client/addresses", "{}", session)["data"].asJsonArray.map { it.asJsonObject }

    // Atyrau / Centre as the location screens store them, and the session as AuthCommand stores it
    @Before
    fun signInAndStart() {
        storeAtyrauCentre()
        session = signIn()
        // Removed first so that the list holds just these two addresses.
        serverAddresses().forEach { post("client/addresses/delete", """{"address_id":${it["id"].asInt}}""", session) }
        addOnServer("Home", "Satpayev Street", "5")
        addOnServer("Office", "Abay Avenue", "12")
        startApp()
        clickText("Addresses")
        // The list shows street and house in upper case, as "STREET, HOUSE".
        waitFor("saved addresses") { "SATPAYEV STREET, 5" in texts() }
    }

    // The shown row of the address list holding [details]
    private fun row(details: String): View = roots().flatMap { views(it) }.first { row ->
        row.id == R.id.item_address_container && views(row).any { it is TextView && it.text.toString() == details }
    }

    @Test
    fun pickingASavedAddressMakesItTheUsersAddress() {
        // Each row shows the name above the address in that form.
        assertTrue(texts().containsAll(listOf("Home", "Office", "ABAY AVENUE, 12")))
        clickText("Office")
        waitFor("address stored") { UserPreferences.getUserAddress().name == "Office" }
        assertEquals("Abay Avenue", UserPreferences.getUserAddress().street)
    }

    @Test
    fun deletingAnAddressAfterTheConfirmRemovesItOnTheStandIn() {
        tap(views(row("SATPAYEV STREET, 5")).first { it.id == R.id.item_address_delete })
        // The dialog names the address; nothing is deleted before OK.
        waitFor("confirm") { "Delete the address \"Home\"?" in texts() }
        clickText("OK")
        // Polls the server, as the delete request is answered asynchronously.
        waitFor("deleted on the stand-in") { serverAddresses().map { it["name"].asString } == listOf("Office") }
        assertTrue("Home" !in texts())
    }
}
