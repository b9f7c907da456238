package app.chat

import android.os.Looper
import android.os.Message
import android.os.MessageQueue
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.JobTest
import app.adapter.ChatAdapter
import app.prefs.ChatPref
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.presentation.feature.notification.view.NotificationItemView
import com.google.gson.JsonObject
import kz.FoodSoul.AtyrauHutorok.R
import notifications.NotificationsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

// Jobs 28 and 29: a signed-in client chats with support at the stand-in (text, a picture, older messages,
// read ticks) and reads the stand-in's notifications.
class ChatJobsTest : JobTest() {

    private val welcome = "Hello! Write to us about your order, we answer every day."

    @Before
    fun chooseAtyrauCentreWithNoChatKept() {
        storeAtyrauCentre()
        ChatPref.saveChats(arrayListOf())
    }

    private fun openChat() {
        startApp()
        // Switches screens as the side menu does; the wait lets the fragment transaction run on
        // the main looper.
        activity.setCurrentItem(MenuTypeItem.CHAT, false, true)
        waitFor("chat") { activity.currentFragment() is ChatFragment }
    }

    private fun chatAdapter() = activity.findViewById<RecyclerView>(R.id.chat_recycler).adapter as ChatAdapter

    /**
     * Null texts become "", so picture-only messages still count in sizes and positions.
     */
    private fun shownMessages() = chatAdapter().currentList.map { it.text.orEmpty() }

    /**
     * Oldest first, as the assertions index it: the welcome from "operator" is element 0.
     */
    private fun stored(session: String) = post("chat/messages", "{}", session)["data"].asJsonArray.map { it.asJsonObject }

    private fun send(text: String) {
        // type() fills the first EditText of the screen on top, and tap() climbs from the button
        // to the nearest view with a click listener.
        type(text)
        tap(activity.findViewById(R.id.send_message_button))
    }

    /**
     * [answer] is a string resource id, clicked by its translated text: R.string.general_yes or
     * R.string.general_no.
     */
    private fun attachPictureAnswering(answer: Int) {
        tap(activity.findViewById(R.id.send_file_button))
        pickPictureFromGallery()
        waitFor("send image question") { string(R.string.chat_send_image_message_dialog) in texts() }
        clickText(string(answer))
    }

    @Test
    fun theOperatorsWelcomeShowsAndTextAndAPictureAreSent() {
        val session = signIn("7081234567")
        openChat()
        waitFor("welcome") { welcome in shownMessages() }
        send("Where is my order?")
        waitFor("message shown") { "Where is my order?" in shownMessages() }
        attachPictureAnswering(R.string.general_yes)
        waitFor("picture shown") { chatAdapter().currentList.any { !it.image.isNullOrEmpty() } }
        val messages = stored(session)
        // Three stored messages: the welcome, the text, then the picture; the image path is
        // checked by prefix only.
        assertEquals(listOf("operator", "client", "client"), messages.map { it["from"].asString })
        assertEquals("Where is my order?", messages[1]["text"].asString)
        assertTrue(messages[2]["image"].asString.startsWith("uploads/image_"))
    }

    @Test
    fun noToTheQuestionSendsNoPicture() {
        val session = signIn("7091234567")
        openChat()
        waitFor("welcome") { welcome in shownMessages() }
        attachPictureAnswering(R.string.general_no)
        waitFor("question closed") { string(R.string.chat_send_image_message_dialog) !in texts() }
        // Only the welcome is stored, and only the welcome is shown.
        assertEquals(1, stored(session).size)
        assertEquals(listOf(welcome), shownMessages())
    }

