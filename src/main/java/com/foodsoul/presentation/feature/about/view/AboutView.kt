/*
 * Fills the about layout from the PickupView calls. Text fields show or hide with their values,
 * the opening hours become one line a day, and each pickup point becomes one tappable line.
 * Children are found by id through bindChildView, and the content is inflated in onFinishInflate,
 * so its views exist only after inflation ends. Pull-to-refresh, the centre progress bar and the
 * scroll to the schedule are driven by setOnLoadedListener, onConfirm, onCancel and refreshData.
 */
package com.foodsoul.presentation.feature.about.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import androidx.annotation.AttrRes
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.cart.TranslatedStrings
import app.dialog.bindChildView
import app.dialog.hasCallActivity
import app.dialog.openUrl
import app.dialog.sendEmail
import app.dialog.setVisibilityState
import app.pickup.view.PickupView
import app.ui.NavigationDialogs
import com.foodsoul.data.dto.about.About
import com.foodsoul.data.dto.delivery.TimePeriod
import com.foodsoul.data.dto.pickup.PickupAddress
import com.foodsoul.presentation.base.view.base.BaseTextView
import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Locale
import kz.FoodSoul.AtyrauHutorok.R

/**
 * The "about" page (root of the about layout): the company, its contacts, the week's opening hours
 * and the pickup points, each of which offers a route.
 */
class AboutView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), PickupView {

    private val swipe: SwipeRefreshLayout by bindChildView(R.id.about_swipe)
    private val scroll: ScrollView by bindChildView(R.id.about_scroll)
    private val nameText: BaseTextView by bindChildView(R.id.about_name)
    private val descriptionText: BaseTextView by bindChildView(R.id.about_description)
    private val addressText: BaseTextView by bindChildView(R.id.about_address)
    private val phoneText: BaseTextView by bindChildView(R.id.about_phone)
    private val emailText: BaseTextView by bindChildView(R.id.about_email)
    private val siteText: BaseTextView by bindChildView(R.id.about_site)
    private val scheduleTitle: BaseTextView by bindChildView(R.id.about_schedule_title)
    private val scheduleList: LinearLayout by bindChildView(R.id.about_schedule)
    private val pickupTitle: BaseTextView by bindChildView(R.id.about_pickup_title)
    private val pickupList: LinearLayout by bindChildView(R.id.about_pickup_addresses)
    private val progress: ProgressBar by bindChildView(R.id.about_progress)

    init {
        orientation = VERTICAL
    }

    // The content goes below the toolbar the layout declares
    override fun onFinishInflate() {
        super.onFinishInflate()
        inflate(context, R.layout.view_about_content, this)
        // The titles are set here because their views exist only once the content is inflated.
        scheduleTitle.text = TranslatedStrings.getString(R.string.about_schedule)
        pickupTitle.text = TranslatedStrings.getString(R.string.about_pickup_points)
    }

    // Pulling the page down asks for it again
    override fun setOnLoadedListener(listener: () -> Unit) {
        swipe.setOnRefreshListener { listener() }
    }

    // Brings the opening hours into view
    override fun refreshData() {
        // Posted so that the scroll uses positions from a finished layout.
        post { scroll.smoothScrollTo(0, scheduleTitle.top) }
    }

    /**
     * @param branchPhone the branch's phone
     * @param workTime the branch's hours, one period a day from Monday
     */
    override fun showPickupInfo(
        about: About,
        branchPhone: String?,
        workTime: List<TimePeriod>?,
        addresses: List<PickupAddress>?
    ) {
        bindText(nameText, about.name)
        bindText(descriptionText, about.description)
        bindText(addressText, about.address)
        // A missing or blank branch phone falls back to the company phone.
        val phone = branchPhone?.takeIf { it.isNotBlank() } ?: about.phone
        bindText(phoneText, phone)
        phoneText.setOnClickListener {
            // Tapping does nothing without a phone or when hasCallActivity is false.
            if (phone != null && context.hasCallActivity()) NavigationDialogs.callPhone(context, phone)
        }
        bindText(emailText, about.email)
        // With no email the tap does nothing; the site row below works the same way.
        emailText.setOnClickListener { about.email?.let { context.sendEmail(it, null, null) } }
        bindText(siteText, about.site)
        siteText.setOnClickListener { about.site?.let { context.openUrl(it, false) } }
        showSchedule(workTime.orEmpty())
    }

    private fun showSchedule(days: List<TimePeriod>) {
        // The title hides when the schedule is empty, and the list is rebuilt from scratch on each
        // call.
        scheduleTitle.setVisibilityState(days.isNotEmpty())
        scheduleList.removeAllViews()
        // weekdays is indexed by the Calendar day constants (SUNDAY = 1 up to SATURDAY = 7), which
        // is why weekOrder holds constants rather than array indexes.
        val dayNames = DateFormatSymbols.getInstance(Locale.getDefault()).weekdays
        val weekOrder = listOf(Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
            Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY)
        // At most seven periods are shown. Index 0 is Monday, and index 6 maps to Calendar.SUNDAY,
        // that is weekdays[1]. A period without glued hours shows the day-off text.
        days.take(weekOrder.size).forEachIndexed { index, period ->
            val hours = period.glued ?: TranslatedStrings.getString(R.string.about_day_off)
            scheduleList.addView(BaseTextView(context).apply {
                // The day name gets an upper-case first letter in the default locale.
                text = "${dayNames[weekOrder[index]].replaceFirstChar { it.titlecase(Locale.getDefault()) }}: $hours"
            })
        }
    }

    override fun showAddresses(addresses: List<PickupAddress>?) {
        pickupTitle.setVisibilityState(!addresses.isNullOrEmpty())
        pickupList.removeAllViews()
        // Rebuilt on each call; a null or empty list shows neither title nor rows.
        addresses.orEmpty().forEach { address ->
            pickupList.addView(BaseTextView(context).apply {
                text = address.getShowingPickupAddress()
                setPadding(0, paddingTop + 8, 0, 8)
                setOnClickListener { showRoute(address) }
            })
        }
    }

    private fun showRoute(address: PickupAddress) {
        // Coordinates that are missing or do not parse as numbers open no route dialog.
        val lat = address.getCoordinates()?.latitude?.toDoubleOrNull() ?: return
        val lon = address.getCoordinates()?.longitude?.toDoubleOrNull() ?: return
        NavigationDialogs.showRouteDialog(context, TranslatedStrings.getString(R.string.about_map_build_route),
            address.getShowingPickupAddress(), lat, lon)
    }

    private fun bindText(view: BaseTextView, value: String?) {
        view.text = value.orEmpty()
        // Null or blank values hide the view.
        view.setVisibilityState(!value.isNullOrBlank())
    }

    override fun onConfirm() {
        // The centre spinner stays hidden while the pull-to-refresh indicator already shows
        // loading.
        progress.setVisibilityState(!swipe.isRefreshing)
    }

    override fun onCancel() {
        progress.setVisibilityState(false)
        // Clears both loading indicators.
        swipe.isRefreshing = false
    }
}
