/*
 * Builds, once per App, the shared services that every screen is wired to, and hands them out
 * through one inject overload per target type. Field order matters because property initializers
 * run top to bottom: the cache, the controllers and the basket must exist before favoriteManager,
 * specialOfferManager, branchDataLoader and orderManager take them in their constructors. Each
 * fragment gets a controller of its own from injectBase, built over a fresh AsyncManager.
 * MainActivity, the widget, App's TokenSender and the shared use cases all go through the one
 * app-wide foodSoulController. Every AsyncManager built here is backed by the single
 * ResponseCache.
 */
package app.di

import about.AboutFragment
import address.AddressPickerFragment
import api.command.AboutCommand
import api.command.GetFavoriteItemsCommand
import app.additionalmenu.AdditionalMenuFragment
import app.aboutapp.AboutAppFragment
import app.async.AsyncManager
import app.auth.AuthCodeFragment
import app.auth.LoginFragment
import app.base.BaseFragment
import app.basket.CartManager
import app.prefs.BasketPref
import app.branch.BranchSelectFragment
import app.branch.PickupListFragment
import app.cache.ResponseCache
import app.cart.OrderManager
import app.cart.SpecialOfferChecker
import app.cart.SpecialOfferManager
import app.cart.TokenSender
import app.chat.ChatFragment
import app.clientprofile.ClientProfileFragment
import app.clientprofile.ClientProfileHolder
import app.clientprofile.ClientCardFragment
import app.errors.ErrorHandler
import app.historydetails.HistoryDetailsView
import app.historydetails.HistoryListFragment
import app.historydetails.OrderDetailsFragment
import app.location.LocationTrackerImpl
import app.location3.AuthService
import app.location3.LocationsManager
import app.location4.LocationFragment
import app.location4.LocationsFragment
import app.modifiers.ModifiersFragment
import app.offers.MenuFragment
import app.offers.branch.BranchDataLoader
import app.offers.branch.PayUseCase
import app.order.phone.PersonalInfoFragment
import app.promo.BasketFragment
import app.sales.SalesFragment
import app.screens.NewCandidateFragment
import app.screens.VacanciesFragment
import app.screens.VacancyDetailsFragment
import app.ui.AppExecutors
import app.vacancy.VacancyRepository
import app.vacancy.VacancySource
import bonus.ui2.BonusesFragment
import com.foodsoul.domain.App
import com.foodsoul.presentation.feature.main.activity.MainActivity
import com.foodsoul.presentation.feature.personalinfo.view.ProcessOrderView
import complaint.FeedBackFragment
import controller.FoodSoulController
import controller.RequestExecutorImpl
import com.foodsoul.presentation.feature.widget.TimeOrderAppWidget
import developer.DeveloperSettingsFragment
import favorites.FavoriteManager
import favorites.FavoriteManagerImpl
import feature.addresses.AddressFormFragment
import feature.addresses.AddressListFragment
import notifications.NotificationsFragment
import payment.WebPaymentFragment
import search.location.SearchLocationFragment

/**
 * The app's object graph, written by hand: App creates it once, and each inject(target) sets the
 * target's @Inject fields and the foodSoulController / basket that BaseActivity and BaseFragment read.
 * Shared services are created once; presenters that keep a screen's listeners are created per screen.
 */
class AppComponentImpl(private val app: App) : AppComponent {

    /**
     * One executor set, passed to TokenSender and to every LocationsManager made here.
     */
    private val appExecutors = AppExecutors()

    /**
     * Declared ahead of every field whose initializer builds an AsyncManager, since those
     * initializers read it as they run.
     */
    private val cache = ResponseCache(app)

    // Answers cached by command key; on "wrong access key" the device is authorized again
    private val asyncManager = AsyncManager(cache, AuthService(app))

    // Requests of their own over the one cache, for each owner that cancels its requests (a screen when its view
    // goes, the favourites, offer checks, vacancies and courier tracking): the others' requests run on
    private fun ownRequests() = AsyncManager(cache, AuthService(app))

    /**
     * Called by injectBase and by the LocationTrackerImpl overload, so every injected fragment and
     * every tracker gets a new controller rather than foodSoulController.
     */
    private fun ownController(): FoodSoulController = RequestExecutorImpl(app, null, ownRequests(), null, null)

    /**
     * The app-wide controller over asyncManager, shared by MainActivity, the widget, TokenSender,
     * each LocationsManager, BranchDataLoader and PayUseCase.
     */
    private val foodSoulController: FoodSoulController =
        RequestExecutorImpl(app, null, asyncManager, null, null)

    // The one basket of the app, as it was left (BasketPref keeps it between launches)
    private val basket = CartManager().apply { BasketPref.loadBasket()?.let { restore(it) } }

    /**
     * Favourites get their own AsyncManager, and the GetFavoriteItemsCommand is created once here
     * and passed in.
     */
    private val favoriteManager: FavoriteManager =
        FavoriteManagerImpl(app, ownRequests(), GetFavoriteItemsCommand())

    /**
     * Offer checks run on their own AsyncManager inside SpecialOfferChecker, while the manager
     * holds the same basket that the screens edit.
     */
    private val specialOfferManager = SpecialOfferManager(app, basket, SpecialOfferChecker(ownRequests()))

    /**
     * Takes the shared controller, the offers, the basket and the favourites, so it must stay
     * below all four. The menu, basket, details, branch, pickup, location and address screens all
     * receive this same instance.
     */
    private val branchDataLoader = BranchDataLoader(foodSoulController, specialOfferManager, basket, favoriteManager)

