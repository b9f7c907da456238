/*
 * Renders one Order as a vertical list built in code: section titles and field rows from
 * OrderDetailsBuilder, item rows for the basket section, then the sum and the action buttons,
 * whose visibility follows the order's status. The owner calls bind whenever the order changes,
 * sets the four click listeners, and calls onConfirm and onCancel to show and hide the progress.
 * bind starts or stops polling through the injected OrderLocationTracker. The view is the
 * tracker's LocationCallback, so each onLocation updates both the courier line and the point the
 * map opens. Detaching from the window stops the polling.
 */
package app.historydetails

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import app.cart.TranslatedStrings
import app.dialog.costString
import app.dialog.dpToPxInt
import app.dialog.showAttentionText
import app.dialog2.addCancelButton
import app.dialog2.addOkButton
import app.location.LocationCallback
import app.location.OrderLocationTracker
import app.model.FormFieldModel
import app.orders.OrderDetailsBuilder
import app.toolbar.BackToolbarItem
import com.foodsoul.data.dto.PersonalFields
import com.foodsoul.data.dto.history.CartOrderItem
import com.foodsoul.data.dto.history.Order
import com.foodsoul.data.dto.payment.PaymentStatusManager
import com.foodsoul.domain.App
import com.foodsoul.presentation.base.view.WebImageView
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import historyview.OrderDetailsView
import java.util.Locale
import javax.inject.Inject
import kz.FoodSoul.AtyrauHutorok.R

/**
 * The order details (root of fragment_history_details, below its toolbar): the order's sections
 * from OrderDetailsBuilder, its items, the sum, and the actions Pay, Repeat, Write feedback and
 * Cancel. While the order is on its way, the courier's position is polled and shown as it changes.
 */
class HistoryDetailsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs), OrderDetailsView, LocationCallback {

    /**
     * Set in init by the component, which creates a new LocationTrackerImpl for each view; it must
     * be set before bind reaches startTracking.
     */
    @Inject
    lateinit var locationTracker: OrderLocationTracker

    /**
     * These views are found in onFinishInflate. If bind or a click setter runs before that, it
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var sectionsView: LinearLayout
    private lateinit var sumView: TextView
    private lateinit var courierView: TextView
    private lateinit var payView: View
    private lateinit var repeatView: View
    private lateinit var feedbackView: View
    private lateinit var cancelView: View
    private lateinit var progressView: View

    /**
     * The last bound order; the cancel dialog reads its number from here.
     */
    private var order: Order? = null
    /**
     * True between startTracking and stopTracking. A rebind of an in-transit order therefore keeps
     * the known position, and stopTracking leaves the tracker alone when nothing is running.
     */
    private var tracking = false
    /**
     * Latest courier position as latitude and longitude. It stays null until the first onLocation,
     * and while it is null openCourierOnMap does nothing.
     */
    private var courier: Pair<Double, Double>? = null

