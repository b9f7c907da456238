/*
 * Adds a complain button and a cancel button to a dialog builder. Tapping complain opens a bottom
 * sheet holding a ComplaintView. Sending a non-empty comment passes it with feedbackId to the
 * fragment's sendComplaint and closes the sheet. An empty comment instead shows a warning dialog
 * set up by EmptyDialogConfig.
 */
package complaint

import app.dialog.showAttentionResourceFor
import app.dialog.showChildBottomDialog
import app.dialog2.DialogBuilder
import app.dialog2.addButton
import app.dialog2.addCancelButton
import feedback2.ComplaintView
import kz.FoodSoul.AtyrauHutorok.R

class ComplaintDialogBuilder(
    private val feedback: FeedBackFragment,
    private val feedbackId: String
) : (DialogBuilder) -> Unit {

    /**
     * Lets an instance be passed wherever a (DialogBuilder) -> Unit is expected; it just forwards
     * to configure.
     */
    override fun invoke(dialog: DialogBuilder) = configure(dialog)

    fun configure(receiver: DialogBuilder) {
        receiver.addButton(R.string.general_complain) {
            val complaintView = ComplaintView.create(feedback.context)
            val bottomDialog = feedback.showChildBottomDialog(complaintView)

            complaintView.setOnSendListener { comment ->
                if (comment.isEmpty()) {
                    feedback.showAttentionResourceFor(
                        R.string.cant_send_empty_complaint,
                        builder = EmptyDialogConfig
                    )
                } else {
                    feedback.sendComplaint(feedbackId, comment)
                    // The sheet closes only after a send, so an empty comment leaves it open for
                    // editing.
                    bottomDialog.dismiss()
                }
            }
        }
        receiver.addCancelButton {}
    }
}
