/*
 * Declares an inject overload for each class that takes its dependencies from this component: the
 * application, the main activity, many fragments, several views, a home-screen widget, an error
 * handler and a location tracker. A caller passes itself to inject, and Kotlin picks the overload
 * by the argument's static type. A subclass with no overload of its own binds to a listed
 * supertype's overload if one applies; otherwise the call does not compile. The interface holds no
 * state and requires no call order, so a new receiver type needs its own overload here before it
 * can call inject.
 */
package app.di

import app.chat.ChatFragment
import app.historydetails.HistoryListFragment
import app.historydetails.OrderDetailsFragment
import app.historydetails.HistoryDetailsView
import app.screens.VacanciesFragment
import app.screens.VacancyDetailsFragment
import app.screens.NewCandidateFragment
import app.branch.PickupListFragment
import app.branch.BranchSelectFragment
import app.sales.SalesFragment
import app.clientprofile.ClientProfileHolder
import app.clientprofile.ClientProfileFragment
import app.clientprofile.ClientCardFragment
import address.AddressPickerFragment
import app.errors.ErrorHandler
import app.location.LocationTrackerImpl
import app.modifiers.ModifiersFragment
import app.promo.BasketFragment
import app.offers.MenuFragment
import app.location4.LocationFragment
import app.location4.LocationsFragment
import app.auth.AuthCodeFragment
import app.auth.LoginFragment
import app.additionalmenu.AdditionalMenuFragment
import app.aboutapp.AboutAppFragment
import app.order.phone.PersonalInfoFragment
import feature.addresses.AddressListFragment
import feature.addresses.AddressFormFragment
import developer.DeveloperSettingsFragment
import notifications.NotificationsFragment
import about.AboutFragment
import search.location.SearchLocationFragment
import complaint.FeedBackFragment
import payment.WebPaymentFragment
import bonus.ui2.BonusesFragment
import com.foodsoul.domain.App
import com.foodsoul.presentation.feature.main.activity.MainActivity
import com.foodsoul.presentation.feature.personalinfo.view.ProcessOrderView
import com.foodsoul.presentation.feature.widget.TimeOrderAppWidget

/**
 * Every member has the same name and one parameter, so the members differ only by target type; if
 * two listed types extend one another, the more specific overload wins.
 */
interface AppComponent {

    /**
     * Takes the application object itself, not an activity, fragment or view.
     */
    fun inject(target: App)

    fun inject(target: MainActivity)

    fun inject(target: ChatFragment)

    fun inject(target: MenuFragment)

    fun inject(target: ClientProfileHolder)

    fun inject(target: ProcessOrderView)

    fun inject(target: BonusesFragment)

    fun inject(target: BranchSelectFragment)

    fun inject(target: OrderDetailsFragment)

    fun inject(target: HistoryListFragment)

    fun inject(target: HistoryDetailsView)

    fun inject(target: NotificationsFragment)

    fun inject(target: WebPaymentFragment)

    fun inject(target: PersonalInfoFragment)

    fun inject(target: SalesFragment)

    fun inject(target: PickupListFragment)

    fun inject(target: DeveloperSettingsFragment)

    fun inject(target: ModifiersFragment)

    fun inject(target: BasketFragment)

    fun inject(target: ErrorHandler)

    fun inject(target: AddressPickerFragment)

    fun inject(target: FeedBackFragment)

    fun inject(target: ClientProfileFragment)

    fun inject(target: ClientCardFragment)

    fun inject(target: AboutFragment)

    fun inject(target: LocationFragment)

    /**
     * A widget target, which sits outside the activity and fragment hierarchy.
     */
    fun inject(target: TimeOrderAppWidget)

    fun inject(target: LocationsFragment)

    fun inject(target: LocationTrackerImpl)

    fun inject(target: SearchLocationFragment)

    fun inject(target: AuthCodeFragment)

    fun inject(target: AdditionalMenuFragment)

    fun inject(target: AboutAppFragment)

    fun inject(target: LoginFragment)

    fun inject(target: NewCandidateFragment)

    fun inject(target: VacanciesFragment)

    fun inject(target: VacancyDetailsFragment)

    fun inject(target: AddressListFragment)

    fun inject(target: AddressFormFragment)

}
