/*
 * Runs the review form: an order spinner, a good/bad choice, a text field and an optional photo.
 * The owner pushes in the orders waiting for a review through showResponse, and the photo through
 * setAttachment. A press on send hands the trimmed text, the rating, the photo and the chosen
 * order's id to the callback given in bind. Spinner row 0 is always a prompt, so row n stands for
 * orders[n - 1]. onConfirm and onCancel swap the send button and the progress bar while a request
 * runs.
 */
package com.foodsoul.presentation.feature.feedback.view

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.Spinner
import androidx.annotation.AttrRes
import androidx.recyclerview.widget.RecyclerView
import app.cart.TranslatedStrings
import app.dialog.bindChildView
import app.dialog.setVisibilityState
import app.ui2.ConfirmCallbacks
import com.foodsoul.data.dto.feedback.FeedBackType
import com.foodsoul.data.dto.feedback.OrderFeedback
import com.foodsoul.data.ws.response.OrderFeedBackResponse
import com.foodsoul.presentation.base.view.base.BaseEditText
import com.foodsoul.presentation.base.view.base.BaseTextView
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import kz.FoodSoul.AtyrauHutorok.R

// The form at the top of the reviews list: an order waiting for a review, a rating, a text and a photo
class SendFeedbackItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), ConfirmCallbacks {

    private val noOrdersText: BaseTextView by bindChildView(R.id.send_feedback_no_orders)
    private val form: LinearLayout by bindChildView(R.id.send_feedback_form)
    private val orderSpinner: Spinner by bindChildView(R.id.send_feedback_order)
    private val typeGroup: RadioGroup by bindChildView(R.id.send_feedback_type)
    private val messageInput: BaseEditText by bindChildView(R.id.send_feedback_text)
    private val attachmentImage: ImageView by bindChildView(R.id.send_feedback_attachment)
    private val attachButton: Button by bindChildView(R.id.send_feedback_attach)
    private val progress: ProgressBar by bindChildView(R.id.send_feedback_progress)
    private val sendButton: Button by bindChildView(R.id.send_feedback_button)

    /**
     * These orders match spinner rows 1 and up, and they are replaced whole by each showResponse.
     */
    private var orders: List<OrderFeedback> = emptyList()
    /**
     * This field is read when a press on attach or send happens, and it also decides whether the
     * preview shows.
     */
    private var attachment: File? = null

    init {
        orientation = VERTICAL
        inflate(context, R.layout.view_send_feedback, this)
        // A null response leaves no orders, so both the form and the no-orders message stay hidden
        // until real data arrives.
        showResponse(null)
    }

    /**
     * @param onAttachClick called with whether a photo is attached already (then it may be removed)
     * @param onSendFeedback called with the text, the rating, the photo and the chosen order's id
     */
    fun bind(
        onAttachClick: ((Boolean) -> Unit)?,
        onSendFeedback: ((String, FeedBackType?, File?, String?) -> Unit)?,
        recyclerView: RecyclerView?
    ) {
        // The preview is a second attach target. Both report whether a photo is already attached.
        attachButton.setOnClickListener { onAttachClick?.invoke(attachment != null) }
        attachmentImage.setOnClickListener { onAttachClick?.invoke(attachment != null) }
        sendButton.setOnClickListener {
            // Null text becomes an empty string. No checked rating gives a null type, and the
            // prompt row gives a null order id.
            onSendFeedback?.invoke(messageInput.text?.toString()?.trim().orEmpty(), selectedType(), attachment, selectedOrderId())
        }
        // Focusing the text field scrolls the list to its first row, where this form is the first
        // row of the reviews list.
        messageInput.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) recyclerView?.scrollToPosition(0)
        }
    }

    fun showResponse(response: OrderFeedBackResponse?) {
        // The chosen id is read before the orders are replaced, so a refresh keeps the client's
        // choice when that order is still listed.
        val selectedId = selectedOrderId()
        orders = response?.data.orEmpty()
        val format = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
        // The prompt comes first, then one row per order, built from its number and a dd.MM.yyyy
        // date.
        val titles = listOf(TranslatedStrings.getString(R.string.feedback_order_prompt)) + orders.map {
            TranslatedStrings.getString(R.string.feedback_order_item).format(it.number, format.format(it.date))
        }
        orderSpinner.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, titles)
        // With one order it is the one; otherwise the client picks (the first row asks to)
        val index = orders.indexOfFirst { it.orderId == selectedId }
        // If the kept id is found at index 2, row 3 is selected. A single new order gives row 1,
        // and anything else gives the prompt row.
        orderSpinner.setSelection(if (index >= 0) index + 1 else if (orders.size == 1) 1 else 0)
        // The no-orders message needs a real response with an empty list. The form needs at least
        // one order.
        noOrdersText.setVisibilityState(response != null && orders.isEmpty())
        form.setVisibilityState(orders.isNotEmpty())
    }

    fun setAttachment(file: File?) {
        attachment = file
        attachmentImage.setVisibilityState(file != null)
        // A null file hides the preview and clears its bitmap.
        attachmentImage.setImageBitmap(file?.let { decodePreview(it) })
    }

    // After a review went out: an empty form
    fun reset() {
        messageInput.setText("")
        typeGroup.clearCheck()
        setAttachment(null)
        // Row 0 is the prompt, so after a reset no order is chosen.
        orderSpinner.setSelection(0)
    }

    private fun selectedType(): FeedBackType? = when (typeGroup.checkedRadioButtonId) {
        R.id.send_feedback_good -> FeedBackType.GOOD
        R.id.send_feedback_bad -> FeedBackType.BAD
        else -> null
    }

    private fun selectedOrderId(): String? {
        val position = orderSpinner.selectedItemPosition
        // Row 0, or no selection at all (a negative position), gives null. getOrNull also gives
        // null when the rows and the orders are out of step.
        return if (position >= 1) orders.getOrNull(position - 1)?.orderId else null
    }

    private fun decodePreview(file: File) = BitmapFactory.decodeFile(file.absolutePath, BitmapFactory.Options().apply {
        // An inSampleSize of 4 decodes a quarter of the width and the height, which is about 1/16
        // of the pixels, enough for a preview.
        inSampleSize = 4
    })

    override fun onConfirm() {
        // While the review is being sent, the progress bar takes the send button's place, so the
        // same review can't be sent twice.
        sendButton.setVisibilityState(false)
        progress.setVisibilityState(true)
    }

    override fun onCancel() {
        progress.setVisibilityState(false)
        sendButton.setVisibilityState(true)
    }
}
