/*
 * Drives the order-history screens of the running app from start to finish. Each test signs in its
 * own client, stores the location, starts the app and places orders straight on the test server
 * over HTTP, skipping the checkout screens. age moves an order's paidAt back on the server, which
 * moves its status and courier on. The tests then open the history list, tap a card to open the
 * details, and drive cancel, repeat and courier tracking. They check the shown texts, the server's
 * answer, OrderCache and BasketPref. begin must run first, because placeOrder and serverStatus
 * read the session it sets.
 */
package app.historydetails

import android.os.Looper
import android.widget.TextView
import app.JobTest
import app.dialog.addMissing
import app.dialog.getRouter
import app.location.LocationCallback
import app.location.LocationTrackerImpl
import app.navigation.ScreenRegistry
import app.orders.OrderCache
import app.prefs.BasketPref
import app.promo.BasketFragment
import app.toolbar.BackToolbarItem
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.presentation.feature.history.view.HistoryOrderItemView
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import kz.FoodSoul.AtyrauHutorok.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

// Jobs 22-25: orders placed on the backend stand-in (as SendOrderCommand sends them, for Atyrau / Centre) by a
// signed-in client; the history lists them, the details show one and follow its courier, cancel and repeat it.
class HistoryJobsTest : JobTest() {

    /**
     * Session id of the client signed in by begin. It is sent as X-Session-Id with every order
     * placed and every history query, so those calls must follow begin.
     */
    private lateinit var session: String

    // Each test has its own client: the stand-in lives for the whole class
    private fun begin(phone: String) {
        // Sign-in and the stored location both come before startApp, so the app starts holding
        // them.
        session = signIn(phone)
        storeAtyrauCentre()
        startApp()
    }

    /**
     * One cart line in the JSON the server takes, always with no modifiers and not free. A dish
     * whose group needs a modifier therefore comes back incomplete when it is repeated.
     */
    private fun line(parameterId: Int, name: String, count: Int) =
        """{"parameter_id":$parameterId,"name":"$name","count":$count,"free_item":false,"modifiers":[]}"""

    // The order as ProcessOrderView builds it, delivered to a point of Abay Avenue; its number on the stand-in
    private fun placeOrder(vararg lines: String, online: Boolean = false): String {
        // An offline payment needs nothing more. An online one carries success and fail return
        // addresses on this server. Nothing here opens them, so such an order is shown as not
        // paid.
        val payment = if (!online) """{"type":"offline"}"""
            else """{"type":"online","url_back":{"success":"${url("payments/success")}","fail":"${url("payments/fail")}"}}"""
        // Fixed client, district 11 and delivery point. The point's latitude 47.115 is the end the
        // courier's position is checked against in the details test.
        val body = """{"name":"Aigerim","phone":{"number":"7011234567","format_id":"kz"},"district_id":11,
            "address":{"street":"Abay Avenue","house":"60","latitude":47.115,"longitude":51.93},
            "payment":$payment,"special_offers":[],
            "cart_order":{"items":[${lines.joinToString(",")}]}}"""
        // Each payment kind has its own endpoint. Both answer with an order_id of the form ord-N.
        val path = if (online) "orders/web/new" else "orders/new"
        val connection = URL(url(path)).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        // The session header ties the order to the signed-in client, which is why it then shows in
        // that client's history.
        connection.setRequestProperty("X-Session-Id", session)
        connection.setRequestProperty("X-Branch-Id", "101")
        connection.outputStream.use { it.write(body.toByteArray()) }
        // An HTTP error status makes inputStream throw here. The test then fails at the request,
        // not later at a missing card.
        val answer = connection.inputStream.reader().use { it.readText() }
        // Returns the digits only. An answer holding "order_id":"ord-42" gives "42", which the
        // screens show as "Order № 42" and the tests turn back into "ord-42" for the cache and the
        // server. No match fails at !!.
        return Regex("\"order_id\":\"ord-(\\d+)\"").find(answer)!!.groupValues[1]
    }

    /**
     * Address on the local test server's port.
     */
    private fun url(path: String) = "http://127.0.0.1:${server.port}/$path"

