/*
 * Builds a navigation destination for each screen of the app. Each method pairs a string key with
 * a lambda that creates the screen's fragment, and wraps both in a FragmentDestination. Keys start
 * with the tag of a Screen entry. For screens that take arguments, the key then adds the string
 * form of each chosen argument after an underscore. startScreen and mainScreen delegate to other
 * methods, so callers can ask for a role rather than a concrete screen. The object keeps no state,
 * and each call returns a new destination.
 */
package app.navigation

import app.auth2.AuthStep
import app.additionalmenu.AdditionalMenuFragment
import app.auth.AuthCodeFragment
import app.auth.LoginFragment
import app.branch.BranchSelectFragment
import app.branch.PickupListFragment
import app.chat.ChatFragment
import app.clientprofile.ClientCardFragment
import app.clientprofile.ClientProfileFragment
import app.historydetails.HistoryListFragment
import app.historydetails.OrderDetailsFragment
import app.location4.LocationFragment
import app.location4.LocationsFragment
import app.offers.MenuFragment
import app.modifiers.ModifiersFragment
import app.order.phone.PersonalInfoFragment
import app.sales.SalesFragment
import bonus.ui2.BonusesFragment
import com.foodsoul.data.dto.FieldError
import com.foodsoul.data.dto.ReturnMenuTypeItem
import com.foodsoul.data.dto.address.Address
import com.foodsoul.data.dto.auth.AuthDto
import com.foodsoul.data.dto.cart.CartItem
import com.foodsoul.data.dto.foods.Food
import com.foodsoul.data.dto.geolocation.GeoCoordinates
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.dto.locations.LocationModel
import com.foodsoul.data.dto.payment.D3S
import com.foodsoul.data.dto.payment.Payment
import com.foodsoul.data.dto.payment.UrlBack
import com.foodsoul.data.dto.vacancies.ClientCardType
import complaint.FeedBackFragment
import about.AboutFragment
import address.AddressMode
import address.AddressPickerFragment
import developer.DeveloperSettingsFragment
import feature.addresses.AddressFormFragment
import feature.addresses.AddressListFragment
import notifications.NotificationsFragment
import payment.WebPaymentFragment
import search.location.SearchLocationFragment
import app.screens.NewCandidateFragment
import app.screens.VacanciesFragment
import app.screens.VacancyDetailsFragment
import app.aboutapp.AboutAppFragment
import app.router.FragmentDestination

/**
 * Builds navigation destinations; each key combines the screen tag with the arguments
 * so that screens opened with different arguments are treated as distinct.
 */
object ScreenRegistry {
    /**
     * Fixed tag strings that begin every key. A tag need not match the fragment class it opens;
     * for example, CLIENT_CARD uses "UserCardFragment" while the screen is ClientCardFragment.
     * Changing a tag changes the key of every destination built from it.
     */
    enum class Screen(private val tag: String) {
        LOCATION("LocationFragment"),
        LOCATION_SELECT("LocationListFragment"),
        SEARCH_LOCATION("SearchLocationFragment"),
        USER("UserFragment"),
        LOGIN("LoginFragment"),
        AUTH_CODE("AuthCodeFragment"),
        BONUSES("BonusesFragment"),
        CLIENT_CARD("UserCardFragment"),
        ADDRESSES_LIST("AddressesList"),
        ADDRESS_DETAILS("AddressDetails"),
        PICK_UP("PickupAddress"),
        PICK_UP_MAP("PickupAddressMap"),
        GEOLOCATION("Geolocation"),
        PROCESS_ORDER("ProcessOrder"),
        WEB_PAYMENT("WebPayment"),
        MENU("MenuFragment"),
        MODIFIERS("ModifiersFragment"),
        SALE("SalesFragment"),
        REVIEWS("FeedBackListFragment"),
        NOTIFICATION("NotificationListFragment"),
        ORDER_HISTORY("HistoryListFragment"),
        ORDER_HISTORY_DETAILS("HistoryOrderDetailsFragment"),
        CHAT("ChatMainFragment"),
        BASKET("BasketFragment"),
        ABOUT("AboutFragment"),
        ADDITIONAL("AdditionalFragment"),
        VACANCIES("VacanciesFragment"),
        VACANCY_DETAILS("VacancyDetailsFragment"),
        NEW_CANDIDATE("NewCandidateFragment"),
        DEVELOPER_SETTINGS("DeveloperSettingsFragment"),
        GEO_SEARCH("GeoSearchFragment"),
        ABOUT_APP("AboutAppFragment");

