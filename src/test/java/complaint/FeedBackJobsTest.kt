/*
 * Drives the reviews screen of the running app against the test server: tests sign a client in,
 * may place an order by posting to the server directly, open the reviews page, then check both
 * what the screen shows and what the server stored. Every test starts with a district stored, and
 * every test ends with the feedback bans wiped, because bans persist and a hidden review would
 * break text checks in later tests. Stored reviews and complaints are read back through post() or
 * from server.store under its lock.
 */
package complaint

import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import app.JobTest
import app.prefs.FeedbackBanPref
import app.prefs.LocationPrefs
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.presentation.feature.feedback.view.FeedBackItemView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import feedback2.ComplaintView
import java.net.HttpURLConnection
import java.net.URL
import kz.FoodSoul.AtyrauHutorok.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

// Jobs 26 and 27: a signed-in client with an order placed at the stand-in reviews it on the reviews screen
// (a rating, a text, a photo from the gallery), and complains about somebody's review, which then stays hidden.
class FeedBackJobsTest : JobTest() {

    /**
     * Gives placeOrder a stored branch id for its X-Branch-Id header.
     */
    @Before
    fun chooseAtyrauCentre() = storeAtyrauCentre()

    @After
    fun forgetBans() {
        // Both the set getFeedbackBans returns and the stored preference are emptied, so a ban
        // from one test cannot hide a review in the next.
        FeedbackBanPref.getFeedbackBans().clear()
        FeedbackBanPref.clear()
    }

    // An order of one Margherita 30 cm at the stored district, sent as SendOrderCommand sends it; its number
    private fun placeOrder(session: String): String {
        // The order goes straight to the server, so the test needs no pass through the app's order
        // form.
        val connection = URL("http://127.0.0.1:${server.port}/orders/new").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("X-Session-Id", session)
        connection.setRequestProperty("X-Branch-Id", LocationPrefs.getBranchId().toString())
        connection.outputStream.use {
            it.write("""{"name":"Aigerim","cart_order":{"items":[{"parameter_id":11,"count":1}]}}""".toByteArray())
        }
        val answer = connection.inputStream.reader().use { JsonParser.parseReader(it).asJsonObject }
        // The number is returned so a test can match it against the order_number of the published
        // review.
        return answer["data"].asJsonObject["number"].asString
    }

    private fun openReviews() {
        startApp()
        activity.setCurrentItem(MenuTypeItem.REVIEWS, false, true)
        // Waiting for a seeded review's text, not just the fragment, makes sure the list has
        // loaded before a test reads it.
        waitFor("reviews") { activity.currentFragment() is FeedBackFragment && "The rolls were a little late." in texts() }
    }

    // The one order waiting for a review is chosen in the form; the rating "Good"
    private fun rateGood() {
        // The prompt vanishing and a radio button appearing together mean the single waiting order
        // has been picked and the rating choices are drawn.
        waitFor("order to review") { string(R.string.feedback_order_prompt) !in texts() && find(RadioButton::class.java) != null }
        find(RadioButton::class.java) { it.text == string(R.string.feedback_type_good) }!!.performClick()
    }

    private fun waitingOrders(session: String) = post("feedbacks/orders", "{}", session)["data"].asJsonArray

    @Test
    fun aReviewWithAPhotoIsStoredAndListedAfterModeration() {
        val session = signIn("7041234567")
        val number = placeOrder(session)
        openReviews()
        rateGood()
        type("Hot and on time")
        clickText(string(R.string.feedback_attach_photo))
        pickPictureFromGallery()
        waitFor("photo attached") { find(ImageView::class.java) { it.id == R.id.send_feedback_attachment } != null }
        clickText(string(R.string.feedback_send_button))
        waitFor("moderation message") { string(R.string.feedback_published_after_checking_moderator) in texts() }
        clickText(string(R.string.general_good))
        waitFor("no order left to review") { string(R.string.feedback_no_orders) in texts() }
        // Zero waiting orders shows the server took the review for that order.
        assertEquals(0, waitingOrders(session).size())
        // The moderator publishes it on the stand-in; then "my reviews" shows it
        var mine = listOf<JsonObject>()
        // Polled, because the client's list is empty until the review is published; the last read
        // stays in mine for the checks below.
        waitFor("published") {
            mine = post("feedbacks", """{"type":"client"}""", session)["feedbacks"].asJsonArray.map { it.asJsonObject }
            mine.isNotEmpty()
        }
        assertEquals("Hot and on time", mine[0]["text"].asString)
        assertEquals("good", mine[0]["status"].asString)
        assertEquals(number, mine[0]["order_number"].asString)
        // The image path proves the gallery photo was uploaded with the review.
        assertTrue(mine[0]["image"].asString.startsWith("uploads/image_"))
        // The second tab lists only the client's own reviews, so the seeded review must be absent
        // there.
        find(TabLayout::class.java)!!.getTabAt(1)!!.select()
        waitFor("my review shown") { "Hot and on time" in texts() && "The rolls were a little late." !in texts() }
    }

