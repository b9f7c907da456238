/*
 * Shows a chat conversation and keeps it current. A main-thread poll every ten seconds fetches
 * either the whole chat or only newer messages, and pull-to-refresh fetches older ones, all
 * through loadMessages. Each fetched page is merged into the single messages list by id, sorted by
 * id, cached through ChatPref and handed to the adapter by scrollToBottom. Sending text or an
 * image sets a shared loading flag that blocks further sends and the attachment menu until the
 * request finishes. Read receipts go out for messages that are not yet READED and not from
 * ChatUser.OPERATOR, and the reply marks the matching messages as read.
 */
package app.chat

import app.dialog.accentColor
import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapter.ChatAdapter
import app.base.ToolbarFragment
import app.callbacks.ErrorReportingResultHandler
import app.cart.ImagePicker
import app.di.AppComponent
import app.dialog.hide
import app.dialog.isNotEmpty
import app.dialog.setVisibilityState
import app.dialog.show
import app.dialog.showAttentionResourceFor
import app.dialog2.addButton
import controller.RequestExecutor
import com.google.gson.JsonObject
import permissions.PermissionBuilder
import app.prefs.ChatPref
import app.prefs.SettingsPreferences
import app.ui.DrawableTintHelper
import app.ui.ToolbarThemeHelper
import app.ui.attachKeyboardUtil
import api.command.GetChatCommand
import api.command.SendChatMessageCommand
import api.command.SendMessageStatusesCommand
import api.command.UploadImageCommand
import com.foodsoul.data.dto.chat.ChatUser
import com.foodsoul.data.dto.chat.Message
import com.foodsoul.data.dto.chat.MessageStatus
import com.foodsoul.data.dto.chat.MessageStatusBody
import com.foodsoul.data.ws.response.GetChatResponse
import com.foodsoul.data.ws.response.MessageStatusesResponse
import com.foodsoul.data.ws.response.SuccessResponse
import com.foodsoul.domain.exception.NoInternetException
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import com.google.android.material.color.MaterialColors
import java.io.File
import kz.FoodSoul.AtyrauHutorok.R

class ChatFragment : ToolbarFragment() {
    /**
     * Sorted by ascending id after each merge. loadMessages uses the first and last ids as paging
     * cursors, so this order matters. The first poll tick that finds the list empty replaces it
     * with the cached chat.
     */
    private var messages: ArrayList<Message> = arrayListOf()
    private var adapter: ChatAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var layoutManager: LinearLayoutManager? = null
    private var swipeRefresh: SwipeRefreshLayout? = null
    private var sendButton: ImageButton? = null
    private var sendFileButton: ImageButton? = null
    private var inputText: EditText? = null
    /**
     * True from dispatching a send request until its success or error handler calls showIdleState.
     * While it is true, sendMessage, sendFile and openAttachmentMenu return without doing
     * anything.
     */
    private var loading = false
    private var progressBar: ProgressBar? = null
    private var scrollDownButton: ImageButton? = null
    private var attachmentPicker: ImagePicker? = null
    /**
     * Set by the scroll listener when the last fully visible item is fewer than five from the end.
     * For example, 20 items with item 16 last visible gives 20 - 16 = 4, so it is true.
     * mergeMessages reads it when deciding whether LOAD_NEW results scroll the list.
     */
    private var atEnd: Boolean = true
    private var chatBackground: LinearLayout? = null