        /**
         * Exposes the private tag, which is the only part of each key that does not come from
         * arguments.
         */
        fun getTag(): String = tag
    }

    /**
     * There are no arguments, so the key is the bare tag "NotificationListFragment" and repeated
     * calls yield equal keys. The fragment is made inside the lambda handed to
     * FragmentDestination, not by this method.
     */
    fun notificationScreen() : FragmentDestination{
        return FragmentDestination(Screen.NOTIFICATION.getTag()){
            NotificationsFragment.create()
        }
    }

    fun orderHistoryScreen() : FragmentDestination{
        return FragmentDestination(Screen.ORDER_HISTORY.getTag()){
            HistoryListFragment.newInstance()
        }
    }

    /**
     * The order id follows the tag, so orderId "42" gives "HistoryOrderDetailsFragment_42" and
     * each order's details get their own key.
     */
    fun orderHistoryDetailsScreen(orderId : String) : FragmentDestination{
        return FragmentDestination(Screen.ORDER_HISTORY_DETAILS.getTag()+"_$orderId"){
            OrderDetailsFragment.createWithOrderId(orderId)
        }
    }

    /**
     * Reuses the ORDER_HISTORY tag but adds "_pay_order_" and the id, giving
     * "HistoryListFragment_pay_order_42", so this key differs from the plain history list's key.
     * The payment reaches the fragment but not the key, so two calls for one order with different
     * payments give equal keys.
     */
    fun payOrderScreen(orderId : String, payment: Payment) : FragmentDestination{
        return FragmentDestination(Screen.ORDER_HISTORY.getTag()+"_pay_order_$orderId"){
            HistoryListFragment.newPaymentInstance(orderId, payment)
        }
    }

    fun aboutScreen() : FragmentDestination{
        return FragmentDestination(Screen.ABOUT.getTag()){
            AboutFragment.create()
        }
    }

    fun pickUpScreen() : FragmentDestination{
        return FragmentDestination(Screen.PICK_UP.getTag()){
            PickupListFragment.newInstance()
        }
    }

    fun aboutAppScreen() : FragmentDestination{
        return FragmentDestination(Screen.ABOUT_APP.getTag()){
            AboutAppFragment.newInstance()
        }
    }

    /**
     * The sum goes in through Double's string form, so 150.0 gives "ProcessOrder_150.0".
     */
    fun processOrderScreen(orderSum : Double) : FragmentDestination{
        return FragmentDestination(Screen.PROCESS_ORDER.getTag()+"_$orderSum"){
            PersonalInfoFragment.newInstance(orderSum)
        }
    }

    fun additionalScreen() : FragmentDestination{
        return FragmentDestination(Screen.ADDITIONAL.getTag()){
            AdditionalMenuFragment.newInstance()
        }
    }

    fun userScreen() : FragmentDestination{
        return FragmentDestination(Screen.USER.getTag()){
            ClientProfileFragment.newInstance()
        }
    }

    /**
     * Either argument may be null, and a null argument appears as "null" in the key, so
     * addressDetailsScreen(null, null) gives "AddressDetails_null_null". The other parts come from
     * the toString of Address and ReturnMenuTypeItem.
     */
    fun addressDetailsScreen(addressDto : Address?, branch: ReturnMenuTypeItem?) : FragmentDestination{
        return FragmentDestination(Screen.ADDRESS_DETAILS.getTag()+"_$addressDto"+"_$branch"){
            AddressFormFragment.newInstance(addressDto, branch)
        }
    }

    fun reviewsScreen() : FragmentDestination{
        return FragmentDestination(Screen.REVIEWS.getTag()){
            FeedBackFragment.create()
        }
    }

