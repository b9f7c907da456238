package app.clientprofile

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.JobTest
import app.offers.MenuFragment
import app.prefs.SettingsPreferences
import app.prefs.UserPreferences
import bonus.ui2.BonusesFragment
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.dto.settings.OptionsSettings
import com.google.gson.JsonObject
import java.net.HttpURLConnection
import java.net.URL
import kz.FoodSoul.AtyrauHutorok.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

// Issue (jobs 19-21): a signed-in client opens the profile from the side menu: the stand-in's client is shown and
// edited, the data e-mailed or deleted, the session ended; the balance row opens the bonus history of the orders.
class ProfileJobsTest : JobTest() {

    // Signed in as AuthCommand leaves it, orders placed first (each paid partly with bonuses), the profile shown
    private fun openProfile(phone: String, vararg bonusesPaid: Int): String {
        storeAtyrauCentre()
        val session = signIn(phone)
        // Each vararg value is one order paying that many bonuses, placed before the app starts so
        // the profile's first load counts them.
        bonusesPaid.forEach { order(session, it) }
        startApp()
        activity.setCurrentItem(MenuTypeItem.PROFILE, false, true)
        waitFor("profile of Aigerim") { activity.currentFragment() is ClientProfileFragment && "Aigerim" in texts(screen()) }
        return session
    }

    // A Margherita (30 cm) ordered in Centre as the order form sends it
    private fun order(session: String, bonuses: Int) {
        val connection = URL("http://127.0.0.1:${server.port}/orders/new").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("X-Session-Id", session)
        connection.setRequestProperty("X-Branch-Id", "101")
        connection.outputStream.use {
            it.write(("""{"address":{"street":"Abay","house":"1"},"payment":{"type":"offline"},"bonuses":$bonuses,""" +
                """"cart_order":{"items":[{"parameter_id":11,"name":"Margherita","count":1,"free_item":false}]}}""").toByteArray())
        }
        // The raw answer is only searched for "success":true, not parsed.
        assertTrue(connection.inputStream.reader().use { it.readText() }.contains("\"success\":true"))
    }

    /**
     * Null once the client is deleted, which myDataAreEMailedThenDeleted checks.
     */
    private fun client(phone: String) = synchronized(server.store) { server.store.clients.firstOrNull { it.phone["number"].asString == phone } }

    private fun field(test: (EditText) -> Boolean) = checkNotNull(find(EditText::class.java, screen(), test)) { "no field in ${texts(screen())}" }

    /**
     * The e-mail field is told from the name field by its hint.
     */
    private fun emailField() = field { it.hint?.toString() == string(R.string.profile_email_hint) }

    @Test
    fun theProfileShowsTheClientAndSavesTheNameEdited() {
        openProfile("7051000001")
        val shown = texts(screen())
        // The phone is shown formatted, so only its digits are compared, and endsWith allows a
        // prefix before the number.
        assertTrue("$shown", shown.any { it.filter(Char::isDigit).endsWith("7051000001") })
        assertTrue("registration bonuses in $shown", "100" in shown)
        assertTrue("referral code in $shown", shown.any { it.replace("-", "") == client("7051000001")!!.referralCode })
        field { it.text.toString() == "Aigerim" }.setText("Aigerim Sadykova")
        clickText(string(R.string.profile_save), screen())
        waitFor("client_updated") { string(R.string.client_updated) in texts() }
        assertEquals("Aigerim Sadykova", client("7051000001")!!.name)
        assertEquals("Aigerim Sadykova", UserPreferences.getClient()?.name)
    }

    @Test
    fun logoutEndsTheSessionHereAndOnTheStandInAndShowsTheMenu() {
        val session = openProfile("7051000002")
        clickText(string(R.string.profile_logout), screen())
        waitFor("menu") { activity.currentFragment() is MenuFragment && "Drinks" in texts() }
        assertFalse(UserPreferences.hasClientId())
        assertFalse(synchronized(server.store) { session in server.store.sessions })
    }

    @Test
    fun myDataAreEMailedThenDeleted() {
        openProfile("7051000003")
        emailField().setText("aigerim@example.kz")
        clickText(string(R.string.profile_send_data), screen())
        waitFor("download_data_success") { string(R.string.download_data_success) in texts() }
        assertEquals("aigerim@example.kz", synchronized(server.store) { server.store.emails.last()["email"].asString })
        // Closes the success dialog by the platform's OK text before the next step.
        clickText(activity.getString(android.R.string.ok))

        clickText(string(R.string.profile_delete_data), screen())
        waitFor("confirmation") { string(R.string.profile_delete_data_confirm) in texts() }
        clickText(activity.getString(android.R.string.ok))
        waitFor("delete_data_success, menu") { string(R.string.delete_data_success) in texts() && activity.currentFragment() is MenuFragment }
        assertFalse(UserPreferences.hasClientId())
        assertEquals(null, client("7051000003"))
    }

