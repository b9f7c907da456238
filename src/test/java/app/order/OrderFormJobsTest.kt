/*
 * Robolectric tests that walk from a filled basket through the order form to the order history.
 * Each result is checked both on screen and in the orders the local server stores. openOrderForm
 * must run first in every test. It stores the district, signs in the given phone, adds a saved
 * address on the server, starts the app, fills the basket and goes through checkout to the form,
 * and it keeps the session that storedOrders and paymentStatus rely on. Field helpers find inputs
 * by their visible titles and idle the main looper after each change. The card tests share one
 * form flow and then follow the server's payment page by hand.
 */
package app.order

import android.os.Looper
import android.view.View
import android.widget.ListView
import app.JobTest
import app.dialog.getRouter
import app.historydetails.HistoryListFragment
import app.historydetails.OrderDetailsFragment
import app.location4.LocationFragment
import app.offers.MenuFragment
import app.order.phone.PersonalInfoFragment
import app.prefs.LocationPrefs
import app.promo.BasketFragment
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.dto.textdata.TextDataModelName
import com.foodsoul.presentation.base.view.PrimaryButtonView
import com.foodsoul.presentation.base.view.inputView.TextInputView
import com.foodsoul.presentation.feature.history.view.HistoryOrderItemView
import com.foodsoul.presentation.feature.personalinfo.view.ProcessOrderView
import com.foodsoul.presentation.feature.webpayment.view.FoodSoulWebView
import java.net.URL
import kz.FoodSoul.AtyrauHutorok.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import payment.WebPaymentFragment

// Issue 12, jobs 12 and 13: a client signed in on the stand-in with a saved address "Home", three Lemonades (2100,
// over the 2000 minimum of Atyrau / Centre) put in the basket from the menu, the basket's checkout; the order form
// sends the order (cash, or by card on the stand-in's payment page) and the history shows it.
class OrderFormJobsTest : JobTest() {

    /**
     * This is set by openOrderForm. Because it is lateinit, calling storedOrders before
     * openOrderForm throws UninitializedPropertyAccessException.
     */
    private lateinit var session: String

    // Each test has its own client: the stand-in lives for the whole class
    private fun openOrderForm(phone: String, onTheMenu: () -> Unit = {}) {
        storeAtyrauCentre()
        session = signIn(phone)
        // The address is created on the server before startApp, so the list that the address field
        // opens can offer "Home".
        post("client/addresses/add", """{"name":"Home","street":"Abay Avenue","house":"60","latitude":"47.115","longitude":"51.93"}""", session)
        startApp()
        // The hook runs after startApp and before the basket is filled, so a test can act on the
        // menu first.
        onTheMenu()
        openBasketWithALemonade()
        clickText("+")
        clickText("+")
        // The wait for a count of three comes before checkout, so the order carries all three
        // units.
        waitFor("three lemonades") { activity.basket.totalCount == 3 }
        activity.findViewById<View>(R.id.basket_go_to_personal_info).performClick()
        // Checkout first shows a dialog whose general_next button has to be pressed to reach the
        // form.
        waitFor("free delivery warning") { string(R.string.general_next) in texts() }
        clickText(string(R.string.general_next))
        // Both checks are needed: the fragment can be current before its order view has been
        // added.
        waitFor("order form") { activity.currentFragment() is PersonalInfoFragment && find(ProcessOrderView::class.java) != null }
    }

    /**
     * Required fields show " *" after their title; it is removed so a plain title still matches.
     * On failure, the message lists the screen's texts.
     */
    private fun field(title: String): TextInputView = checkNotNull(
        find(TextInputView::class.java, screen()) { title in texts(it).map { t -> t.removeSuffix(" *") } }
    ) { "no $title in ${texts(screen())}" }

    private fun fill(name: TextDataModelName, text: String) {
        field(string(name.hintResId)).getEditView().setText(text)
        // Idling the main looper lets the field's listeners run before the next step reads the
        // form.
        shadowOf(Looper.getMainLooper()).idle()
    }

    // The saved address from the list the address field opens
    private fun chooseHome() {
        tap(field(string(R.string.personal_info_select_chose_address)))
        waitFor("saved addresses") { "Home" in texts() }
        clickText("Home")
        // The form shows the chosen address in capitals, with the house number after a comma.
        waitFor("address on the form") { activity.currentFragment() is PersonalInfoFragment && "ABAY AVENUE, 60" in texts(screen()) }
    }

