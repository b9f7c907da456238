/*
 * Runs the order details screen, where the user sends the order from the basket. The inflated root
 * view is cast to ProcessOrderView, and its listeners are wired to three kinds of work: sending
 * the order, choosing a phone format, and opening the address, pickup or district screens. An
 * OFFLINE payment sends a SendOrderCommand; ONLINE and GOOGLE_PAY send a SendWebOrderCommand2 and
 * then open the pay screen. Both success paths mark the basket ordered and clear OfferCache. The
 * view reference exists only between onViewCreated and onDestroyView, so every call on it is a
 * safe call.
 */
package app.order.phone

import app.dialog.showAttentionDialog
import app.cart.TranslatedStrings
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.analytics2.OrderEvents
import app.base.BaseFragment
import app.callbacks.ErrorReportingResultHandler
import app.callbacks.ResultHandler
import app.cart.OrderGate
import app.cart.OrderManager
import app.di.AppComponent
import app.dialog.getRouter
import app.dialog.showChildSelectDialog
import app.dialog2.DialogBuilder
import app.dialog2.addCancelButton
import app.locations.DistrictLocator
import app.offers.branch.PayUseCase
import app.prefs.LocationPrefs
import app.prefs.UserPreferences
import app.ui.attachKeyboardUtil
import api.command.GetPromoOfferCommand
import api.command.SendOrderCommand
import api.command.SendWebOrderCommand2
import app.navigation.ScreenRegistry
import app.navigation.setResultListener
import com.google.gson.JsonObject
import offers.cache.OfferCache
import com.foodsoul.data.dto.ReturnMenuTypeItem
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.dto.locations.PhoneFormat
import com.foodsoul.data.dto.payment.Payment
import com.foodsoul.data.dto.payment.PaymentType
import com.foodsoul.data.dto.textdata.TextDataModelName
import com.foodsoul.data.ws.response.GetPromoOfferResponse
import com.foodsoul.data.ws.response.SendOrderResponse
import com.foodsoul.data.ws.response.SendWebOrderResponse
import com.foodsoul.domain.exception.NoInternetException
import com.foodsoul.presentation.feature.personalinfo.view.ProcessOrderView
import javax.inject.Inject
import kz.FoodSoul.AtyrauHutorok.R

class PersonalInfoFragment : BaseFragment() {

    /**
     * Null before onViewCreated, after onDestroyView, or when the root view is not a
     * ProcessOrderView; calls made through it then do nothing.
     */
    internal var orderView: ProcessOrderView? = null
    /**
     * Used as the reported sum when a server response has no sumToPay.
     */
    private var orderPrice: Double = 0.0

    private val mainHandler = Handler(Looper.getMainLooper())

    @Inject
    lateinit var orderManager: OrderManager
    @Inject
    lateinit var payUseCase: PayUseCase

    companion object {
        private const val EXTRA_ORDER_PRICE = "EXTRA_ORDER_PRICE"

        /**
         * Shared by all instances and overwritten by every newInstance call, unlike the
         * per-fragment price kept in arguments.
         */
        var lastSumToPay: Double? = null

        /**
         * The price goes into the arguments bundle so it survives the fragment being recreated;
         * for example, newInstance(1500.0) leads onViewCreated to read back 1500.0.
         */
        fun newInstance(orderPrice: Double): PersonalInfoFragment {
            lastSumToPay = orderPrice

            val b = Bundle()
            b.putDouble(EXTRA_ORDER_PRICE, orderPrice)

            val fragment = PersonalInfoFragment()
            fragment.arguments = b

            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.personal_info_activity, container, false)
    }


    override fun injectComponent(appComponent: AppComponent) {
        appComponent.inject(this)
    }