    /**
     * A gallery result is passed to the picker as ACTION_GALLERY. If the picker returns a file,
     * the user is asked to confirm before anything is uploaded.
     */
    private val imageLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            attachmentPicker?.handleActivityResult(
                ImagePicker.ACTION_GALLERY,
                result.resultCode,
                result.data
            )?.let { showSendImageDialog(it) }
        }

    /**
     * Works like imageLauncher but reports the result as ACTION_CAMERA, matching the action the
     * picker launched through it.
     */
    private val fileLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            attachmentPicker?.handleActivityResult(
                ImagePicker.ACTION_CAMERA,
                result.resultCode,
                result.data
            )?.let { showSendImageDialog(it) }
        }

    companion object {
        fun create() = ChatFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_chat, container, false)
        recyclerView = view.findViewById(R.id.chat_recycler)
        swipeRefresh = view.findViewById(R.id.chat_swipe)
        sendButton = view.findViewById(R.id.send_message_button)
        sendFileButton = view.findViewById(R.id.send_file_button)
        inputText = view.findViewById(R.id.chat_text_input)
        progressBar = view.findViewById(R.id.chat_progress_bar)
        scrollDownButton = view.findViewById(R.id.scroll_down_button)
        chatBackground = view.findViewById(R.id.chat_background)
        return view
    }

    /**
     * Re-submits the current list without scrolling each time the screen resumes.
     */
    override fun onResume() {
        super.onResume()
        scrollToBottom(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        attachKeyboardUtil()

        val toolbar = view.findViewById<FSToolbar>(R.id.chat_toolbar)

        setupToolbar(toolbar)

        adapter = ChatAdapter()

        sendButton?.setOnClickListener { sendMessage() }
        scrollDownButton?.setOnClickListener { recyclerView?.smoothScrollToPosition(adapter?.itemCount ?: 1) }
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val firstVisable = layoutManager?.findFirstCompletelyVisibleItemPosition()
                val lastVisable = layoutManager?.findLastCompletelyVisibleItemPosition()
                val itemCount = adapter?.itemCount ?: 0
                // True when the list is empty, or when every item fits on screen at once (first
                // fully visible item is 0 and last is itemCount - 1). In that case there is
                // nothing to scroll to, so the button is never requested.
                val isOnFirstPage = itemCount == 0 || (
                        firstVisable != null
                                && firstVisable == 0
                                && lastVisable != null
                                &&  lastVisable == itemCount - 1)
                // The values are null only while layoutManager is unset, which makes atEnd false.
                atEnd = firstVisable != null && lastVisable != null && itemCount - lastVisable < 5
                // The state changes only on vertical movement. It is true only while scrolling
                // down (dy > 0) on a list longer than the screen and away from the end, and false
                // on any upward scroll.
                if (dy != 0) {
                    scrollDownButton?.setVisibilityState(dy > 0 && !isOnFirstPage && !atEnd)
                }
            }
        })

        val chat = SettingsPreferences.getRegionalSettings()?.chat
        // The attachment button is shown only when regional chat settings exist and enable
        // uploadFiles. Missing settings hide it.
        sendFileButton?.visibility = if (chat?.uploadFiles == true) View.VISIBLE else View.GONE
        sendFileButton?.setOnClickListener { openAttachmentMenu() }

        layoutManager = LinearLayoutManager(requireContext())
        // stackFromEnd anchors a short chat to the bottom, next to the input field, while items
        // keep ascending-id order from top to bottom.
        layoutManager?.stackFromEnd = true
        layoutManager?.reverseLayout = false
        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = layoutManager
        recyclerView?.smoothScrollToPosition(0)

        swipeRefresh?.setColorSchemeColors(requireContext().accentColor)
        // Pull-to-refresh pages backwards from the oldest loaded message. Both result handlers in
        // loadMessages clear the spinner.
        swipeRefresh?.setOnRefreshListener { loadMessages(LoadMode.LOAD_PREV) }

        applyTheme()

        // The poll runs on the main thread. Its first run comes on the next loop pass, then it
        // reposts itself every 10 seconds until the view lifecycle is destroyed, including while
        // the fragment is paused.
        val handler = Handler(Looper.getMainLooper())
        val screen = viewLifecycleOwner.lifecycle
        handler.post(object : Runnable {
            override fun run() {
                if (screen.currentState == Lifecycle.State.DESTROYED) return // the screen has gone, and its poll with it
                // Network work happens only while the fragment is resumed. A tick that skips the
                // work still reschedules itself below.
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    if (messages.size > 0) {
                        loadMessages(LoadMode.LOAD_NEW)
                    } else {
                        // With nothing loaded yet, the cached chat is shown first and a full load
                        // follows. LOAD sends no cursor, so the request is the same whether or not
                        // the cache was empty.
                        messages = ChatPref.getChats()
                        loadMessages(LoadMode.LOAD)
                    }
                    // chat was read once when the view was created, so each tick uses that same
                    // settings value.
                    if (chat?.updateMessageStatuses == true) {
                        sendReadStatuses()
                    }
                }
                handler.postDelayed(this, 10_000)
            }
        })
        // The picker receives two permission requests: storage read/write, and camera.
        attachmentPicker = ImagePicker(requireContext(),
            PermissionBuilder.of(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).build(),
            PermissionBuilder.of(
                this,
                Manifest.permission.CAMERA
            ).build())

        // 146 and 147 are the picker's request codes, matched by the two launchers above
        attachmentPicker?.setIntentLauncher { intent, action ->
            when(action) {
                // Each action is routed to the launcher whose callback reports that same action
                // back to handleActivityResult.
                ImagePicker.ACTION_GALLERY -> launchExternal(intent, imageLauncher)
                ImagePicker.ACTION_CAMERA -> launchExternal(intent, fileLauncher)
            }
        }
    }

    /**
     * LOAD fetches without a cursor. LOAD_PREV asks for messages before the first held id, and
     * LOAD_NEW for messages after the last held id.
     */
    private enum class LoadMode {
        LOAD,
        LOAD_PREV,
        LOAD_NEW
    }

    /**
     * When the list is empty no cursor is added, so every mode sends the same cursor-free request.
     * For example, with held ids 5 to 12, LOAD_NEW sends after_message_id 12 and LOAD_PREV sends
     * before_message_id 5.
     */
    private fun loadMessages(loadMode: LoadMode) {
        val params = JsonObject()
        if (messages.isNotEmpty()) {
            when (loadMode) {
                LoadMode.LOAD_PREV -> params.addProperty("before_message_id", messages.first().id)
                LoadMode.LOAD_NEW -> params.addProperty("after_message_id", messages.last().id)
                else -> {}
            }
        }
        val command = GetChatCommand(params)

        val handler = ErrorReportingResultHandler<GetChatResponse>()
        // A failure only stops the refresh spinner and logs the offline case; the messages already
        // shown are kept.
        handler.setOnError { it ->
            swipeRefresh?.isRefreshing = false
            if (it is NoInternetException) {
                Log.e("ChatFragment", "NoInternetException")
            }
        }
        handler.setOnSuccess {
            it.data?.let {
                // An empty page is ignored entirely: no merge, no read receipts and no cache
                // write.
                if (it.isNotEmpty()) {
                    mergeMessages(it, loadMode)
                }
            }
            swipeRefresh?.isRefreshing = false
        }
        RequestExecutor.execute(foodSoulController, command, handler)
    }

    /**
     * Collects the ids of messages that are neither READED nor from ChatUser.OPERATOR, and sends
     * nothing when none remain. Errors are ignored, so the same ids are sent again on the next
     * poll tick or merge.
     */
    private fun sendReadStatuses() {
        val statusBody = MessageStatusBody( messages
            .filter { it.status != MessageStatus.READED && it.from != ChatUser.OPERATOR}
            .mapTo(ArrayList()) { it.id }
        )
        if (statusBody.messagesIds.isNotEmpty()) {
            val command= SendMessageStatusesCommand(statusBody)
            val handler = ErrorReportingResultHandler<MessageStatusesResponse>()
            handler.setOnError { }
            handler.setOnSuccess { resp ->
                applyReadStatuses(resp.statuses)
            }
            RequestExecutor.execute(foodSoulController, command, handler)
        }
    }


    /**
     * Marks each message whose id, as a string key, maps to true; a false value, a missing key or
     * a null map leaves it unchanged. For example, {"7": true, "8": false} marks only message 7.
     * Any change re-submits the list without scrolling.
     */
    private fun applyReadStatuses(statuses : Map<String, Boolean>?) {
        var hasChanges = false
        messages.listIterator().let {
            while(it.hasNext()) {
                val message = it.next()
                val id = message.id.toString()
                if (statuses != null && statuses.containsKey(id) && statuses[id] == true) {
                    message.setReadedStatus()
                    hasChanges = true
                }
            }
        }
        if (hasChanges) {
            scrollToBottom(false)
        }
    }

    /**
     * A null file, or a call while another send is in progress, is dropped silently. The sending
     * state is set right after dispatch, and a successful upload is followed by a LOAD_NEW fetch.
     */
    private fun sendFile(file: File?) {
        file?.let { file ->
            if (!loading) {
                val command = UploadImageCommand(file)
                val handler = ErrorReportingResultHandler<SuccessResponse>()
                handler.setOnError {
                    showIdleState()
                    if (it is NoInternetException) {
                        Log.e("ChatFragment", "NoInternetException")
                    }
                }
                handler.setOnSuccess { _ ->
                    loadMessages(LoadMode.LOAD_NEW)
                    showIdleState()
                }
                RequestExecutor.execute(foodSoulController, command, handler)
                showSendingState()
            }
        }
    }

    /**
     * The upload starts only when the user taps yes and the fragment is still added at that
     * moment. Tapping no does nothing.
     */
    private fun showSendImageDialog(file: File) {
        showAttentionResourceFor(
            R.string.chat_send_image_message_dialog
        ) {
            addButton(R.string.general_yes, onClick = {
                if (isAdded) {
                    sendFile(file)
                }
            })
            addButton(R.string.general_no, onClick = { })
        }
    }

    /**
     * Sends the input text as the message property. The field is cleared only on success, so a
     * failed send keeps the typed text.
     */
    private fun sendMessage() {
        if (loading) return
        val params = JsonObject()
        params.addProperty("message", inputText?.text.toString())
        val command = SendChatMessageCommand(params)
        val handler = ErrorReportingResultHandler<SuccessResponse>()
        handler.setOnError { it ->
            if (it is NoInternetException) {
                Log.e("ChatFragment", "NoInternetException")
            }
            showIdleState()
        }
        handler.setOnSuccess {
            inputText?.setText("")
            loadMessages(LoadMode.LOAD_NEW)
            showIdleState()
        }
        RequestExecutor.execute(foodSoulController, command, handler)
        showSendingState()
    }

    /**
     * The attachment button and input field get the toolbar background colour; the send and scroll
     * buttons get the accent colour, with their icons filtered to colorButtonText. The chat
     * background is white for the BRIGHT toolbar theme and colorToolbar otherwise. Black is the
     * fallback for every attribute lookup.
     */
    private fun applyTheme() {
        val color = ToolbarThemeHelper.getToolbarBackgroundColor(requireContext())
        sendFileButton?.background?.setTint(color)
        inputText?.background?.setTint(color)
        inputText?.setTextColor(MaterialColors.getColor(requireContext(), R.attr.colorMainText, Color.BLACK))
        DrawableTintHelper.applyTint(
            sendButton?.background,
            requireContext().accentColor,
            DrawableTintHelper.TintMode.SRC
        )
        DrawableTintHelper.applyTint(
            scrollDownButton?.background,
            requireContext().accentColor,
            DrawableTintHelper.TintMode.SRC
        )
        val btnTextColor = MaterialColors.getColor(requireContext(), R.attr.colorButtonText, Color.BLACK)
        sendButton?.setColorFilter(btnTextColor)
        scrollDownButton?.setColorFilter(btnTextColor)

        val toolbarBackgroundColor = when (ToolbarThemeHelper.getToolbarTheme(requireContext())) {
            ToolbarThemeHelper.ToolbarTheme.BRIGHT -> Color.WHITE
            else -> MaterialColors.getColor(requireContext(), R.attr.colorToolbar, Color.BLACK)
        }
        chatBackground?.setBackgroundColor(
            toolbarBackgroundColor
        )
    }

    /**
     * Reverses showSendingState: shows the send button again, hides the progress bar and releases
     * the loading lock.
     */
    private fun showIdleState() {
        loading = false
        sendButton?.let { it.show() }
        progressBar?.let { it.hide() }
    }

    private fun showSendingState() {
        loading = true
        sendButton?.let { it.hide() }
        progressBar?.let { it.show() }
    }

    /**
     * Appends only ids not already held, so overlapping pages add no duplicates, then sorts by id
     * so that an older page lands at the top. Every merge also triggers a read-receipt pass and
     * writes the whole list to ChatPref.
     */
    private fun mergeMessages(list: List<Message>, loadMode: LoadMode) {
        val ids = messages.map { it.id }
        var scrollDown = false
        // For LOAD_PREV the flag always ends false, so older pages never pull the view down. LOAD
        // always scrolls. LOAD_NEW scrolls when the message is from CLIENT or the list was near
        // the end.
        list.forEach {
            if (!ids.contains(it.id)) {
                messages.add(it)
            }
            // only the last received message decides whether to scroll down
            scrollDown = it.from == ChatUser.CLIENT && loadMode === LoadMode.LOAD_NEW || atEnd && loadMode == LoadMode.LOAD_NEW || loadMode == LoadMode.LOAD
        }
        sendReadStatuses()
        if (messages.size > 1) {
            messages.sortWith(compareBy { it.id })
        }
        scrollToBottom(scrollDown)
        ChatPref.mergeChats(messages)
    }

    /**
     * Submits clone() results rather than the held Message objects, building a new list on every
     * call.
     */
    private fun scrollToBottom(scrollDown: Boolean) {
        adapter?.submitList(messages.map { message -> message.clone() })
        if (scrollDown) {
            // The scroll waits for the next global layout after the submit, and the listener
            // removes itself so it fires only once per call.
            recyclerView
                ?.viewTreeObserver
                ?.let { it ->
                    it.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            recyclerView?.smoothScrollToPosition(adapter?.itemCount ?: 1)
                            recyclerView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                        }
                    })
                }
        }
    }

    override fun injectComponent(appComponent: AppComponent) {
        appComponent.inject(this)
    }


    /**
     * Blocked while a send is in progress, so a second upload cannot be started from the menu.
     */
    private fun openAttachmentMenu() {
        if (loading) return
        attachmentPicker?.showImageSourceDialog()
    }
}