    @Test
    fun anEmptyReviewIsRefusedAndNothingSent() {
        val session = signIn("7051234567")
        placeOrder(session)
        openReviews()
        rateGood()
        clickText(string(R.string.feedback_send_button))
        waitFor("empty message") { string(R.string.feedback_empty_message) in texts() }
        // The order still waits and the client has no review, so the refused text never reached
        // the store.
        assertEquals(1, waitingOrders(session).size())
        assertTrue(post("feedbacks", """{"type":"client"}""", session)["feedbacks"].asJsonArray.isEmpty)
    }

    // A review whose date the stand-in's text order puts first (its day has one digit) is listed by date, the newest first
    @Test
    fun reviewsAreListedByDateTheNewestFirst() {
        // Its one-digit day puts it first in plain string order but last by real date; the
        // expected list below checks the date order.
        val late = JsonParser.parseString(
            """{"id": "9", "name": "Saule", "text": "Kind staff.", "status": "good", "date": "2024-02-9 12:00:00"}"""
        ).asJsonObject
        // Added under the store's lock and removed in finally, so other tests see the seeded
        // reviews only.
        synchronized(server.store) { server.store.feedbacks.add(late) }
        try {
            openReviews()
            waitFor("three reviews") { "Kind staff." in texts() }
            // The filter keeps just the three review texts and drops other labels ending in a full
            // stop.
            assertEquals(listOf("The rolls were a little late.", "Fast delivery, hot pizza.", "Kind staff."),
                texts().filter { it.endsWith(".") && (it.startsWith("The rolls") || it.startsWith("Fast") || it.startsWith("Kind")) })
        } finally {
            synchronized(server.store) { server.store.feedbacks.remove(late) }
        }
    }

    private fun complainAbout(review: String, text: String) {
        // The button is looked up inside the item holding that review, so the complaint targets it
        // and not another review.
        clickText(string(R.string.general_complain), checkNotNull(find(FeedBackItemView::class.java) { review in texts(it) }))
        waitFor("complaint dialog") { string(R.string.complaint_title_for_dialog) in texts() }
        clickText(string(R.string.general_complain))
        waitFor("complaint form") { find(ComplaintView::class.java) != null }
        val form = find(ComplaintView::class.java)!!
        find(EditText::class.java, form)!!.setText(text)
        // Scoping the click to the form presses its own complain button, not the dialog's.
        clickText(string(R.string.general_complain), form)
    }

    private fun complaints() = synchronized(server.store) { server.store.complaints.map { it["feedback_id"].asString } }

    @Test
    fun aComplaintIsStoredAndTheReviewHidden() {
        signIn("7061234567")
        openReviews()
        complainAbout("The rolls were a little late.", "Not about the food")
        waitFor("complaint sent") { string(R.string.complaint_has_been_sent) in texts() }
        clickText(string(R.string.general_good))
        waitFor("review hidden") { "The rolls were a little late." !in texts() && "Fast delivery, hot pizza." in texts() }
        // The ban is kept under the review's id, the same id the server's complaint carries.
        assertTrue("2" in FeedbackBanPref.getFeedbackBans())
        assertTrue("2" in complaints())
    }

    @Test
    fun anEmptyComplaintIsRefusedAndABannedReviewStaysHidden() {
        // Banned before the screen opens, so that review must be left out from the first draw.
        FeedbackBanPref.addFeedbackBan("1")
        // Snapshot of the complaints already stored, compared at the end to show the empty
        // complaint sent nothing.
        val sent = complaints()
        signIn("7061234567")
        openReviews()
        assertFalse("Fast delivery, hot pizza." in texts())
        complainAbout("The rolls were a little late.", "")
        waitFor("empty complaint message") { string(R.string.cant_send_empty_complaint) in texts() }
        // A refused complaint adds no ban, so the review it targeted stays listed.
        assertFalse("2" in FeedbackBanPref.getFeedbackBans())
        assertEquals(sent, complaints())
    }
}