    // Time passes for the order on the stand-in: its status (30 s a step) and courier follow the time since payment
    private fun age(number: String, seconds: Long) = synchronized(server.store) {
        // Holds the store's lock while the order is rewritten, so any code locking the same store
        // never sees it half changed. first throws if no order has this number.
        val order = server.store.orders.first { it.number == number }
        // Moving paidAt back by seconds × 1000 ms makes the order that much older. For example, 31
        // puts it one 30 s step past payment (confirmed), 61 two steps (in the kitchen), and 91
        // three steps plus a second (in transit). An order with no paidAt fails at !!.
        order.paidAt = order.paidAt!! - seconds * 1000
    }

    /**
     * Reads the status the server itself holds, from the first order of a history query filtered
     * to ord-N, whatever the app shows.
     */
    private fun serverStatus(number: String): String =
        post("orders/history", """{"order_id":"ord-$number"}""", session)["orders"].asJsonArray[0].asJsonObject["status"].asString

    private fun openHistory(vararg numbers: String) {
        // The wait passes only when the list fragment is in front and every requested number has
        // its card.
        activity.setCurrentItem(MenuTypeItem.ORDER_HISTORY, false, true)
        waitFor("history of ${numbers.toList()}") {
            activity.currentFragment() is HistoryListFragment && numbers.all { "Order № $it" in texts() }
        }
    }

    /**
     * Finds the card whose own texts include the number. If none does, the failure message lists
     * every text on screen.
     */
    private fun card(number: String): HistoryOrderItemView =
        checkNotNull(find(HistoryOrderItemView::class.java) { "Order № $number" in texts(it) }) { "no card of $number in ${texts()}" }

    private fun statusView(number: String): TextView = card(number).findViewById(R.id.history_item_status)

    /**
     * The item text must appear too, so the wait covers the order's lines being loaded, not just
     * the fragment being shown.
     */
    private fun openDetails(number: String, item: String) {
        tap(card(number))
        waitFor("details of $number") { activity.currentFragment() is OrderDetailsFragment && item in texts() }
    }

    /**
     * Waits for the dialog's question, then taps the named button. The default button is the
     * platform's OK label.
     */
    private fun answer(question: String, button: String = activity.getString(android.R.string.ok)) {
        waitFor(question) { question in texts() }
        clickText(button)
    }

    /**
     * The basket as saved in BasketPref, one "name × count" line per item. No saved basket gives
     * an empty list.
     */
    private fun basketLines() = BasketPref.loadBasket()?.items.orEmpty().map { "${it.name} × ${it.count}" }

    @Test
    fun historyListsTheClientsOrdersWithTheirStatus() {
        begin("7010000022")
        val fresh = placeOrder(line(51, "Lemonade", 2))
        val confirmed = placeOrder(line(11, "Margherita", 1))
        // One step past payment makes this order confirmed, while the fresh one stays not
        // processed.
        age(confirmed, 31)
        openHistory(fresh, confirmed)
        assertEquals(string(R.string.order_status_not_processed), statusView(fresh).text.toString())
        assertEquals(string(R.string.order_status_confirmed), statusView(confirmed).text.toString())
        // Opening the list also fills OrderCache, holding the server's status word rather than the
        // shown text.
        assertEquals("confirmed", OrderCache.findOrderById("ord-$confirmed")!!.status)
    }

