package com.foodsoul.presentation.feature.widget

import android.appwidget.AppWidgetManager
import android.view.View
import android.widget.TextView
import app.JobTest
import app.di.JsonProvider
import app.order.countdown.OrderCountdownTimer
import com.foodsoul.data.dto.history.Order
import com.foodsoul.domain.App
import java.net.HttpURLConnection
import java.net.URL
import kz.FoodSoul.AtyrauHutorok.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

// Issue job 39: the home-screen widget shows the time until the signed-in client's active order is ready,
// from the order history of the backend stand-in; "no order" when there is none.
class WidgetJobsTest : JobTest() {

    private val manager get() = AppWidgetManager.getInstance(App.instance)

    /**
     * Reads widget_time from the remote views last set for the widget with this id.
     */
    private fun timeShown(id: Int) = shadowOf(manager).getViewFor(id).findViewById<TextView>(R.id.widget_time).text.toString()

    // An order of a Lemonade for delivery in Centre (60 minutes), placed as the order form places it
    private fun placeOrder(session: String) {
        val connection = URL("http://127.0.0.1:${server.port}/orders/new").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("X-Session-Id", session)
        connection.setRequestProperty("X-Branch-Id", "101")
        connection.outputStream.use { it.write("""{"items":[{"id":51,"count":1}],"street":"Abay","house":"1"}""".toByteArray()) }
        // The answer must report success, or there is no order for the widget to find.
        assertTrue(connection.inputStream.reader().use { it.readText() }.contains("\"success\":true"))
    }

    @Test
    fun widgetShowsNoOrderThenTheTimeLeftOfTheActiveOrder() {
        storeAtyrauCentre()
        val session = signIn()
        val id = shadowOf(manager).createWidget(TimeOrderAppWidget::class.java, R.layout.widget_time_order)
        val noOrder = App.instance.getString(R.string.widget_no_order)
        waitFor("no order") { timeShown(id) == noOrder }
        placeOrder(session)
        // the kitchen confirmed it half a minute later (the stand-in's first status step)
        server.store.orders.last().paidAt = System.currentTimeMillis() - 31_000
        // a tap on the widget refreshes it
        shadowOf(manager).getViewFor(id).findViewById<View>(R.id.widget_root).performClick()
        // Sixty minutes from a stamp about half a minute old leaves 59 and some seconds, hence
        // 00:5x:xx.
        waitFor("countdown") { Regex("00:5\\d:\\d\\d").matches(timeShown(id)) }
    }

    private fun order(json: String): Order = JsonProvider.serializer().fromJson(json, Order::class.java)

    @Test
    fun countdownRunsFromTheOrdersStampOnlyWhileTheOrderIsUnderWay() {
        // The stamp is in seconds, 600 s in the past, while millisLeft answers in milliseconds.
        val stamp = System.currentTimeMillis() / 1000 - 600
        val cooking = order("""{"status":"in_kitchen","timestamp_countdown":"$stamp","minutes_to_done":"30"}""")
        // 30 minutes from ten minutes ago: about twenty left
        assertTrue(OrderCountdownTimer.millisLeft(cooking) in 19 * 60_000L..20 * 60_000L)
        // missing or non-numeric fields give no time at all
        assertEquals(0L, OrderCountdownTimer.millisLeft(order("""{"status":"in_kitchen","minutes_to_done":"30"}""")))
        assertEquals(0L, OrderCountdownTimer.millisLeft(order("""{"status":"in_kitchen","timestamp_countdown":"x","minutes_to_done":"30"}""")))
        // new, done, cancelled or overdue orders are not counted down
        val waiting = order("""{"status":"not_processed","timestamp_countdown":"$stamp","minutes_to_done":"30"}""")
        val done = order("""{"status":"done","timestamp_countdown":"$stamp","minutes_to_done":"30"}""")
        // Five minutes from a stamp ten minutes old has run out, so this order is overdue although
        // it is in transit.
        val late = order("""{"status":"in_transit","timestamp_countdown":"$stamp","minutes_to_done":"5"}""")
        assertNull(TimeOrderAppWidget.activeOrder(listOf(waiting, done, late)))
        // The order under way is picked out of the list, here from last place.
        assertSame(cooking, TimeOrderAppWidget.activeOrder(listOf(waiting, done, late, cooking)))
    }
}