    /**
     * Sends one GetPromoOfferCommand per promo offer that has a code and skips offers without one.
     * An offer is removed and a dialog shown when the request fails, when the response has no
     * data, or when the offer is no longer visible. Each bad offer shows its own dialog.
     */
    private fun validatePromoCodes() {
        for (offer in basket.getPromoWorkOffers(false)) {
            val promoCode: String = offer.promoCode ?: continue

            val command = GetPromoOfferCommand(promoCode)
            val handler = ResultHandler<GetPromoOfferResponse>()

            handler.setOnError {
                context.showAttentionDialog(R.string.error_promo_was_changed_deleted, builder = PromoErrorDialogInit)
                basket.removeOffer(offer)
            }

            handler.setOnSuccess {
                if (it.data == null || !offer.isItVisible()) {
                    context.showAttentionDialog(R.string.error_promo_was_changed_deleted, builder = PromoCheckDialogInit)
                    basket.removeOffer(offer)
                }
            }

            foodSoulController.execute(command, handler)
        }
    }

    /**
     * Adds only a cancel button with an empty action, so the dialog is simply dismissed;
     * PromoCheckDialogInit below is built the same way.
     */
    private object PromoErrorDialogInit : (DialogBuilder) -> Unit {
        override fun invoke(initDialog: DialogBuilder) {
            initDialog.addCancelButton { /*do nothing*/ }
        }
    }

    private object PromoCheckDialogInit : (DialogBuilder) -> Unit {
        override fun invoke(initDialog: DialogBuilder) {
            initDialog.addCancelButton { /*do nothing*/ }
        }
    }

    /**
     * Each call sends a new round of promo checks after refreshing the address and the view.
     */
    fun updateView() {
        orderView?.setUserAddress(UserPreferences.getUserAddress())
        orderView?.refresh()

        validatePromoCodes()
    }


    /**
     * orderView is set as the error reporter. On NoInternetException the retry action calls this
     * method again with the same geoConstants, so the user can retry any number of times. Other
     * errors get no extra handling here.
     */
    private fun sendOfflineOrder(geoConstants: JsonObject) {
        OrderEvents.onOrderingCash()

        val command = SendOrderCommand(geoConstants)
        val handler = ErrorReportingResultHandler<SendOrderResponse>().also {
            it.setReporter(orderView)
        }

        handler.setOnError { th ->
            if (th is NoInternetException) {
                OrderEvents.onOrderFailure()

                payUseCase.showNoInternetRetry {
                    OrderEvents.onResendClick()

                    sendOfflineOrder(geoConstants)
                }
            }
        }

        handler.setOnSuccess { response ->
            if (response.isError) {
                payUseCase.showOrderError()

            } else {
                // The server sum wins when present; for example, a null sumToPay with orderPrice
                // 1500.0 reports 1500.0.
                val sumToPay = response.sumToPay ?: orderPrice

                OrderEvents.onOrderSuccess(sumToPay, LocationPrefs.instance.currencyCode)

                // The basket is marked ordered and the offer cache cleared before the result is
                // shown and the tab switches to order history.
                basket.setOrdered(true)
                OfferCache.clear()

                payUseCase.showResult(false, response.messageSettings)
                activityListener?.setCurrentItem(MenuTypeItem.ORDER_HISTORY, true)
            }
        }

        foodSoulController.execute(command, handler)
    }

    /**
     * No error callback is set here, so failures only reach the reporter. On success the pay
     * screen becomes the new root, with the returned orderId and the chosen payment.
     */
    private fun sendOnlineOrder(geoConstants: JsonObject, payment: Payment) {
        OrderEvents.onOrderingOnline()

        val command = SendWebOrderCommand2("new", geoConstants)
        val handler = ErrorReportingResultHandler<SendWebOrderResponse>().also {
            it.setReporter(orderView)
        }

        handler.setOnSuccess { response ->
            val sumToPay = response.sumToPay ?: orderPrice
            OrderEvents.onOrderSuccess(sumToPay, LocationPrefs.instance.currencyCode)

            basket.setOrdered(true)
            OfferCache.clear()

            getRouter().newRootScreen(ScreenRegistry.payOrderScreen(response.orderId, payment))
        }

        foodSoulController.execute(command, handler)
    }