    @Test
    fun olderMessagesComeOnPull() {
        val session = signIn("7101234567")
        (1..25).forEach { post("chat/send", """{"message":"Message $it"}""", session) }
        openChat()
        waitFor("the last page") { shownMessages().size == 20 }
        // A page of 20 from 25 messages holds 6..25, so "Message 6" comes first (25 - 20 + 1).
        assertEquals("Message 6", shownMessages().first())
        // The pull's listener, as the swipe gesture calls it
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.chat_swipe)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
            as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The older page adds the remaining 5, and the list must then read 1..25 in order.
        waitFor("older messages") { shownMessages().size == 25 }
        assertEquals((1..25).map { "Message $it" }, shownMessages())
        assertEquals(25, ChatPref.getChats().size)
    }

    // The tick of the row showing [text]: delivered, then read
    private fun tick(text: String, id: Int): Boolean {
        val recycler = activity.findViewById<RecyclerView>(R.id.chat_recycler)
        // Only rows attached to the RecyclerView are searched; a missing row gives false, which
        // waitFor treats as not yet.
        val row = (0 until recycler.childCount).map { recycler.getChildAt(it) }.firstOrNull { text in texts(it) } ?: return false
        return row.findViewById<ImageView>(id).visibility == View.VISIBLE
    }

    @Test
    fun readTicksFollowTheOperator() {
        val session = signIn("7111234567")
        openChat()
        send("Is the kitchen open?")
        waitFor("delivered tick") { tick("Is the kitchen open?", R.id.message_status_delivered) }
        // The operator reads it a moment later; the screen asks about it while shown
        waitFor("read tick") { tick("Is the kitchen open?", R.id.message_status_read) }
        assertEquals("readed", stored(session).last()["status"].asString)
    }

    // The chat's polls queued on the main looper
    private fun queuedPolls(): Int {
        // Reads a private Message field by reflection: mMessages of the queue is its head, each
        // Message's next links to the following one, and null ends the sequence.
        val next = { type: Class<*>, name: String, of: Any -> type.getDeclaredField(name).apply { isAccessible = true }.get(of) as Message? }
        return generateSequence(next(MessageQueue::class.java, "mMessages", Looper.getMainLooper().queue)) { next(Message::class.java, "next", it) }
            .count { it.callback?.javaClass?.enclosingClass == ChatFragment::class.java }
    }

    @Test
    fun theChatAsksForNewMessagesOnlyWhileItIsShown() {
        signIn("7131234567")
        openChat()
        waitFor("welcome") { welcome in shownMessages() }
        // Exactly one poll while shown; after returning, still one and not two.
        assertEquals(1, queuedPolls())
        activity.setCurrentItem(MenuTypeItem.NOTIFICATION, false, true)
        waitFor("no poll after leaving") { queuedPolls() == 0 }
        activity.setCurrentItem(MenuTypeItem.CHAT, false, true)
        waitFor("chat again") { activity.currentFragment() is ChatFragment }
        assertEquals(1, queuedPolls())
    }

    private fun openNotifications() {
        startApp()
        activity.setCurrentItem(MenuTypeItem.NOTIFICATION, false, true)
        waitFor("notifications screen") { activity.currentFragment() is NotificationsFragment }
    }

    @Test
    fun notificationsShowAndAnOpenedOneIsStoredAsRead() {
        val session = signIn("7121234567")
        openNotifications()
        val titles = listOf("Promo", "New rolls", "Welcome")
        waitFor("notifications") { texts().containsAll(titles) }
        tap(checkNotNull(find(NotificationItemView::class.java) { "New rolls" in texts(it) }))
        var read = mapOf<String, Boolean>()
        waitFor("stored as read") {
            read = post("notifications", "{}", session)["notifications"].asJsonArray.map { it.asJsonObject }
                .associate { it["title"].asString to it["read"].asBoolean }
            read["New rolls"] == true
        }
        assertEquals(mapOf("Promo" to false, "New rolls" to true, "Welcome" to false), read)
        waitFor("all still shown") { texts().containsAll(titles) }
    }

    @Test
    fun withNoneStoredTheEmptyStateShows() {
        val store = server.store
        val saved: List<JsonObject> = synchronized(store) { store.notifications.toList().also { store.notifications.clear(); store.touch("notifications") } }
        try {
            openNotifications()
            waitFor("empty state") { string(R.string.notification_empty) in texts() }
        } finally {
            synchronized(store) { store.notifications.addAll(saved); store.touch("notifications") }
        }
    }
}
