/*
 * Fills one review row from a FeedBack: the author, a rating label matched from the status text,
 * the date with the order number, the message, an optional photo and the reply. Every bind sets
 * each child's text and visibility again, so a reused row keeps nothing from the review it showed
 * before. The complaint button reports the review's id, together with whether that id is missing
 * from the locally stored ban list.
 */
package com.foodsoul.presentation.feature.feedback.view

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import androidx.annotation.AttrRes
import app.cart.TranslatedStrings
import app.dialog.bindChildView
import app.dialog.setVisibilityState
import app.prefs.FeedbackBanPref
import com.foodsoul.data.dto.feedback.FeedBack
import com.foodsoul.data.dto.feedback.FeedBackType
import com.foodsoul.presentation.base.view.WebImageView
import com.foodsoul.presentation.base.view.base.BaseTextView
import feedback2.FeedbackFilter
import java.text.SimpleDateFormat
import java.util.Locale
import kz.FoodSoul.AtyrauHutorok.R

// One published review; in the list of everybody's reviews it can be complained about
class FeedBackItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val nameText: BaseTextView by bindChildView(R.id.feedback_item_name)
    private val ratingText: BaseTextView by bindChildView(R.id.feedback_item_rating)
    private val dateText: BaseTextView by bindChildView(R.id.feedback_item_date)
    private val messageText: BaseTextView by bindChildView(R.id.feedback_item_text)
    private val image: WebImageView by bindChildView(R.id.feedback_item_image)
    private val answerText: BaseTextView by bindChildView(R.id.feedback_item_answer)
    private val complainButton: Button by bindChildView(R.id.feedback_item_complain)

    init {
        orientation = VERTICAL
        // Inflating with this view as the root attaches the layout's children here, and the
        // bindChildView lookups above search those children.
        inflate(context, R.layout.view_feedback_item, this)
    }

    /**
     * @param onComplaint called with the review's id, and whether it is not yet complained about
     */
    fun bind(feedBack: FeedBack, feedbackFilter: FeedbackFilter?, onComplaint: ((String, Boolean) -> Unit)?) {
        nameText.text = feedBack.name.orEmpty()
        // The status is matched against the enum's constant names, ignoring case, so "good" and
        // "GOOD" both give GOOD. A null or unknown status gives null and an empty rating label.
        val type = FeedBackType.values().firstOrNull { it.name.equals(feedBack.status, ignoreCase = true) }
        ratingText.text = when (type) {
            FeedBackType.GOOD -> TranslatedStrings.getString(R.string.feedback_type_good)
            FeedBackType.BAD -> TranslatedStrings.getString(R.string.feedback_type_bad)
            null -> ""
        }
        // The date is formatted with the device's default locale. With no date this value is null
        // and drops out of the line below.
        val date = feedBack.getDate()?.let { SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(it) }
        // listOfNotNull leaves out the missing parts. Only order number 57 gives "#57", both parts
        // give the date, two spaces and "#57", and neither gives an empty text.
        dateText.text = listOfNotNull(date, feedBack.orderNumber?.let { "#$it" }).joinToString("  ")
        messageText.text = feedBack.text.orEmpty()
        // The photo is hidden and not loaded when its URL is null or empty.
        image.setVisibilityState(!feedBack.image.isNullOrEmpty())
        if (!feedBack.image.isNullOrEmpty()) {
            image.loadImage(feedBack.image)
        }
        answerText.setVisibilityState(!feedBack.answer.isNullOrEmpty())
        // A null answer sets null text, while the view above is already hidden.
        answerText.text = feedBack.answer?.let { TranslatedStrings.getString(R.string.feedback_answer).format(it) }
        // The button shows only under the all-reviews filter and only when a callback was given,
        // so the client's own reviews never offer it.
        complainButton.setVisibilityState(feedbackFilter == FeedbackFilter.FEEDBACK_ALL && onComplaint != null)
        complainButton.setOnClickListener {
            // The ban list is read at tap time rather than at bind time, so a ban stored after the
            // row was bound already counts here.
            onComplaint?.invoke(feedBack.id, !FeedbackBanPref.getFeedbackBans().contains(feedBack.id))
        }
    }
}