    @Test
    fun statusTextsColoursAndTheCountdownToReady() {
        begin("7010000122")
        // Placed online and never paid: its card shows not paid and a pay button.
        val unpaid = placeOrder(line(51, "Lemonade", 1), online = true)
        val cancelled = placeOrder(line(51, "Lemonade", 1))
        // Cancelled on the server before the list is opened.
        post("orders/cancel", """{"order_id":"ord-$cancelled"}""", session)
        val cooking = placeOrder(line(51, "Lemonade", 1))
        age(cooking, 61)
        openHistory(unpaid, cancelled, cooking)
        assertEquals(string(R.string.history_details_not_paid), statusView(unpaid).text.toString())
        assertTrue(string(R.string.history_order_pay) in texts(card(unpaid)))
        assertEquals(string(R.string.order_status_canceled), statusView(cancelled).text.toString())
        assertEquals(activity.getColor(R.color.pinkish_red), statusView(cancelled).currentTextColor)
        assertEquals(string(R.string.order_status_in_kitchen), statusView(cooking).text.toString())
        assertEquals(activity.getColor(R.color.pea_green), statusView(cooking).currentTextColor)
        // 60 minutes from the order's placing: the countdown runs for the order in the kitchen only
        val countdown = { texts(card(cooking)).firstOrNull { it.startsWith("Ready in 00:59:") } }
        // age moved payment 61 s back, yet the countdown still starts at 00:59. Counting from
        // payment would show 00:58, so it counts from the placing.
        assertTrue(texts().toString(), countdown() != null)
        assertTrue(texts(card(unpaid)).none { it.startsWith("Ready in") })
        val first = countdown()
        // A later read differs, so the countdown keeps ticking while the card is shown.
        waitFor("countdown ticks") { countdown() != first }
    }

    @Test
    fun detailsShowTheOrderAndTheCourierAsTheStandInMovesIt() {
        begin("7010000023")
        val number = placeOrder(line(51, "Lemonade", 2))
        age(number, 3 * 30 + 1) // on its way for a second of the 30 s trip
        openHistory(number)
        openDetails(number, "Lemonade × 2")
        assertTrue(string(R.string.order_status_in_transit) in texts())
        // Only the digits are compared, so currency signs and separators in the total do not
        // matter.
        assertTrue(texts().toString(), texts().any { it.startsWith("Total: ") && it.filter(Char::isDigit) == "1900" })
        val courier = { texts().firstOrNull { it.startsWith("Courier: ") } }
        waitFor("courier shown") { courier() != null }
        val first = courier()!!
        // Five more seconds of the trip. The details must show a new position without being
        // reopened.
        age(number, 5)
        waitFor("courier moved") { courier() != first }
        // from the branch (47.107) towards the address (47.115)
        val latitude = { text: String -> text.removePrefix("Courier: ").substringBefore(",").toDouble() }
        assertTrue("$first, then ${courier()}", latitude(first) < latitude(courier()!!) && latitude(courier()!!) <= 47.115)
        assertTrue(shownScreen() is OrderDetailsFragment)
        tap(checkNotNull(find(BackToolbarItem::class.java, screen())) { "no back item" }) // the toolbar's back item
        assertTrue(shownScreen() is HistoryListFragment)
    }

    @Test
    fun cancelledOrderIsReloadedWithItsNewStatusAndTheListTold() {
        begin("7010000024")
        val number = placeOrder(line(51, "Lemonade", 2))
        openHistory(number)
        openDetails(number, "Lemonade × 2")
        // Cancel asks first; the wait below confirms the dialog.
        clickText(string(R.string.history_details_cancel))
        answer("Cancel order № $number?")
        waitFor("cancelled shown") { string(R.string.order_status_canceled) in texts() }
        // After the cancel, the server, the app's cache and the shown status all agree.
        assertEquals("canceled", serverStatus(number))
        assertEquals("canceled", OrderCache.findOrderById("ord-$number")!!.status)
        getRouter().navigateBack()
        // Back in the list, the card already shows cancelled without a reload by the test, so the
        // details passed the change to the list.
        waitFor("list told") { activity.currentFragment() is HistoryListFragment && statusView(number).text.toString() == string(R.string.order_status_canceled) }
    }

