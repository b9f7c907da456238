package user

import app.ui2.ConfirmCallbacks
import com.foodsoul.data.dto.Client
import com.foodsoul.data.dto.Gender
import com.foodsoul.presentation.base.view.toolbar.FSToolbar

/** The client's profile (the `userView` of fragment_user); requests made for it show its progress. */
interface IUserView : ConfirmCallbacks {
    val toolbar: FSToolbar?

    fun showClientData(client: Client?)

    // The changes were saved: the form shows the client as stored now
    fun onClientUpdated()

    /**
     * Ends the progress a request made for this view started.
     */
    fun hideProgress()

    /**
     * Birthday and gender may be null, and the listener must accept that.
     */
    fun setOnSaveClickListener(listener: (name: String, birthday: String?, gender: Gender?) -> Unit)

    fun setOnRefreshListener(listener: () -> Unit)

    fun setOnLogoutListener(listener: () -> Unit)

    fun setOnDeleteDataListener(listener: () -> Unit)

    // listener gets the e-mail address typed for the copy of the client's data
    fun setOnSendDataListener(listener: (String) -> Unit)
}
