/*
 * Adapter for a feedback list whose first row is a send-feedback form and whose remaining rows
 * show the FeedBack entries in items. Callbacks and the filter are stored by setters and read
 * through getters by the inner view holders at bind time, so a change takes effect on the next
 * bind. The adapter keeps the last inflated form view so it can push responses, attachments and
 * resets to it. It also keeps the attached RecyclerView and passes it to the form when the form is
 * bound.
 */
package feedback

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.foodsoul.data.dto.feedback.FeedBack
import com.foodsoul.data.dto.feedback.FeedBackType
import com.foodsoul.data.ws.response.OrderFeedBackResponse
import com.foodsoul.presentation.feature.feedback.view.FeedBackItemView
import com.foodsoul.presentation.feature.feedback.view.SendFeedbackItemView
import feedback2.FeedbackFilter
import java.io.File
import kz.FoodSoul.AtyrauHutorok.R
import app.base.BaseListAdapter

class FeedBackAdapter : BaseListAdapter<FeedBack, RecyclerView.ViewHolder>() {
    /**
     * Set when the form row is inflated. Until then, showSendResponse, setAttachment and
     * resetSendItem do nothing.
     */
    private var sendItemView: SendFeedbackItemView? = null
    private var feedbackFilter: FeedbackFilter? = null

    private var onComplaint: ((feedbackId: String, notComplainedYet: Boolean) -> Unit)? = null

    //<editor-fold desc="приваты-поля, необходимые для работы с RecycleView">
    private var recyclerView: RecyclerView? = null
    //</editor-fold>

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Held only while attached. Detaching clears it, so a form bound afterwards receives null.
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    /**
     * One extra row is counted for the form. With 3 feedbacks there are 4 rows: row 0 is the form
     * and rows 1 to 3 are the items.
     */
    override fun getItemCount() = items.size + 1

    override fun getItemViewType(position: Int): Int {
        // Type 1 is the form and type 2 is a feedback row, and onCreateItemViewHolder branches on
        // these exact values.
        return if (position == 0) 1 else 2
    }

    fun getOnComplaint(): ((feedbackId: String, notComplainedYet: Boolean) -> Unit)? {
        return onComplaint
    }

    fun getOnSendFeedback(): ((text: String, type: FeedBackType?, file: File?, orderId: String?) -> Unit)? {
        return onSendFeedback
    }

    fun getSendItemView(): SendFeedbackItemView? {
        return sendItemView
    }

    fun getOnAttachClick(): ((Boolean) -> Unit)? {
        return onAttachClick
    }

    fun getFeedbackFilter(): FeedbackFilter? {
        return feedbackFilter
    }

    fun removeFeedBack(feedbackId: String) {
        // Removes only the last item with this id, and an unknown id changes nothing. The whole
        // list is refreshed rather than a single row.
        val index = items.indexOfLast { it.id == feedbackId }
        if (index >= 0) {
            items.removeAt(index)
            notifyDataSetChanged()
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 1) {
            val sendFeedbackView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_send_feedback, parent, false)
            // The form layout's root must be a SendFeedbackItemView, or this cast throws.
            sendItemView = sendFeedbackView as SendFeedbackItemView
            return SendFeedbackViewHolder(sendFeedbackView)
        } else {
            val feedBackView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_feedback, parent, false)
            return FeedBackViewHolder(feedBackView)
        }
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when {
            holder is SendFeedbackViewHolder -> holder.bind()
            // Feedback rows are shifted by the form row, so position 2 binds items[1].
            holder is FeedBackViewHolder -> holder.bind(items[position - 1])
        }
    }

    fun setFeedbackFilter(feedbackFilter: FeedbackFilter?) {
        this.feedbackFilter = feedbackFilter
    }

    fun showSendResponse(response: OrderFeedBackResponse?) {
        sendItemView?.showResponse(response)
    }

    fun setAttachment(file: File?) {
        sendItemView?.setAttachment(file)
    }

    fun resetSendItem() {
        sendItemView?.reset()
    }

    fun setOnComplaint(listener: ((feedbackId: String, notComplainedYet: Boolean) -> Unit)?) {
        onComplaint = listener
    }

    fun setOnSendFeedback(listener: ((text: String, type: FeedBackType?, file: File?, orderId: String?) -> Unit)?) {
        onSendFeedback = listener
    }

    fun setOnAttachClick(listener: ((Boolean) -> Unit)?) {
        onAttachClick = listener
    }

    private var onSendFeedback: ((text: String, type: FeedBackType?, file: File?, orderId: String?) -> Unit)? = null

    private var onAttachClick: ((Boolean) -> Unit)? = null

    inner class FeedBackViewHolder: RecyclerView.ViewHolder {
        private val feedBackItemView: FeedBackItemView

        constructor(itemView: View) : super(itemView) {
            // The feedback layout's root must be a FeedBackItemView, or this cast throws.
            feedBackItemView = itemView as FeedBackItemView
        }

        fun bind(feedBack: FeedBack) {
            feedBackItemView.bind(feedBack, getFeedbackFilter(), getOnComplaint())
        }
    }

    inner class SendFeedbackViewHolder: RecyclerView.ViewHolder {
        private val sendItemView: SendFeedbackItemView

        constructor(itemView: View) : super(itemView) {
            sendItemView = itemView as SendFeedbackItemView
        }

        fun bind() {
            // Reads the current listeners and recyclerView from the adapter on every bind.
            this.sendItemView.bind(getOnAttachClick(), getOnSendFeedback(), recyclerView)
        }
    }
}