    @Test
    fun cancelRefusedByTheStandInChangesNothingAndAnUnknownOrderClosesTheDetails() {
        begin("7010000124")
        val number = placeOrder(line(51, "Lemonade", 2))
        openHistory(number)
        openDetails(number, "Lemonade × 2")
        age(number, 31) // the kitchen took it meanwhile
        clickText(string(R.string.history_details_cancel))
        answer("Cancel order № $number?")
        // The server refuses, and the details show its message in a dialog.
        waitFor("refusal shown") { texts().any { "cannot be cancelled" in it } }
        clickText(activity.getString(android.R.string.ok))
        // Nothing changed, on the server or on screen.
        assertEquals("confirmed", serverStatus(number))
        assertFalse(string(R.string.order_status_canceled) in texts())

        getRouter().navigateBack()
        waitFor("list") { activity.currentFragment() is HistoryListFragment }
        // The details of an order id the server has no order for close themselves. This leaves the
        // list in front with an empty back stack.
        getRouter().navigateTo(ScreenRegistry.orderHistoryDetailsScreen("ord-9999"))
        waitFor("details closed") { activity.currentFragment() is HistoryListFragment && activity.router.backStack.isEmpty() }
    }

    @Test
    fun repeatedOrderReplacesTheBasket() {
        begin("7010000025")
        clickText("Drinks")
        waitFor("drinks") { "Lemonade" in texts() }
        clickInDish("Lemonade", "Add")
        // A basket that already holds a lemonade, to show that repeating an order replaces it.
        waitFor("lemonade in the basket") { basketLines() == listOf("Lemonade × 1") }
        val number = placeOrder(line(11, "Margherita", 2))
        openHistory(number)
        openDetails(number, "Margherita × 2")
        clickText(string(R.string.history_details_repeat))
        // The dialog's checkout button leads to the basket screen.
        answer(string(R.string.basket_order_added_to), string(R.string.general_checkout))
        waitFor("basket screen") { activity.currentFragment() is BasketFragment && "Margherita" in texts() }
        // The earlier lemonade is gone: the repeated order took the basket's place.
        assertEquals(listOf("Margherita × 2"), basketLines())
        assertTrue(shownScreen() is BasketFragment)
        assertTrue("the dialog is closed", ShadowDialog.getShownDialogs().none { it.isShowing })
    }

    @Test
    fun repeatLeavesOutWhatIsNoLongerSold() {
        begin("7010000125")
        // Mors is off the menu; a California roll needs its sauce
        val number = placeOrder(line(51, "Lemonade", 2), line(61, "Mors", 1), line(41, "California roll", 1))
        openHistory(number)
        openDetails(number, "Lemonade × 2")
        clickText(string(R.string.history_details_repeat))
        // Both names are listed in the order of the order's lines, joined by ", ". The remaining
        // lemonade still goes to the basket.
        answer(string(R.string.error_items_are_missing).format("Mors, California roll"))
        answer(string(R.string.basket_order_added_to), string(R.string.general_go_to_menu))
        waitFor("menu") { "Drinks" in texts() }
        assertEquals(listOf("Lemonade × 2"), basketLines())
    }

    @Test
    fun ordersAlreadyCachedAreNotAddedTwice() {
        val ids = mutableListOf("1", "2")
        // The "2" already present is skipped and "3" is appended, keeping the list's order.
        ids.addMissing(listOf("2", "3"), true)
        assertEquals(listOf("1", "2", "3"), ids)
    }

    @Test
    fun courierPollingThatNobodyListensToStopsAfterThreeTries() {
        begin("7010000026")
        val number = placeOrder(line(51, "Lemonade", 1))
        age(number, 3 * 30 + 1) // on its way: the stand-in has a courier position
        // A tracker of its own, outside any screen.
        val tracker = LocationTrackerImpl()
        tracker.setOrderId("ord-$number") // with no listener set
        // Each poll is five one-second steps of the main looper. The 50 ms real sleep gives work
        // on other threads time to answer between steps.
        val fiveSecondPolls = { count: Int -> repeat(count * 5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); Thread.sleep(50) } }
        // Four polls' worth of time with no listener, more than the three unheard tries the
        // tracker allows.
        fiveSecondPolls(4)
        var courier: Pair<Double, Double>? = null
        tracker.setLocationListener(object : LocationCallback {
            override fun onLocation(location: Pair<Double, Double>) { courier = location }
        })
        fiveSecondPolls(3) // the tracking has stopped: a listener set later hears nothing
        assertNull(courier)
        tracker.setOrderId("ord-$number") // until the tracking starts again
        waitFor("courier heard") { courier != null }
    }
}
