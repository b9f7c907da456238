package googlepay

import activity.BaseActivity
import app.dialog.showAttentionResource
import app.dialog2.addOkButton
import kz.FoodSoul.AtyrauHutorok.R

/**
 * Google Pay for an order. Google Pay needs Google Play services and a wallet, which this build has not:
 * the gateway answers that Google Pay is not available, and nothing is paid (the order stays unpaid and
 * can be paid on the payment page).
 */
object PaymentGateway {

    fun launch(
        activity: BaseActivity,
        currencyCode: String,
        merchantId: String,
        gateway: String,
        requestCode: Int,
        orderId: String
    ) {
        // Every argument is ignored and no activity is started, so nothing comes back under
        // requestCode. The OK button's action is empty.
        activity.showAttentionResource(R.string.google_pay_unavailable) { addOkButton { } }
    }
}