    init {
        orientation = VERTICAL
        // Injection runs in init, before inflation, so locationTracker is ready by the first bind.
        App.instance.appComponent.inject(this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Inflates the content into this layout itself, after which the ids below resolve.
        // requireViewById throws IllegalArgumentException if an id is missing.
        LayoutInflater.from(context).inflate(R.layout.view_history_details, this, true)
        sectionsView = ViewCompat.requireViewById<LinearLayout>(this, R.id.history_details_sections)
        sumView = ViewCompat.requireViewById<TextView>(this, R.id.history_details_sum)
        courierView = ViewCompat.requireViewById<TextView>(this, R.id.history_details_courier)
        payView = ViewCompat.requireViewById<View>(this, R.id.history_details_pay)
        repeatView = ViewCompat.requireViewById<View>(this, R.id.history_details_repeat)
        feedbackView = ViewCompat.requireViewById<View>(this, R.id.history_details_feedback)
        cancelView = ViewCompat.requireViewById<View>(this, R.id.history_details_cancel)
        progressView = ViewCompat.requireViewById<View>(this, R.id.history_details_progress)
        courierView.setOnClickListener { openCourierOnMap() }
        // a screen pushed over the history: its toolbar leads back (OrderDetailsFragment listens to it)
        ViewCompat.requireViewById<FSToolbar>(this, R.id.history_details_toolbar).navigationView = BackToolbarItem(context)
    }

    /**
     * Rebuilds the sections from scratch on every call, so a rebind never duplicates rows.
     */
    override fun bind(order: Order) {
        this.order = order
        sectionsView.removeAllViews()
        // The basket section is recognised by its title. It is drawn from the order's cart items
        // instead of its fields and is kept even when it has no fields. For example, a basket
        // section with no fields and two cart items gives one title and two item rows, while any
        // other empty section is skipped.
        val basketTitle = TranslatedStrings.getString(PersonalFields.BASKET.getDescription())
        for ((title, fields) in OrderDetailsBuilder.buildDetailSections(context, order)) {
            val isBasket = title == basketTitle
            if (fields.isEmpty() && !isBasket) continue
            sectionsView.addView(sectionTitle(title))
            if (isBasket) {
                order.cartOrder.items.forEach { sectionsView.addView(itemRow(it)) }
            } else {
                fields.forEach { sectionsView.addView(fieldRow(it)) }
            }
        }

        // With no sum to pay, the sum line is hidden and keeps its old text.
        val sum = order.sumToPay
        sumView.isVisible = sum != null
        if (sum != null) sumView.text = TranslatedStrings.getString(R.string.history_order_sum).format(sum.costString())

        // Statuses are compared as literal strings. A canceled order shows neither Pay nor
        // feedback, and bind never changes the Repeat view's visibility.
        val canceled = order.status == "canceled"
        payView.isVisible = !canceled && PaymentStatusManager.isWaitingForPaymentOrder(order)
        feedbackView.isVisible = !canceled
        // the server lets an order be cancelled until it is taken into work
        cancelView.isVisible = order.status == "not_processed"

        // Only in_transit orders are tracked. Any other status, including a rebind after delivery,
        // stops tracking and hides the courier line.
        if (order.status == "in_transit") startTracking(order) else stopTracking()
    }

    override fun setRepeatClick(listener: () -> Unit) {
        repeatView.setOnClickListener { listener() }
    }

    override fun setWriteFeedback(listener: () -> Unit) {
        feedbackView.setOnClickListener { listener() }
    }

    // Asks before cancelling
    override fun setCancelClick(listener: () -> Unit) {
        // The number is read at tap time, so it belongs to the last bound order; it is empty when
        // no order is bound.
        cancelView.setOnClickListener {
            val number = order?.number.orEmpty()
            context.showAttentionText(TranslatedStrings.getString(R.string.history_details_cancel_confirm).format(number)) {
                addOkButton { listener() }
                addCancelButton {}
            }
        }
    }

    override fun setPayClick(listener: () -> Unit) {
        payView.setOnClickListener { listener() }
    }

    override fun onConfirm() {
        // Shows the progress view; onCancel below hides it again.
        progressView.isVisible = true
    }

    override fun onCancel() {
        progressView.isVisible = false
    }

    /**
     * Keeps the position for the map and prints each coordinate with five decimals in the US
     * locale, so the separator is always a dot; for example, (47.1, 51.9) shows as 47.10000 and
     * 51.90000.
     */
    override fun onLocation(location: Pair<Double, Double>) {
        courier = location
        courierView.text = TranslatedStrings.getString(R.string.history_details_courier).format(
            String.format(Locale.US, "%.5f", location.first),
            String.format(Locale.US, "%.5f", location.second)
        )
    }

    override fun onDetachedFromWindow() {
        // Stops polling before the view leaves the window, so the tracker no longer calls back
        // into a detached view.
        stopTracking()
        super.onDetachedFromWindow()
    }

    /**
     * The first start clears the old position and shows the waiting text. A repeat call while
     * tracking keeps the last position and only sets the listener and the order id again.
     */
    private fun startTracking(order: Order) {
        if (!tracking) {
            courier = null
            courierView.text = TranslatedStrings.getString(R.string.history_details_courier_waiting)
        }
        courierView.isVisible = true
        tracking = true
        locationTracker.setLocationListener(this)
        locationTracker.setOrderId(order.id)
    }

    /**
     * Hides the courier line on every call, but releases the tracker only when tracking was on.
     */
    private fun stopTracking() {
        courierView.isVisible = false
        if (!tracking) return
        tracking = false
        locationTracker.setLocationListener(null)
        locationTracker.stopTracking()
    }

    /**
     * Opens a geo: URI at the courier's point with the translated title as its label, for example
     * geo:47.100000,51.900000?q=47.100000,51.900000(title). If no app can handle it, an attention
     * dialog is shown instead.
     */
    private fun openCourierOnMap() {
        val (latitude, longitude) = courier ?: return
        val point = String.format(Locale.US, "%f,%f", latitude, longitude)
        val title = TranslatedStrings.getString(R.string.history_details_courier_title)
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("geo:$point?q=$point($title)")))
        } catch (e: ActivityNotFoundException) {
            context.showAttentionText(TranslatedStrings.getString(R.string.error_not_found_application)) {
                addOkButton {}
            }
        }
    }

    private fun sectionTitle(title: String) = TextView(context).apply {
        text = title
        setTypeface(typeface, Typeface.BOLD)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        setPadding(0, context.dpToPxInt(16), 0, context.dpToPxInt(4))
    }

    /**
     * A title above its value. The value takes the field's color only when that color is non-zero,
     * and it is bold only when textValueBold is true, so null counts as not bold.
     */
    private fun fieldRow(field: FormFieldModel) = LinearLayout(context).apply {
        orientation = VERTICAL
        setPadding(0, context.dpToPxInt(4), 0, context.dpToPxInt(4))
        addView(TextView(context).apply {
            text = field.title
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        })
        addView(TextView(context).apply {
            text = field.message
            if (field.textColor() != 0) setTextColor(field.textColor())
            if (field.textValueBold() == true) setTypeface(typeface, Typeface.BOLD)
        })
    }

    /**
     * A 48dp picture, then a weighted text that takes the rest of the row. Each modifier goes on a
     * line of its own, for example "Pizza × 2" followed by "+ Cheese × 1".
     */
    private fun itemRow(item: CartOrderItem) = LinearLayout(context).apply {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setPadding(0, context.dpToPxInt(4), 0, context.dpToPxInt(4))
        val size = context.dpToPxInt(48)
        addView(WebImageView(context).apply { loadImage(item.imageUrl) }, LayoutParams(size, size))
        val modifiers = item.modifiers.orEmpty().joinToString("") { "\n+ ${it.name} × ${it.count}" }
        addView(TextView(context).apply {
            text = "${item.name.orEmpty()} × ${item.count}$modifiers"
            setPadding(context.dpToPxInt(12), 0, 0, 0)
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
    }
}