    // The payment field's list, then the way to pay
    private fun choosePayment(name: String) {
        tap(field(string(TextDataModelName.PAYMENT_TYPE.hintResId)))
        // The payment list opens as a popup window, so its first ListView is taken from the
        // application's latest popup.
        val list = views(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView)
            .filterIsInstance<ListView>().first()
        // first throws if no entry equals the name, which makes the test fail on a missing payment
        // option.
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it) == name }
        list.performItemClick(null, position, 0)
        waitFor("payment chosen") { name in texts(screen()) }
    }

    private fun send() {
        // The toast is reset so that getTextOfLatestToast reads only the message from this send.
        ShadowToast.reset()
        tap(checkNotNull(find(PrimaryButtonView::class.java, screen())))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * This asks the server for the history of this test's session and turns each order into a
     * JsonObject.
     */
    private fun storedOrders() = post("orders/history", "{}", session)["orders"].asJsonArray.map { it.asJsonObject }

    @Test
    fun cashOrderIsStoredOnTheStandInAndShownInTheHistory() {
        openOrderForm("7010000012")
        fill(TextDataModelName.SENDER_NAME, "Aigerim")
        fill(TextDataModelName.SENDER_PHONE_NUMBER, "7011234567")
        fill(TextDataModelName.COMMENT, "Ring twice")
        chooseHome()
        choosePayment("Cash")
        send()
        waitFor("history with the result message") {
            activity.currentFragment() is HistoryListFragment && texts().any { it.startsWith("Order ") && "is accepted" in it }
        }
        val order = storedOrders().single()
        assertEquals("Aigerim", order["name"].asString)
        assertEquals("Ring twice", order["comment"].asString)
        assertEquals("Abay Avenue", order["street"].asString)
        // On the server, a cash payment is stored with type "offline".
        assertEquals("offline", order["payment"].asJsonObject["type"].asString)
        val line = order["cart_order"].asJsonObject["items"].asJsonArray.single().asJsonObject
        assertEquals("Lemonade" to 3, line["name"].asString to line["count"].asInt)
        assertTrue(activity.basket.isEmpty)
        // The result dialog is dismissed before the order number is looked for in the history.
        clickText(activity.getString(android.R.string.ok))
        waitFor("order in the history") { "Order № ${order["number"].asString}" in texts() }
    }

    @Test
    fun eachMissingOrWrongFieldShowsItsMessageAndNothingIsSent() {
        // One field is fixed per send, in this order: name, phone, address, payment. Each toast
        // names the first check that still fails.
        openOrderForm("7010000112")
        fill(TextDataModelName.SENDER_NAME, "")
        send()
        assertEquals(string(R.string.error_empty_sender_name), ShadowToast.getTextOfLatestToast())
        fill(TextDataModelName.SENDER_NAME, "Aigerim")
        // A five-digit phone fails the format check even though the field is not empty.
        fill(TextDataModelName.SENDER_PHONE_NUMBER, "70112")
        send()
        assertEquals(string(R.string.error_incorrect_sender_phone), ShadowToast.getTextOfLatestToast())
        fill(TextDataModelName.SENDER_PHONE_NUMBER, "7011234567")
        send()
        assertEquals(string(R.string.error_empty_delivery_to), ShadowToast.getTextOfLatestToast())
        chooseHome()
        send()
        assertEquals(string(R.string.error_empty_payment_type), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.currentFragment() is PersonalInfoFragment)
        // After four refused sends the server holds no order and the three Lemonades are still in
        // the basket.
        assertTrue(storedOrders().isEmpty())
        assertEquals(3, activity.basket.totalCount)
    }

    private fun chooseCentre() {
        waitFor("districts") { activity.currentFragment() is LocationFragment && "Riverside" in texts(screen()) }
        // The click is limited to the shown screen's views.
        clickText("Centre", screen())
    }

    @Test
    fun theFormsDistrictFieldWaitsForTheChoiceMadeThere() {
        // The district chosen first on the menu's "delivery" tab: that answer is not the form's
        openOrderForm("7010000212") {
            clickText(string(R.string.menu_delivery), screen())
            chooseCentre()
            waitFor("menu") { activity.currentFragment() is MenuFragment }
        }
        // The district field's title is the city label followed by "Atyrau".
        val district = field("${string(R.string.personal_info_city)} Atyrau")
        tap(district)
        waitFor("district list") { activity.currentFragment() is LocationFragment }
        // Going back without choosing must return to the form, and the next tap must open the list
        // again.
        getRouter().navigateBack()
        waitFor("the form again") { activity.currentFragment() is PersonalInfoFragment }
        tap(district)
        chooseCentre()
        // the basket shows the prices of the district chosen
        waitFor("basket") { activity.currentFragment() is BasketFragment && LocationPrefs.getDistrict()?.name == "Centre" }
    }

    /**
     * single throws unless exactly one order is stored, so this also checks that no duplicate
     * order was created.
     */
    private fun paymentStatus() = storedOrders().single()["payment"].asJsonObject["status"].asString

    // The card order opens the stand-in's payment page; its "pay" or "fail" link is followed as the page would,
    // and the address it leads to is handed to the web view's client as a page redirect is
    private fun payOnThePage(link: String) {
        waitFor("payment page") { activity.currentFragment() is WebPaymentFragment }
        val webView = checkNotNull(find(FoodSoulWebView::class.java, screen()))
        // The page is fetched over HTTP from the last address the web view loaded, and the link is
        // taken from its HTML by id.
        val page = URL(shadowOf(webView).lastLoadedUrl).readText()
        val href = Regex("id=\"$link\" href=\"([^\"]+)\"").find(page)!!.groupValues[1]
        // If the link's response holds "url=X" (for example a refresh to X), then X is followed.
        // Otherwise the link's own address is used.
        val next = Regex("url=([^\"]+)\"").find(URL(href).readText())?.groupValues?.get(1) ?: href
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, next)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun openCardOrder(phone: String) {
        openOrderForm(phone)
        fill(TextDataModelName.SENDER_NAME, "Aigerim")
        // The card flow fills no comment, unlike the cash test.
        fill(TextDataModelName.SENDER_PHONE_NUMBER, "7011234567")
        chooseHome()
        choosePayment("Card online")
        send()
    }

    @Test
    fun cardOrderIsPaidOnThePaymentPage() {
        openCardOrder("7010000013")
        payOnThePage("pay")
        waitFor("paid") { string(R.string.payment_status_paid) in texts() && activity.currentFragment() is HistoryListFragment }
        // The server marks the order paid only after the pay link has been followed.
        assertEquals("paid", paymentStatus())
        assertTrue(activity.basket.isEmpty)
        assertTrue(shownScreen() is HistoryListFragment)
        activity.onBackPressed() // the history is a section of its own, as after a cash order: Back leads to the menu
        assertTrue(shownScreen() is MenuFragment)
    }

    @Test
    fun theFailureAddressOffersARetryAndTheOrderIsPaidOnlyAfterTheSuccessOne() {
        openCardOrder("7010000113")
        payOnThePage("fail")
        waitFor("retry prompt") { string(R.string.personal_info_payment_retry) in texts() }
        // A failure leaves the server order waiting for payment, so a later attempt can still pay
        // it.
        assertEquals("waiting_for_payment", paymentStatus())
        // The repeat button opens the payment page again for the same order.
        clickText(string(R.string.general_repeat))
        payOnThePage("pay")
        waitFor("paid") { string(R.string.payment_status_paid) in texts() }
        assertEquals("paid", paymentStatus())
    }

    @Test
    fun paidLaterFromTheOrderDetailsTheListShowsThePaymentOnReturn() {
        openCardOrder("7010000213")
        payOnThePage("fail")
        waitFor("retry prompt") { string(R.string.personal_info_payment_retry) in texts() }
        // Cancelling the retry leaves the order stored but unpaid.
        clickText(activity.getString(android.R.string.cancel))
        // later, from the side menu
        activity.setCurrentItem(MenuTypeItem.ORDER_HISTORY, false, true)
        waitFor("unpaid in the list") { activity.currentFragment() is HistoryListFragment && string(R.string.history_details_not_paid) in texts() }
        // The first order item in the list is tapped, which is this client's only order.
        tap(checkNotNull(find(HistoryOrderItemView::class.java)))
        waitFor("details") { activity.currentFragment() is OrderDetailsFragment && string(R.string.history_order_pay) in texts(screen()) }
        clickText(string(R.string.history_order_pay), screen())
        payOnThePage("pay")
        waitFor("paid") { string(R.string.payment_status_paid) in texts() }
        clickText(activity.getString(android.R.string.ok))
        // Going back must reload the list, because the list was built while the order was still
        // unpaid.
        getRouter().navigateBack()
        waitFor("the list shows it paid") {
            // Neither the not-paid label nor the pay button may remain anywhere on the screen.
            activity.currentFragment() is HistoryListFragment && find(HistoryOrderItemView::class.java) != null &&
                listOf(R.string.history_details_not_paid, R.string.history_order_pay).none { string(it) in texts() }
        }
    }
}
