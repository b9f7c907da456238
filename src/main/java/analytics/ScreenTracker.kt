/*
 * Turns a shown or hidden fragment into a fixed screen-name string and passes it, with the
 * fragment's host activity, to the shared analytics tracker as a resume or a pause. Both public
 * methods use the same name lookup, so a fragment type gets the same name whether it is shown or
 * hidden.
 */
package analytics

import app.additionalmenu.AdditionalMenuFragment
import app.aboutapp.AboutAppFragment
import app.auth.AuthCodeFragment
import app.auth.LoginFragment
import app.base.BaseFragment
import app.branch.BranchSelectFragment
import app.branch.PickupListFragment
import app.chat.ChatFragment
import app.clientprofile.ClientProfileFragment
import app.clientprofile.ClientCardFragment
import app.historydetails.HistoryListFragment
import app.historydetails.OrderDetailsFragment
import app.location4.LocationFragment
import app.location4.LocationsFragment
import app.modifiers.ModifiersFragment
import app.offers.MenuFragment
import app.order.phone.PersonalInfoFragment
import app.promo.BasketFragment
import app.sales.SalesFragment
import app.screens.NewCandidateFragment
import app.screens.VacanciesFragment
import app.screens.VacancyDetailsFragment
import about.AboutFragment
import address.AddressPickerFragment
import bonus.ui2.BonusesFragment
import complaint.FeedBackFragment
import developer.DeveloperSettingsFragment
import feature.addresses.AddressFormFragment
import feature.addresses.AddressListFragment
import notifications.NotificationsFragment
import payment.WebPaymentFragment
import search.location.SearchLocationFragment

object ScreenTracker {

    /**
     * Call only while the fragment is attached, because requireActivity throws otherwise. A
     * fragment type missing from getScreenName also makes this throw, before anything is tracked.
     */
    fun trackScreenShown(fragment: BaseFragment) {
        val screenName = getScreenName(fragment)
        AnalyticsTracker.getInstance().onScreenResumed(screenName, fragment.requireActivity())
    }

    /**
     * Mirror of trackScreenShown, reported as a pause; the same attachment and listing rules
     * apply.
     */
    fun trackScreenHidden(fragment: BaseFragment) {
        val screenName = getScreenName(fragment)
        AnalyticsTracker.getInstance().onScreenPaused(screenName, fragment.requireActivity())
    }

    /**
     * Matches on the runtime type and takes the first branch that fits, so a subclass of a listed
     * fragment gets its parent's name unless its own branch sits above the parent's. Names are
     * passed exactly as written, spaces included, so renaming one changes the name sent to the
     * trackers.
     */
    private fun getScreenName(fragment: BaseFragment): String {
        // Any other BaseFragment subclass ends in the else branch and throws
        // IllegalArgumentException with its simple class name. Each new screen that calls the
        // track methods therefore needs its own branch here.
        return when (fragment) {
            is AboutFragment -> "About"
            is BasketFragment -> "Basket"
            is SalesFragment -> "Sales"
            is HistoryListFragment -> "HistoryOrder"
            is OrderDetailsFragment -> "HistoryOrderDetails"
            is FeedBackFragment -> "FeedBack"
            is NotificationsFragment -> "Notifications"
            is ChatFragment -> "Support Chat"
            is MenuFragment -> "Menu"
            is ClientProfileFragment -> "Profile"
            is AdditionalMenuFragment -> "Additional"
            is VacanciesFragment -> "Vacations"
            is DeveloperSettingsFragment -> "Nothing"
            is ModifiersFragment -> "Modifiers"
            is VacancyDetailsFragment -> "Vacancy Details"
            is NewCandidateFragment -> "New Candidate"
            is LoginFragment -> "Login"
            is AuthCodeFragment -> "Login Code"
            is AddressListFragment -> "Addresses List"
            is AddressFormFragment -> "Address Details List"
            is PersonalInfoFragment -> "Process Order"
            is PickupListFragment -> "Pickup Addresses"
            is BonusesFragment -> "User Bonuses"
            is WebPaymentFragment -> "Web Payment"
            is LocationFragment -> "Location List Select"
            is SearchLocationFragment -> "Search Location"
            is AboutAppFragment -> "About App"
            is AddressPickerFragment -> "Geo Search"
            is LocationsFragment -> "Locations Select"
            is BranchSelectFragment -> "Pickup Map Addresses"
            is ClientCardFragment -> "User Card Fragment"
            else -> throw IllegalArgumentException("Not support this ${fragment.javaClass.simpleName} in analytics!")
        }
    }
}