    @Test
    fun anInvalidEMailIsRefusedHereAndNothingIsSent() {
        openProfile("7051000004")
        val sent = synchronized(server.store) { server.store.emails.size }
        emailField().setText("aigerim.example.kz")
        clickText(string(R.string.profile_send_data), screen())
        waitFor("error_email") { string(R.string.error_email) in texts() }
        // The count is unchanged, so the address was refused before any request.
        assertEquals(sent, synchronized(server.store) { server.store.emails.size })
    }

    // The stand-in ended the session (another device logged out): the profile gives way to the menu
    @Test
    fun aSessionTheStandInEndedLeadsBackToTheMenu() {
        storeAtyrauCentre()
        post("client/logout", "{}", signIn("7051000005"))
        startApp()
        activity.setCurrentItem(MenuTypeItem.PROFILE, false, true)
        waitFor("menu") { activity.currentFragment() is MenuFragment && "Drinks" in texts() }
        assertFalse(UserPreferences.hasClientId())
    }

    @Test
    fun theBalanceRowShowsTheBonusesOfMyOrders() {
        // One order paying 30 bonuses: 100 for registration - 30 leaves 70, the balance clicked
        // next.
        openProfile("7051000006", 30)
        clickText("70", screen())
        waitFor("bonus history") { activity.currentFragment() is BonusesFragment && "Registration" in texts(screen()) }
        val shown = texts(screen())
        assertTrue("$shown", shown.containsAll(listOf("+100", "-30")))
        assertTrue("$shown", shown.any { Regex("Paid for order \\d+").matches(it) })
    }

    // 21 orders and the registration: 22 operations, 20 a page; the list's end asks for the page after the last one
    @Test
    fun theBonusHistoryIsLoadedAPageAtATime() {
        // 21 orders paying 1 bonus each: 100 - 21 leaves 79, the balance clicked next.
        openProfile("7051000007", *IntArray(21) { 1 })
        clickText("79", screen())
        waitFor("bonus history") { activity.currentFragment() is BonusesFragment && "Paid for order" in texts(screen()).joinToString() }
        val list = checkNotNull(find(RecyclerView::class.java, screen()))
        // Position 19 is the last row of the first page (0..19), so reaching it asks for the next
        // page and the count rises to 22.
        list.scrollToPosition(19)
        waitFor("second page") { list.adapter?.itemCount == 22 }
        // The registration is the oldest operation, so it shows at the last position.
        list.scrollToPosition(21)
        waitFor("registration last") { "Registration" in texts(screen()) }
    }

    @Test
    fun aSessionWithAnUnderscoreIsReadBackWholeAtTheNextStart() {
        storeAtyrauCentre()
        UserPreferences.saveSessionId("a1_b2_c3")
        // the next start of the app finds only what was stored
        UserPreferences::class.java.getDeclaredField("savedFieldValues").apply { isAccessible = true }.set(UserPreferences, LinkedHashMap<String, String?>())
        assertEquals("a1_b2_c3", UserPreferences.getSavedValueForCurrentKey())
    }

    @Test
    fun clearedSettingsKeepTheFlagAndThemeOverridesAndForgetTheTokensAndOptions() {
        SettingsPreferences.setFlagKey34(true)
        SettingsPreferences.setBoldTextSideMenu(true)
        SettingsPreferences.setAccessToken("access")
        SettingsPreferences.setPushToken("push")
        SettingsPreferences.setOptionsSettings(OptionsSettings())
        // clear() must keep the flag and the bold side-menu setting and forget both tokens and the
        // options.
        SettingsPreferences.clear()
        assertTrue(SettingsPreferences.isFlagKey34())
        assertTrue(SettingsPreferences.isBoldTextSideMenu())
        assertEquals(null, SettingsPreferences.getAccessToken())
        assertEquals(null, SettingsPreferences.getPushToken())
        assertEquals(null, SettingsPreferences.getOptionsSettings())
        // Puts the overrides and the flag back, so later tests do not find them set.
        SettingsPreferences.resetThemeOverrides()
        SettingsPreferences.setFlagKey34(false)
    }
}
