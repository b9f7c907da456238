package com.foodsoul.presentation.feature.main.activity

import activity.BaseActivity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.pm.PackageInfoCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api.command.GetSettingsCommand
import app.analytics2.PushEvents
import app.analytics2.ShortCutEvents
import app.basket.CartManager
import app.callbacks.ResultHandler
import app.cart.BonusCalculator
import app.cart.SideMenuBuilder
import app.cart.StartupTasks
import app.di.AppComponent
import app.dialog.dpToPx
import app.dialog.resolveColor
import app.dialog.resolveThemeColor
import app.dialog.showAttentionText
import app.dialog2.StartupDialogs
import app.dialog2.addOkButton
import app.location3.LocationsManager
import app.menu.MenuNavigator
import app.menu.Refreshable
import app.menu2.MenuAdapter
import app.navigation.FragmentRouter
import app.notifications.OrderNotificationReceiver
import app.navigation.ScreenRegistry
import app.offers.MenuFragment
import app.prefs.LocationPrefs
import app.prefs.SettingsPreferences
import app.prefs.ThemeOptions
import app.prefs.UserPreferences
import app.ui.ShortcutHelper
import app.ui.ToolbarThemeHelper
import app.ui2.SlidingDrawerLayout
import app.widget.WidgetUpdater
import com.foodsoul.data.dto.leftmenu.LeftMenuBasketItem
import com.foodsoul.data.dto.leftmenu.MenuItem
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.dto.push.PushType
import com.foodsoul.data.ws.response.SettingsResponse
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import kz.FoodSoul.AtyrauHutorok.R
import specialoffer.SpecialOfferListener
import java.lang.ref.WeakReference
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * The one activity: shows the app's screens through [router], with the side menu or the bottom menu
 * (as the settings' template says) once a city and branch are chosen, and the choice of location before.
 * Pushes and launcher shortcuts name the section to open in the extra EXTRA_TYPE_ITEM.
 */
class MainActivity : BaseActivity(), MenuNavigator, SpecialOfferListener, Refreshable {

    lateinit var basket: CartManager

    // Refreshes the stored locations in the background and sends the push token
    lateinit var locationsManager: LocationsManager

    lateinit var router: FragmentRouter
        private set

    private lateinit var drawer: SlidingDrawerLayout
    private lateinit var bottomMenu: BottomNavigationView
    private lateinit var progressView: View
    private val sideMenuAdapter = MenuAdapter()

    // The menu section shown at the root
    private var currentItem: MenuTypeItem? = null
    private var onProgressFinished: (() -> Unit)? = null
    private var inForeground = false
    // Branch data may be shown from the cache once fresh data came from the server in this run
    private var cacheEnabled = false
    // The side or bottom menu is shown (a location is chosen)
    private var mainShown = false
    private var selectingBottomItem = false

    override fun injectComponent(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The newest instance is the one get() returns.
        current = WeakReference(this)
        setContentView(R.layout.main_screen)
        drawer = ActivityCompat.requireViewById(this, R.id.main_drawer)
        bottomMenu = ActivityCompat.requireViewById(this, R.id.main_bottom_menu)
        progressView = ActivityCompat.requireViewById(this, R.id.main_progress_overlay)
        router = FragmentRouter(this, R.id.main_container)
        // Not recursive: only fragments of the activity's own manager, not nested ones.
        supportFragmentManager.registerFragmentLifecycleCallbacks(opaqueScreens, false)
        setupSideMenu()
        bottomMenu.setOnItemSelectedListener(NavigationBarView.OnItemSelectedListener { onBottomItemSelected(it.itemId) })
        // the menu tab tapped again brings the menu back to its top
        bottomMenu.setOnItemReselectedListener { (currentFragment() as? MenuFragment)?.refresh() }
        locationsManager.setOnLocationsResult { onLocationsOutdated() }
        basket.addUpdateListener(basketListener)
        // a start, or the screens built again with the server's new main colour: the start-up runs
        if (savedInstanceState == null || ThemeOptions.isThemeChanged()) {
            showFirstScreen()
        } else if (LocationPrefs.isChainAndBranchValid()) {
            // May be null, after the More tab was shown.
            currentItem = savedInstanceState.getSerializable(EXTRA_TYPE_ITEM) as MenuTypeItem?
            openMain()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(EXTRA_TYPE_ITEM, currentItem)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Later reads of intent see the new one.
        setIntent(intent)
        val item = requestedItem(intent)
        // Before a location is chosen, the section named by a push or shortcut is dropped here.
        if (item != null && LocationPrefs.isChainAndBranchValid()) {
            setCurrentItem(item)
        }
    }

    override fun onResume() {
        super.onResume()
        inForeground = true
        val filter = orderNotificationReceiver.createFilter()
        // RECEIVER_NOT_EXPORTED exists from API 33. With it, other apps' broadcasts do not reach
        // the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(orderNotificationReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(orderNotificationReceiver, filter)
        }
    }

    override fun onPause() {
        inForeground = false
        // Paired with the register in onResume, so pushes reach only an activity in the
        // foreground.
        unregisterReceiver(orderNotificationReceiver)
        super.onPause()
    }

    // What pushes tell the shown screens: an order's status changed, bonuses expire, a new special offer is out
    private val orderNotificationReceiver = object : OrderNotificationReceiver() {
        override fun handleChangeStatusOrder() {
            WidgetUpdater.requestWidgetUpdate(this@MainActivity)
            // the order history in front is shown afresh with the new status
            if (currentItem == MenuTypeItem.ORDER_HISTORY && router.screenStack.isEmpty()) {
                setCurrentItem(MenuTypeItem.ORDER_HISTORY, true, false)
            }
        }

        override fun handleBonusesExpiration(message: String) {
            showAttentionText(message) { addOkButton {} }
        }

        override fun handleNewSpecialOffer() {
            (currentFragment() as? MenuFragment)?.loadBranch(cached = false)
        }
    }

    // The router adds screens over others: each screen whose layout has no background gets the theme's
    private val opaqueScreens = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
            // Only screens in the main container. Layouts with their own background keep it.
            if (f.id == R.id.main_container && v.background == null) v.setBackgroundColor(resolveThemeColor(R.attr.colorBackground))
        }
    }

    // The side menu's basket row and the basket tab follow the basket
    private val basketListener = object : CartManager.UpdateListener {
        override fun onCartUpdated() = refreshBasketBadge()
    }

    override fun onDestroy() {
        basket.removeUpdateListener(basketListener)
        // After recreate the new instance may already be current, and it keeps its reference.
        if (current?.get() === this) current = null
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        when {
            drawer.isDrawerOpen() -> drawer.closeDrawer()
            // Back from any root section but the menu goes to the menu first, before the router
            // closes anything.
            mainShown && router.screenStack.isEmpty() && currentItem != MenuTypeItem.MENU -> setCurrentItem(MenuTypeItem.MENU)
            else -> router.navigateBack()
        }
    }

    // Location choice until a city and branch are stored, then the menu or the section a push or shortcut names
    private fun showFirstScreen() {
        val requested = requestedItem(intent)
        // the tasks after an update from the version of the previous start (no part asks for the log-in screen here);
        // then the server's settings: a new main colour builds the screens again, the others rebuild the menus
        StartupTasks(foodSoulController).onLaunch(SettingsPreferences.getLastVersionCode(), false)
        // Stored after StartupTasks read the previous code. The long code is cut to Int, dropping
        // its upper 32 bits.
        SettingsPreferences.setLastVersionCode(PackageInfoCompat.getLongVersionCode(packageManager.getPackageInfo(packageName, 0)).toInt())
        foodSoulController.execute(GetSettingsCommand(), ResultHandler<SettingsResponse>().apply {
            // recreate() runs onCreate again with isThemeChanged() true, so the start-up runs
            // again.
            setOnSuccess { if (ThemeOptions.isThemeChanged()) { ToolbarThemeHelper.resetCachedColor(); recreate() } else refreshMenus() }
        })
        // the app starts: its launcher shortcuts, the privacy policy and the version check
        ShortcutHelper.updateShortcuts(this)
        if (LocationPrefs.isChainAndBranchValid()) {
            openMain()
            // The background location refresh starts only once a location is stored.
            locationsManager.onUpdateLocationsAction()
            setCurrentItem(requested ?: MenuTypeItem.MENU)
        } else {
            hideMainMenus()
            router.newRootScreen(
                if (requested != null) ScreenRegistry.locationScreen(requested) else ScreenRegistry.startScreen()
            )
        }
        // The dialogs show in both cases, over the menu or over the location choice.
        StartupDialogs(this, foodSoulController).show()
    }

    private fun requestedItem(intent: Intent?): MenuTypeItem? {
        if (intent == null) return null
        (intent.getSerializableExtra(EXTRA_PUSH_TYPE) as? PushType)?.let { PushEvents.onPushActionClick(it) }
        // A push puts the enum, a shortcut its name as a String. An unknown name gives null.
        val item = when (val extra = intent.getSerializableExtra(EXTRA_TYPE_ITEM)) {
            is MenuTypeItem -> extra
            is String -> MenuTypeItem.values().firstOrNull { it.name == extra }
            else -> null
        }
        // A shortcut is counted only when its name matched a section.
        if (item != null && intent.getBooleanExtra(EXTRA_IS_SHORT_CUT, false)) {
            ShortCutEvents.onShortCutClick(item.name)
        }
        return item
    }

    private fun setupSideMenu() {
        val list = ActivityCompat.requireViewById<RecyclerView>(this, R.id.side_menu_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = sideMenuAdapter
        sideMenuAdapter.onItemClick = { setCurrentItem(it, true) }
        // At most 80% of the screen width and 320 dp. A 1080 px wide screen at density 3 gives
        // min(864, 960) = 864 px.
        drawer.drawerWidth = min(resources.displayMetrics.widthPixels * DRAWER_SCREEN_PART, dpToPx(DRAWER_MAX_WIDTH_DP).toFloat())
        val panel = ActivityCompat.requireViewById<View>(this, R.id.side_menu_panel)
        // The panel width is the drawer width rounded, so the two match.
        panel.layoutParams = panel.layoutParams.apply { width = drawer.drawerWidth.roundToInt() }
    }

    override fun setCurrentItem(item: MenuTypeItem, smoothScroll: Boolean, updateState: Boolean) {
        val screen = when (item) {
            MenuTypeItem.PROFILE ->
                if (UserPreferences.hasClientId()) ScreenRegistry.userScreen() else ScreenRegistry.loginScreen(MenuTypeItem.PROFILE)
            MenuTypeItem.LOCATION -> ScreenRegistry.startScreen()
            MenuTypeItem.MENU -> ScreenRegistry.menuScreen()
            MenuTypeItem.SALE -> ScreenRegistry.salesScreen()
            MenuTypeItem.BASKET -> ScreenRegistry.basketScreen()
            MenuTypeItem.ORDER_HISTORY -> ScreenRegistry.orderHistoryScreen()
            MenuTypeItem.REVIEWS -> ScreenRegistry.reviewsScreen()
            MenuTypeItem.CHAT -> ScreenRegistry.chatScreen()
            MenuTypeItem.NOTIFICATION -> ScreenRegistry.notificationScreen()
            MenuTypeItem.ABOUT -> ScreenRegistry.aboutScreen()
            MenuTypeItem.ABOUT_APP -> ScreenRegistry.aboutAppScreen()
            MenuTypeItem.VACANCIES -> ScreenRegistry.vacanciesScreen()
            MenuTypeItem.PHONE -> {
                callBranch()
                null
            }
            // the logo and the social icons act in their own rows
            MenuTypeItem.HEADER, MenuTypeItem.SOCIALS -> null
        }
        // Closed even when no screen opens, such as PHONE, the header or the socials.
        if (drawer.isDrawerOpen()) drawer.closeDrawer()
        if (screen == null) return
        // currentItem is unchanged, so the section under the location screen stays selected.
        if (item == MenuTypeItem.LOCATION) {
            // the city is chosen over the current section, with the way back
            router.navigateTo(screen)
            return
        }
        currentItem = item
        router.newRootScreen(screen)
        // without the smooth change the section is in place before this call returns
        if (!smoothScroll) supportFragmentManager.executePendingTransactions()
        if (updateState) selectCurrentItem()
    }

    private fun callBranch() {
        val phone = LocationPrefs.getSelectedBranch()?.phone
        if (phone.isNullOrEmpty()) return
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
    }

    private fun onBottomItemSelected(itemId: Int): Boolean {
        // Set while the code itself selects a tab, so that selection does not open the section
        // again.
        if (selectingBottomItem) return true
        // MORE_ITEM_ID equals values().size, so it never matches an ordinal. With currentItem
        // null, back leads to the menu.
        if (itemId == MORE_ITEM_ID) {
            currentItem = null
            router.newRootScreen(ScreenRegistry.additionalScreen())
            return true
        }
        // Tab ids are ordinals. An unknown id returns false, so the tab is not selected.
        val item = MenuTypeItem.values().getOrNull(itemId) ?: return false
        setCurrentItem(item, true, false)
        return true
    }

    private fun selectCurrentItem() {
        val item = currentItem
        sideMenuAdapter.setSelectedItem(sideMenuAdapter.items.firstOrNull { it.type == item })
        // Only sections that have a tab. The guard keeps the listener from navigating.
        if (item != null && bottomMenu.menu.findItem(item.ordinal) != null) {
            selectingBottomItem = true
            bottomMenu.selectedItemId = item.ordinal
            selectingBottomItem = false
        }
    }

    // The location is chosen: the side or bottom menu leads to the app's sections
    fun openMain() {
        mainShown = true
        refreshMenus()
    }

    private fun hideMainMenus() {
        mainShown = false
        currentItem = null
        refreshMenus()
    }

    // Menu rows follow the settings, the client and the location: they are built anew
    private fun refreshMenus() {
        val bottomTemplate = SettingsPreferences.isBottomMenuTemplate
        drawer.enableDrawer = mainShown && !bottomTemplate
        // Hides an open drawer when the bottom template turns on or the location is dropped.
        if (!drawer.enableDrawer && drawer.isDrawerOpen()) drawer.closeDrawer()
        bottomMenu.visibility = if (mainShown && bottomTemplate) View.VISIBLE else View.GONE
        // With the menus hidden, their rows are not rebuilt.
        if (!mainShown) return
        val items = SideMenuBuilder.buildMenu(this, false)
        if (bottomTemplate) {
            buildBottomMenu(items)
        } else {
            sideMenuAdapter.setItems(items)
            // the side menu's colour from the theme settings (or the developer settings)
            ActivityCompat.requireViewById<View>(this, R.id.side_menu_panel).setBackgroundColor(
                resolveColor(SettingsPreferences.getSideMenuBackgroundColor(), this, R.attr.colorBackground)
            )
        }
        selectCurrentItem()
        refreshBasketBadge()
    }

    private fun buildBottomMenu(items: List<MenuItem>) {
        // with the offers inside the menu, the order history takes the tab of the sales
        val secondTab = if (SettingsPreferences.isOffersAsSeparateSection()) MenuTypeItem.ORDER_HISTORY else MenuTypeItem.SALE
        val tabs = listOf(MenuTypeItem.MENU, secondTab, MenuTypeItem.BASKET, MenuTypeItem.PROFILE)
        // Read before clear() and set back afterwards, so the rebuilt bar keeps its tab without
        // navigating.
        val selected = bottomMenu.selectedItemId
        bottomMenu.menu.clear()
        tabs.forEach { type ->
            val item = items.firstOrNull { it.type == type } ?: return@forEach
            bottomMenu.menu.add(Menu.NONE, type.ordinal, Menu.NONE, item.title).setIcon(item.iconResId)
        }
        // More is always the last tab.
        bottomMenu.menu.add(Menu.NONE, MORE_ITEM_ID, Menu.NONE, R.string.bottom_menu_more)
            .setIcon(android.R.drawable.ic_menu_more)
        bottomMenu.labelVisibilityMode = if (SettingsPreferences.isBottomMenuShowTitles()) {
            NavigationBarView.LABEL_VISIBILITY_LABELED
        } else {
            NavigationBarView.LABEL_VISIBILITY_UNLABELED
        }
        if (bottomMenu.menu.findItem(selected) != null) {
            selectingBottomItem = true
            bottomMenu.selectedItemId = selected
            selectingBottomItem = false
        }
    }

    // The basket's sum in the side menu, its number of dishes on the bottom tab
    fun refreshBasketBadge() {
        sideMenuAdapter.items.filterIsInstance<LeftMenuBasketItem>().forEach {
            it.cost = BonusCalculator.getBasketSum(basket)
            sideMenuAdapter.refreshItem(it)
        }
        val basketTab = MenuTypeItem.BASKET.ordinal
        if (bottomMenu.menu.findItem(basketTab) != null) {
            val count = basket.totalCount
            bottomMenu.getOrCreateBadge(basketTab).apply {
                number = count
                // At zero dishes the badge is hidden.
                isVisible = count > 0
            }
        }
    }

    fun updateBasketState(hasItems: Boolean) {
        refreshBasketBadge()
        // hasItems overrides the visibility set by the count.
        bottomMenu.getBadge(MenuTypeItem.BASKET.ordinal)?.isVisible = hasItems
    }

    fun currentFragment(): Fragment? = supportFragmentManager.findFragmentById(R.id.main_container)

    // The burger of a root screen: the side menu opens (or closes); without one, the screen closes
    fun goBack() {
        if (drawer.enableDrawer) {
            drawer.toggleDrawer()
        } else {
            router.navigateBack()
        }
    }

    // Shown while the activity takes in changed settings or client data: it ends once the menus are
    // rebuilt (see refresh), and then whoever waits for it is called
    fun setProgressVisible(visible: Boolean) {
        progressView.visibility = if (visible) View.VISIBLE else View.GONE
        if (visible) {
            // Posted, so the overlay is shown before refresh runs. refresh then hides it.
            progressView.post { refresh() }
        } else {
            val callback = onProgressFinished
            // Cleared before the call, so the callback runs once. One it sets itself is kept for
            // the next time.
            onProgressFinished = null
            callback?.invoke()
        }
    }

    // The client's data or the app's settings changed
    override fun refresh() {
        refreshMenus()
        setProgressVisible(false)
    }

    fun setOnProgressFinished(callback: () -> Unit) {
        onProgressFinished = callback
    }

    // While the menu loads from the server the side menu stays shut
    fun setLoading(loading: Boolean) {
        drawer.blockDrawer = loading
    }

    fun onBranchDataReceived(isCache: Boolean): Boolean {
        if (!isCache) {
            // Turns true on the first data from the server and stays true for the activity's life.
            cacheEnabled = true
            setLoading(false)
        }
        return cacheEnabled
    }

    fun isCacheEnabled(): Boolean = cacheEnabled

    // Branch data bring the settings the menus and shortcuts are made of
    fun onMenuDataLoaded() {
        setLoading(false)
        refreshMenus()
        ShortcutHelper.updateShortcuts(this)
    }

    // The menu went back to its top: its categories fold up
    fun onMenuScrolledToTop() {
        (currentFragment() as? MenuFragment)?.collapseAll()
    }

    // The location screen is in front: the menus show only once a location is chosen
    fun refreshToolbar() {
        refreshMenus()
    }

    fun onUserAuthorized() {
        refreshMenus()
        // the push token now belongs to the signed-in client
        locationsManager.onUpdateStatisticAction()
    }

    fun isInForeground(): Boolean = inForeground

    // The stored district or pickup point no longer serves: the menu asks for a new one
    fun onDeliveryUnavailable() {
        LocationPrefs.setDistrict(null)
        LocationPrefs.setPickupAddress(null)
        refreshMenus()
    }

    // An address was saved
    override fun onAccept() {
        refreshMenus()
    }

    // The district, pickup point or address changed: the menu under the choice loads the new branch when back in front
    override fun onCancel() {
        refreshMenus()
        supportFragmentManager.fragments.filterIsInstance<MenuFragment>().forEach { it.markFirstStart(false) }
    }

    // The stored country or city is gone from the server: the location is chosen again
    private fun onLocationsOutdated() {
        if (!inForeground) {
            // In the background only a flag is stored, and the screen is left as it is.
            SettingsPreferences.setOldLocationsFlag(true)
            return
        }
        Toast.makeText(this, R.string.error_old_locations, Toast.LENGTH_LONG).show()
        // Reset before the start screen replaces the stack.
        foodSoulController.reset()
        hideMainMenus()
        router.newRootScreen(ScreenRegistry.startScreen())
    }

    companion object {
        private const val EXTRA_TYPE_ITEM = "EXTRA_TYPE_ITEM"
        private const val EXTRA_PUSH_TYPE = "PUSH_TYPE"
        private const val EXTRA_IS_SHORT_CUT = "EXTRA_IS_SHORT_CUT"
        private const val DRAWER_SCREEN_PART = 0.8f
        private const val DRAWER_MAX_WIDTH_DP = 320f
        /**
         * One past the last ordinal, so it can never be taken for a section's tab.
         */
        private val MORE_ITEM_ID = MenuTypeItem.values().size

        private var current: WeakReference<MainActivity>? = null

        // The activity being shown, if any
        fun get(): MainActivity? = current?.get()

        // Starts the app's screens afresh in a new task (the old ones are closed); any context will do
        fun start(context: Context) {
            context.startActivity(
                Intent(context, MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
        }
    }
}