    /**
     * returnBranch defaults to null, which gives the key "AddressesList_null".
     */
    fun addressesListScreen(returnBranch : ReturnMenuTypeItem? = null) : FragmentDestination{
        return FragmentDestination(Screen.ADDRESSES_LIST.getTag()+"_$returnBranch"){
            AddressListFragment.newInstance(returnBranch)
        }
    }

    fun salesScreen() : FragmentDestination{
        return FragmentDestination(Screen.SALE.getTag()){
            SalesFragment.newInstance()
        }
    }

    /**
     * The key uses the string form of authDto, its current method and the branch; the safe call
     * turns missing methods into "null". The WhatsApp response, step and safe-account flag reach
     * the fragment but not the key, so calls that differ only in them share a key.
     */
    fun authCodeScreen(authDto : AuthDto, authWhatsAppResponse: FieldError?, state: AuthStep, enableSafeAccount: Boolean, branch: MenuTypeItem?) : FragmentDestination{
        return FragmentDestination(Screen.AUTH_CODE.getTag()+"_"+authDto+"_"+authDto.methods?.current+"_$branch"){
            AuthCodeFragment.newInstance(authDto, authWhatsAppResponse, state, enableSafeAccount, branch)
        }
    }

    /**
     * Opens SearchLocationFragment under the LOCATION_SELECT tag, which locationListScreen also
     * uses. Here only the branch follows the tag.
     */
    fun locationSelectScreen(branch: ReturnMenuTypeItem?) : FragmentDestination{
        return FragmentDestination(Screen.LOCATION_SELECT.getTag()+"_$branch"){
            SearchLocationFragment.newInstance(branch)
        }
    }

    /**
     * BasketFragment is referenced by its full app.promo package name because it is not imported.
     */
    fun basketScreen() : FragmentDestination{
        return FragmentDestination(Screen.BASKET.getTag()){
            app.promo.BasketFragment.create()
        }
    }

    fun vacanciesScreen() : FragmentDestination{
        return FragmentDestination(Screen.VACANCIES.getTag()){
            VacanciesFragment.newInstance()
        }
    }

    fun bonusesScreen() : FragmentDestination{
        return FragmentDestination(Screen.BONUSES.getTag()){
            BonusesFragment.create()
        }
    }

    fun vacancyDetailsScreen(vacancyId : String) : FragmentDestination{
        return FragmentDestination(Screen.VACANCY_DETAILS.getTag()+"_$vacancyId"){
            VacancyDetailsFragment.newInstance(vacancyId)
        }
    }

    /**
     * Both flags default to false, so pickUpMapScreen() gives the key
     * "PickupAddressMap_false_false". Each of the four flag combinations gets its own key.
     */
    fun pickUpMapScreen(isPickupMode : Boolean = false, isFrom : Boolean = false) : FragmentDestination{
        return FragmentDestination(Screen.PICK_UP_MAP.getTag()+"_$isPickupMode"+"_$isFrom"){
            BranchSelectFragment.newInstance(isPickupMode, isFrom)
        }
    }

    /**
     * Shares the WEB_PAYMENT tag with webPaymentScreen. This method appends the string form of the
     * D3S value and builds the fragment through newGooglePayInstance.
     */
    fun webPaymentD3sScreen(d3s : D3S): FragmentDestination{
        return FragmentDestination(Screen.WEB_PAYMENT.getTag()+"_$d3s"){
            WebPaymentFragment.newGooglePayInstance(d3s)
        }
    }

    /**
     * The key carries the order id and then urlBack, for example "WebPayment_42_" followed by
     * urlBack's string form.
     */
    fun webPaymentScreen(orderId : String, urlBack : UrlBack): FragmentDestination{
        return FragmentDestination(Screen.WEB_PAYMENT.getTag()+"_$orderId"+"_$urlBack"){
            WebPaymentFragment.newInstance(orderId, urlBack)
        }
    }

    fun chatScreen() : FragmentDestination{
        return FragmentDestination(Screen.CHAT.getTag()){
            ChatFragment.create()
        }
    }