    /**
     * Returns without a dialog when no phone formats are stored. The preselected entry is the
     * format whose id matches the field being edited; if none matches, nothing is preselected.
     */
    private fun updatePhoneFormats(textDataModelName: TextDataModelName?) {
        val phoneFormats: List<PhoneFormat> = LocationPrefs.instance.getPhoneFormats() ?: return

        val sorted = phoneFormats.sortedWith(PhoneFormatComparator())

        val callback = PhoneFormatCallback(textDataModelName, this)
        val formatId = when (textDataModelName) {
            TextDataModelName.SENDER_PHONE_NUMBER -> orderView?.senderPhoneFormatId
            TextDataModelName.RECIPIENT_PHONE_NUMBER -> orderView?.recipientPhoneFormatId
            else -> null
        }
        val selected = sorted.firstOrNull { it.id == formatId }
        showChildSelectDialog(sorted, selected, PhoneCountryName, callback)
    }

    private class PhoneFormatComparator : Comparator<PhoneFormat> {
        override fun compare(o1: PhoneFormat, o2: PhoneFormat): Int {
            // compareValues sorts formats with a null country name ahead of named ones.
            return compareValues(o1.country?.countryTransName(), o2.country?.countryTransName())
        }
    }

    private object PhoneCountryName : (PhoneFormat) -> String {
        override fun invoke(format: PhoneFormat): String {
            // A format without a country is shown with an empty label.
            return format.country?.countryTransName() ?: ""
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()

        // Pending main-thread work is dropped before the view reference is released.
        mainHandler.removeCallbacksAndMessages(null)
        orderView = null
    }

    override fun onStart() {
        super.onStart()

        // Checked every time the screen starts; the screen closes if the basket is empty or
        // OrderGate rejects ordering.
        if (basket.isEmpty || !OrderGate.checkOrderAllowed(context)) {
            // если сюда зашли при пустой корзине - такого быть не должно - закрываем экран
            getRouter().navigateBack()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        attachKeyboardUtil()
        restartIfInvalid()

        orderView = view as? ProcessOrderView
        orderView?.setFlagListListener { textDataModelName ->  updatePhoneFormats(textDataModelName) }

        // getDouble returns 0.0 for a missing key, and the elvis covers null arguments.
        orderPrice = arguments?.getDouble(EXTRA_ORDER_PRICE) ?: 0.0
        orderView?.setOrderPrice(orderPrice)

        // Payment types other than the three handled are ignored, and no order is sent.
        orderView?.setListener { order, payment ->
            when (payment.type) {
                PaymentType.OFFLINE -> {
                    sendOfflineOrder(order)
                }
                PaymentType.ONLINE, PaymentType.GOOGLE_PAY -> {
                    sendOnlineOrder(order, payment)
                }
                else -> {}
            }
        }

        orderView?.setSelectUserAddressListener(OpenAddressesAction)
        orderView?.setSelectPickupAddressListener(OpenPickupAction)
        orderView?.setSelectLocationListener {
            // The listener is registered before navigating so it can receive the district screen's
            // result under the same key. Only a Boolean true refreshes the view, and the tab moves
            // to the basket only if the order is not blocked.
            setResultListener("REQUEST_DISTRICT") { success ->
                if ((success is Boolean) && success) {
                    orderView?.refresh()

                    if (!orderManager.isOrderBlocked(context)) {
                        activityListener?.setCurrentItem(MenuTypeItem.BASKET, true)
                    }
                }
            }

            val city = LocationPrefs.instance.getCity()

            // The list is empty when there is no city or it has no districts; hasPoly is true if
            // any district has polygon coordinates.
            val districtList = ArrayList(city?.districts?.map { DistrictLocator.toLocationModel(it) } ?: emptyList())
            val hasPoly = (city?.districts?.any { it.polygons?.coordinates != null }) ?: false

            val title = TranslatedStrings.getString(R.string.location_district)
            getRouter().navigateTo(ScreenRegistry.locationListScreen(title, districtList, "REQUEST_DISTRICT", true, hasPoly), false)
        }
    }

    /**
     * Stateless singleton shared by every fragment instance; it pushes the pickup screen with
     * false as the second navigateTo argument, as OpenAddressesAction does for the addresses
     * screen.
     */
    private object OpenPickupAction : () -> Unit {
        override fun invoke() {
            getRouter().navigateTo(ScreenRegistry.pickUpScreen(), false)
        }
    }

    private object OpenAddressesAction : () -> Unit {
        override fun invoke() {
            getRouter().navigateTo(ScreenRegistry.addressesListScreen(ReturnMenuTypeItem.ORDER_DETAILS), false)
        }
    }

}
