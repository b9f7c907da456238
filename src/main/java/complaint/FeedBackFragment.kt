/*
 * Runs a feedback screen that lists feedbacks, sends new feedback with an optional image, and
 * sends complaints about single feedbacks. The inflated root view is cast to FeedBackView, and its
 * callbacks route list loads, paged loads, sends and attach clicks into commands run through
 * foodSoulController. ImagePicker asks the fragment to launch intents, and the two result
 * launchers pass each result back to the picker and any returned file on to the view. Complaints
 * start from the adapter's dialog and end in sendComplaint.
 */
package complaint

import app.dialog.showAttentionResourceFor
import app.dialog.showAttentionMessageFor
import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import app.analytics2.FeedbackEvents
import app.base.ToolbarFragment
import app.callbacks.ErrorReportingResultHandler
import app.callbacks.ResultHandler
import app.cart.ImagePicker
import app.di.AppComponent
import app.cart.TranslatedStrings
import app.prefs.FeedbackBanPref
import com.foodsoul.data.dto.feedback.FeedBackType
import com.foodsoul.data.ws.response.FeedBackResponse
import com.foodsoul.data.ws.response.OrderFeedBackResponse
import com.foodsoul.data.ws.response.SendFeedBackResponse
import com.foodsoul.data.ws.response.SuccessResponse
import com.foodsoul.domain.exception.LimitIntervalException
import com.foodsoul.domain.exception.NoInternetException
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import com.foodsoul.presentation.feature.feedback.view.FeedBackView
import app.dialog2.addNeutralButton
import feedback.FeedBackAdapter
import feedback2.FeedbackFilter
import java.io.File
import kz.FoodSoul.AtyrauHutorok.R
import permissions.PermissionBuilder
import api.command.GetFeedBacksCommand
import api.command.GetOrderFeedBackCommand
import api.command.SendComplaintCommand
import api.command.SendFeedBackCommand
import api.command.SendFeedBackWithImageCommand

class FeedBackFragment : ToolbarFragment() {

    /**
     * Created in onCreate rather than with the view, so the same adapter is reused when the view
     * is recreated.
     */
    private var feedbackAdapter: FeedBackAdapter? = null

    /**
     * Set only between onViewCreated and onDestroyView, so every use goes through a safe call.
     */
    private var feedbackView: FeedBackView? = null