    /**
     * A null phone becomes "null" in the key, giving "UserCardFragment_null_" followed by the
     * type.
     */
    fun clientCardScreen(phone : String?, type: ClientCardType) : FragmentDestination{
        return FragmentDestination(Screen.CLIENT_CARD.getTag()+"_$phone"+"_$type"){
            ClientCardFragment.newInstance(phone, type)
        }
    }

    fun developerSettingsScreen() : FragmentDestination{
        return FragmentDestination(Screen.DEVELOPER_SETTINGS.getTag()){
            DeveloperSettingsFragment.create()
        }
    }

    /**
     * Four values follow the tag in parameter order. address defaults to null but branch has no
     * default, so a caller that skips address must pass branch by name.
     */
    fun geoSearchScreen(geoCoordinates: GeoCoordinates?, startType: AddressMode, address: Address? = null, branch : ReturnMenuTypeItem?) : FragmentDestination{
        return FragmentDestination(Screen.GEO_SEARCH.getTag()+"_$geoCoordinates"+"_$startType"+"_$address"+"_$branch"){
            AddressPickerFragment.newInstance(geoCoordinates, startType, address, branch)
        }
    }

    /**
     * Defaults to MenuTypeItem.MENU, so locationScreen() and startScreen() produce the same key.
     */
    fun locationScreen(menuTypeItem: MenuTypeItem = MenuTypeItem.MENU) : FragmentDestination{
        return FragmentDestination(Screen.LOCATION.getTag()+"_$menuTypeItem"){
            LocationsFragment.newInstance(menuTypeItem)
        }
    }

    // Where the app starts over: the choice of city and branch (the first screen until one is stored)
    fun startScreen() : FragmentDestination = locationScreen()

    /**
     * The list goes to the fragment but is left out of the key, which holds only the title,
     * request key and both flags. A call with the same title, key and flags but another list
     * therefore shares the key.
     */
    fun locationListScreen(title : String, list : ArrayList<LocationModel>?, requestKey : String, isHeader : Boolean, fromWeb : Boolean) : FragmentDestination{
        return FragmentDestination(Screen.LOCATION_SELECT.getTag()+"_$title"+"_$requestKey"+"_$isHeader"+"_$fromWeb"){
            LocationFragment.newInstance(title, list, requestKey, isHeader, fromWeb)
        }
    }

    /**
     * With no branch the key is "LoginFragment_null".
     */
    fun loginScreen(branch: MenuTypeItem? = null) : FragmentDestination{
        return FragmentDestination(Screen.LOGIN.getTag()+"_$branch"){
            LoginFragment.newInstance(branch)
        }
    }

    fun menuScreen() : FragmentDestination{
        return FragmentDestination(Screen.MENU.getTag()){
            MenuFragment.create()
        }
    }

    // The app's main screen, where it returns when the client is gone: the menu
    fun mainScreen() : FragmentDestination = menuScreen()

    /**
     * Keyed by the MODIFIERS tag plus the string form of the cart item. The fragment is built
     * through newInstanceForCartItem.
     */
    fun modifiersCartScreen(cartItem: CartItem) : FragmentDestination{
        return FragmentDestination(Screen.MODIFIERS.getTag()+"_$cartItem"){
            ModifiersFragment.newInstanceForCartItem(cartItem)
        }
    }

    /**
     * Uses the same tag as modifiersCartScreen, but the key adds the food's string form and the
     * fragment is built through newInstanceForFood.
     */
    fun modifiersFoodScreen(food: Food) : FragmentDestination{
        return FragmentDestination(Screen.MODIFIERS.getTag()+"_$food"){
            ModifiersFragment.newInstanceForFood(food)
        }
    }

    /**
     * The vacancy id goes to both the key and the fragment, as in vacancyDetailsScreen but under
     * the NEW_CANDIDATE tag.
     */
    fun newCandidateScreen(vacancyId : String) : FragmentDestination{
        return FragmentDestination(Screen.NEW_CANDIDATE.getTag()+"_$vacancyId"){
            NewCandidateFragment.newInstance(vacancyId)
        }
    }
}
