package complaint

import extensions.showAttentionResourceFor
import extensions.showChildBottomDialog
import app.dialog2.DialogBuilder
import dialogs.addButton
import dialogs.addCancelButton
import feedback2.ComplaintView
import kz.FoodSoul.AtyrauHutorok.R

class ComplaintDialogBuilder(
    private val feedback: FeedBackFragment,
    private val complaintText: String
) : (DialogBuilder) -> Unit {

    override fun invoke(p1: DialogBuilder) = configure(p1)

    fun configure(receiver: DialogBuilder) {
        receiver.addButton(R.string.general_complain) {
            val complaintView = ComplaintView.asDialogDataHandler(feedback.context)
            val bottomDialog = feedback.showChildBottomDialog(complaintView)

            complaintView.setOnSendListener { comment ->
                if (comment.isEmpty()) {
                    feedback.showAttentionResourceFor(
                        R.string.cant_send_empty_complaint,
                        dialogBuilder = EmptyComplaintDialogConfig
                    )
                } else {
                    feedback.sendComplaintFor(complaintText, comment)
                    bottomDialog.dismiss()
                }
            }
        }
        receiver.addCancelButton {}
    }
}