    private var imagePicker: ImagePicker? = null

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is created.
     */
    private val galleryLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onGalleryResult(result)
    }

    private val cameraLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onCameraResult(result)
    }

    /**
     * Passes the gallery request code so the picker reads the result as a gallery pick. A null
     * return leaves the attachment unchanged.
     */
    private fun onGalleryResult(result: ActivityResult) {
        imagePicker?.handleActivityResult(ImagePicker.ACTION_GALLERY, result.resultCode, result.data)?.let { file ->
            feedbackView?.setAttachment(file)
        }
    }

    private fun onCameraResult(result: ActivityResult) {
        imagePicker?.handleActivityResult(ImagePicker.ACTION_CAMERA, result.resultCode, result.data)?.let { file ->
            feedbackView?.setAttachment(file)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // The adapter's complaint callback opens a dialog bound to this fragment and the tapped
        // feedback id. The second callback argument is ignored.
        feedbackAdapter = FeedBackAdapter().apply {
            setOnComplaint { feedbackId, _ ->
                this@FeedBackFragment.showAttentionResourceFor(R.string.complaint_title_for_dialog,
                    builder = ComplaintDialogBuilder(this@FeedBackFragment, feedbackId))
            }
        }
    }

    override fun injectComponent(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_feedback, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the view before dropping the reference, so later callbacks find null and do
        // nothing.
        feedbackView?.clear()
        feedbackView = null
    }

    override fun onStart() {
        super.onStart()
        // If the list already holds data it is reloaded through the view. Otherwise only the order
        // feedbacks are requested here.
        if (feedbackView?.hasData() == true) {
            feedbackView?.loadFeedBacks(true)
        } else {
            loadOrderFeedBacks()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout root must be a FeedBackView, or this cast throws ClassCastException.
        feedbackView = view as FeedBackView
        val toolbar = view.findViewById<FSToolbar>(R.id.feedback_toolbar)
        setupToolbar(toolbar)
        feedbackView?.setAdapter(feedbackAdapter)
        // Every list load also triggers a fresh order-feedback request.
        feedbackView?.setOnLoadFeedBacks { userType, limit, progress, isNew, terminate ->
            requestFeedBacks(userType, limit, progress, isNew, terminate)
            loadOrderFeedBacks()
        }
        feedbackView?.setOnRequestById { userType, limit, lastReceivedId ->
            requestFeedBacksById(userType, limit, lastReceivedId)
        }
        feedbackView?.setOnSendFeedBack { message, type, attachment, orderId ->
            sendFeedBack(message, type, attachment, orderId)
        }
        feedbackView?.setOnAttachClick { hasAttachment ->
            imagePicker?.showImageSourceDialog(hasAttachment)
        }
        // Built here because it needs the context and this fragment. One permission builder covers
        // storage and the other covers the camera.
        imagePicker = ImagePicker(
            context,
            PermissionBuilder.of(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .build(),
            PermissionBuilder.of(this, Manifest.permission.CAMERA).build()
        ).also {
            it.setFileCallback { file ->
                feedbackView?.setAttachment(null)
            }
            // The request code selects the launcher whose result handler reads that same code
            it.setIntentLauncher { intent, requestCode ->
                when (requestCode) {
                    // Request codes other than gallery and camera fall through and launch nothing.
                    ImagePicker.ACTION_GALLERY -> launchExternal(intent, galleryLauncher)
                    ImagePicker.ACTION_CAMERA -> launchExternal(intent, cameraLauncher)
                }
            }
        }
    }

    private fun sendFeedBack(message: String, type: FeedBackType?, attachment: File?, orderId: String?) {
        // Logged before validation, so rejected attempts are counted too.
        FeedbackEvents.onSendFeedbackClick()
        // Checks run in a fixed order: message, then type, then order id. The first failure shows
        // its dialog and returns without running a command.
        if (message.isEmpty()) {
            showAttentionResourceFor(R.string.feedback_empty_message) { addNeutralButton {} }
            return
        }
        if (type == null) {
            showAttentionResourceFor(R.string.feedback_none_type) { addNeutralButton {} }
            return
        }
        if (orderId == null) {
            showAttentionResourceFor(R.string.feedback_error_empty_order_id) { addNeutralButton {} }
            return
        }
        val callback = createSendCallback()
        // A missing attachment selects the text-only command. Both commands share one callback.
        if (attachment == null) {
            val command = SendFeedBackCommand(message, type, orderId)
            foodSoulController.execute(command, callback)
        } else {
            val command = SendFeedBackWithImageCommand(message, type, attachment, orderId)
            foodSoulController.execute(command, callback)
        }
    }

    private fun createSendCallback(): ErrorReportingResultHandler<SendFeedBackResponse> {
        return ErrorReportingResultHandler<SendFeedBackResponse>().apply {
            // Progress and error reporting go to the current view, which may be null.
            setReporter(feedbackView)
            setOnError {
                // Only NoInternetException records the failure event and shows a dialog.
                if (it is NoInternetException) {
                    FeedbackEvents.onSendFeedbackFailure()
                    this@FeedBackFragment.showAttentionResourceFor(R.string.error_send_feedback) {
                        addNeutralButton {}
                    }
                }
            }
            setOnSuccess {
                // The success event is logged even when the response's isSuccess is false.
                FeedbackEvents.onSendFeedbackSuccess()
                if (it.isSuccess) {
                    this@FeedBackFragment.showAttentionResourceFor(R.string.feedback_published_after_checking_moderator) {
                        addNeutralButton {}
                    }
                    feedbackView?.clearInput()
                }
                // Order feedbacks are reloaded whether or not the response reported success.
                loadOrderFeedBacks()
            }
        }
    }

    private fun requestFeedBacks(type: FeedbackFilter, limit: Int, isProgress: Boolean, isNewFragments: Boolean, isReLoading: Boolean) {
        // A null last id requests the first page.
        val request = GetFeedBacksCommand(type, limit, null)
        val callback = ErrorReportingResultHandler<FeedBackResponse>().also {
            // The view reports progress only when isProgress is true.
            if (isProgress) {
                it.setReporter(feedbackView)
            }
            it.disposed = true
            // Reloads mark the handler as terminated.
            it.terminated = isReLoading
            it.setOnSuccess { feedBackResponse -> feedbackView?.showFeedBacks(feedBackResponse)
                scrollToFeedBack(feedBackResponse)
            }
        }
        // isNewFragments is passed through to the controller.
        foodSoulController.execute(request, callback, isNewFragments)
    }

    private fun scrollToFeedBack(response: FeedBackResponse) {
        // Returns at once unless the activity intent carries a target feedback id.
        val feedbackId = mainActivity?.intent?.getStringExtra("EXTRA_FEEDBACK_ID") ?: return
        response.feedBacks?.forEachIndexed { index, feedBack ->
            if (feedBack.id == feedbackId) {
                // The scroll position is offset by one from the response list, so a match at index
                // 2 scrolls to position 3. No loop exits early, so if several items match, the
                // last one sets the final position.
                feedbackView?.scrollToPosition(index + 1)
            }
        }
    }

    private fun requestFeedBacksById(type: FeedbackFilter, limit: Int, idLastReceived: String) {
        // Pages onward from the last received id.
        val request = GetFeedBacksCommand(type, limit, idLastReceived)
        val callback = ErrorReportingResultHandler<FeedBackResponse>().also {
            // Progress and errors show on the adapter's send item view, not on the whole screen.
            it.setReporter(feedbackAdapter?.getSendItemView())
            it.disposed = true
            it.setOnSuccess { feedBackResponse -> feedbackView?.showFeedBackById(feedBackResponse) }
        }
        foodSoulController.execute(request, callback)
    }

    private fun loadOrderFeedBacks() {
        val request = GetOrderFeedBackCommand()
        // This handler sets neither a reporter nor an error handler.
        val callback = ErrorReportingResultHandler<OrderFeedBackResponse>().also {
            it.setOnSuccess { response -> feedbackView?.showOrderFeedBacks(response) }
        }
        foodSoulController.execute(request, callback)
    }

    // Called from ComplaintDialogBuilder
    internal fun sendComplaint(complaintId: String, complaintText: String) {
        // A complaint id that does not parse as an Int is dropped without sending anything.
        val complaintIdInt = complaintId.toIntOrNull() ?: return
        val request = SendComplaintCommand(complaintIdInt, complaintText)
        val callback = ResultHandler<SuccessResponse>().apply {
            // Only a LimitIntervalException shows its own message. Every other error shows the
            // translated no-internet text.
            setOnError { this@FeedBackFragment.showAttentionMessageFor(if (it is LimitIntervalException) it.message
            else TranslatedStrings.getString(R.string.error_no_internet)) { addNeutralButton {} } }
            setOnSuccess {
                this@FeedBackFragment.showAttentionResourceFor(R.string.complaint_has_been_sent) {
                    addNeutralButton {}
                }
                // On success the feedback is removed from the list by its string id and recorded
                // in the ban preference.
                feedbackAdapter?.removeFeedBack(complaintId)
                FeedbackBanPref.addFeedbackBan(complaintId)
            }
        }
        foodSoulController.execute(request, callback)
    }

    companion object {

        fun create() = FeedBackFragment()

    }
}