    /**
     * Typed as the VacancySource interface, so both vacancy screens receive the one repository.
     */
    private val vacancySource: VacancySource = VacancyRepository(ownRequests())

    /**
     * One OrderManager over the shared basket, given to the basket screen and the personal info
     * screen.
     */
    private val orderManager = OrderManager(basket)

    /**
     * Shared by the order details and history list screens; it is built on the app-wide controller
     * rather than on a screen's own.
     */
    private val payUseCase = PayUseCase(foodSoulController)

    /**
     * Common wiring for fragments: a fresh controller on every call, plus the one basket. A
     * fragment injected twice gets a second, new controller.
     */
    private fun injectBase(target: BaseFragment) {
        target.foodSoulController = ownController()
        target.basket = basket
    }

    /**
     * Each call builds a new TokenSender on the shared controller.
     */
    override fun inject(target: App) {
        target.tokenSender = TokenSender(foodSoulController, appExecutors)
    }

    /**
     * The activity shares foodSoulController and basket with the rest of the graph. It gets its
     * own LocationsManager, separate from the one each LocationsFragment gets.
     */
    override fun inject(target: MainActivity) {
        target.foodSoulController = foodSoulController
        target.basket = basket
        target.locationsManager = LocationsManager(foodSoulController, appExecutors, basket)
    }

    override fun inject(target: ErrorHandler) {
        target.basket = basket
    }

    /**
     * Each call sets a new controller of the tracker's own.
     */
    override fun inject(target: LocationTrackerImpl) {
        target.foodSoulController = ownController()
    }

    override fun inject(target: MenuFragment) {
        injectBase(target)
        target.favoriteRepository = favoriteManager
        target.specialOfferManager = specialOfferManager
        target.branchUseCase = branchDataLoader
    }

    override fun inject(target: BasketFragment) {
        injectBase(target)
        target.branchUseCase = branchDataLoader
        target.specialOfferManager = specialOfferManager
        target.orderManager = orderManager
    }

    override fun inject(target: PersonalInfoFragment) {
        injectBase(target)
        target.orderManager = orderManager
        target.payUseCase = payUseCase
    }

    override fun inject(target: OrderDetailsFragment) {
        injectBase(target)
        target.branchUseCase = branchDataLoader
        target.payUseCase = payUseCase
    }

    override fun inject(target: HistoryListFragment) {
        injectBase(target)
        target.payUseCase = payUseCase
    }

    // Each details view polls the courier of its own order
    override fun inject(target: HistoryDetailsView) {
        // A new tracker per view; the view stops it when detached while tracking.
        target.locationTracker = LocationTrackerImpl()
    }

    override fun inject(target: LocationFragment) {
        injectBase(target)
        target.branchUseCase = branchDataLoader
    }

    override fun inject(target: BranchSelectFragment) {
        injectBase(target)
        target.branchUseCase = branchDataLoader
    }

    override fun inject(target: PickupListFragment) {
        injectBase(target)
        target.branchUseCase = branchDataLoader
    }

    override fun inject(target: AddressListFragment) {
        injectBase(target)
        target.branchUseCase = branchDataLoader
    }

    override fun inject(target: LocationsFragment) {
        injectBase(target)
        // A new LocationsManager per fragment, unlike the activity's one, though both run on the
        // shared controller and basket.
        target.presenter = LocationsManager(foodSoulController, appExecutors, basket)
    }

    override fun inject(target: VacanciesFragment) {
        injectBase(target)
        target.vacancyRepository = vacancySource
    }

    override fun inject(target: VacancyDetailsFragment) {
        injectBase(target)
        target.vacancyRepository = vacancySource
    }

    override fun inject(target: AboutFragment) {
        injectBase(target)
        // A new AboutCommand on each injection.
        target.getAboutCommand = AboutCommand()
    }

    /**
     * These screens need nothing beyond the controller and basket that injectBase sets.
     */
    override fun inject(target: ChatFragment) = injectBase(target)

    override fun inject(target: BonusesFragment) = injectBase(target)

    override fun inject(target: NotificationsFragment) = injectBase(target)

    override fun inject(target: WebPaymentFragment) = injectBase(target)

    override fun inject(target: SalesFragment) = injectBase(target)

    override fun inject(target: DeveloperSettingsFragment) = injectBase(target)

    override fun inject(target: ModifiersFragment) = injectBase(target)

    override fun inject(target: AddressPickerFragment) = injectBase(target)

    override fun inject(target: FeedBackFragment) = injectBase(target)

    override fun inject(target: ClientProfileFragment) = injectBase(target)

    override fun inject(target: ClientCardFragment) = injectBase(target)

    override fun inject(target: SearchLocationFragment) = injectBase(target)

    override fun inject(target: AuthCodeFragment) = injectBase(target)

    override fun inject(target: AdditionalMenuFragment) = injectBase(target)

    override fun inject(target: AboutAppFragment) = injectBase(target)

    override fun inject(target: LoginFragment) = injectBase(target)

    override fun inject(target: NewCandidateFragment) = injectBase(target)

    override fun inject(target: AddressFormFragment) = injectBase(target)

    /**
     * Only the basket is set; no controller is given to this view.
     */
    override fun inject(target: ProcessOrderView) {
        target.basket = basket
    }

    /**
     * The widget uses the shared controller, not one of its own.
     */
    override fun inject(target: TimeOrderAppWidget) {
        target.foodSoulController = foodSoulController
    }

    // The profile view takes nothing from the graph: ClientProfileFragment hands it the client and its listeners
    override fun inject(target: ClientProfileHolder) = Unit
}
