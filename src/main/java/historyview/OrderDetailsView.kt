package historyview

import app.ui2.ConfirmCallbacks
import com.foodsoul.data.dto.history.Order

/** The order details screen's view; as a ConfirmCallbacks it shows the progress of the screen's requests. */
interface OrderDetailsView : ConfirmCallbacks {

    /**
     * Shows one order; the click setters take the screen's actions for its buttons.
     */
    fun bind(order: Order)

    fun setRepeatClick(listener: () -> Unit)

    fun setWriteFeedback(listener: () -> Unit)

    fun setCancelClick(listener: () -> Unit)

    fun setPayClick(listener: () -> Unit)
}
