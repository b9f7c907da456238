/*
 * Checks app-wide behaviour of MainActivity against the test server. It covers the side menu and
 * its bottom-tab variant, developer settings, the privacy and update dialogs, push notifications,
 * launcher shortcuts, and start-up tasks after a version change. Tests edit server store values,
 * seed JSON, preference objects and a translations map reached by reflection.
 * restoreVersionsAndTheme runs after each test to put the versions and theme overrides back, since
 * these objects outlive a test. restart rebuilds MainActivity, optionally with a notification's or
 * shortcut's intent, and reassigns activity. The drawer and sideMenu getters read activity again
 * on each use.
 */
package app.navigation

import about.AboutFragment
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.JobTest
import app.aboutapp.AboutAppFragment
import app.additionalmenu.AdditionalMenuFragment
import app.cart.StartupTasks
import app.cart.TranslatedStrings
import app.cart.SideMenuBuilder
import app.di.JsonProvider
import app.dialog2.UpdateDialog
import app.historydetails.HistoryListFragment
import app.location4.LocationsFragment
import app.prefs.LocationPrefs
import app.prefs.PolicyPrefs
import app.prefs.SettingsPreferences
import app.prefs.ThemeOptions
import app.push.PushMessagingService
import app.sales.SalesFragment
import app.toolbar.BurgerToolbarItem
import app.ui.UrlExtractor
import app.ui.ToolbarThemeHelper
import app.ui2.SlidingDrawerLayout
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.dto.leftmenu.MenuTypeItem.*
import com.foodsoul.data.dto.settings.RegionalSettings
import com.foodsoul.presentation.base.view.inputView.TextInputView
import com.foodsoul.presentation.feature.main.activity.MainActivity
import com.foodsoul.presentation.feature.menu.view.FoodItemView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.RemoteMessage
import complaint.FeedBackFragment
import developer.DeveloperSettingsFragment
import kz.FoodSoul.AtyrauHutorok.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

// Issue jobs 34-38: the side menu and "More", developer settings, the privacy and update dialogs at start,
// pushes and launcher shortcuts, with Atyrau / Centre stored and the backend stand-in answering.
class SystemJobsTest : JobTest() {

    // The stand-in's versions and the developer's overrides as they were: the preference objects outlive a test
    @After
    fun restoreVersionsAndTheme() {
        // Versions return to the seed's values. A test that raised latestAppVersion or
        // minimumAppVersion then makes no later start offer or demand an update.
        server.store.latestAppVersion = server.store.seed["latest_app_version"].asString
        server.store.minimumAppVersion = server.store.seed["minimum_app_version"].asString
        SettingsPreferences.resetThemeOverrides()
        ThemeOptions.reset()
        ToolbarThemeHelper.resetCachedColor()
    }

    // A fresh install: PolicyPrefs' file (opened once for the whole run) forgets the agreement
    private fun forgetPolicy() = ((PolicyPrefs::class.java.getDeclaredField("sharedPreferences\$delegate")
        .apply { isAccessible = true }.get(null) as Lazy<*>).value as SharedPreferences).edit().clear().commit()

    /**
     * Getters rather than stored views: they look in the current activity each time, so they still
     * work after restart replaces it.
     */
    private val drawer get() = activity.findViewById<SlidingDrawerLayout>(R.id.main_drawer)
    private val sideMenu: View get() = activity.findViewById(R.id.side_menu_list)

    // The burger of the screen in front opens the side menu; then the item is tapped
    private fun openFromSideMenu(title: String) {
        // The burger is searched only in the screen in front.
        tap(checkNotNull(find(BurgerToolbarItem::class.java, screen())) { "no burger" })
        waitFor("side menu open") { drawer.isDrawerOpen() }
        // The title is tapped inside the side menu list, so equal texts elsewhere are not hit.
        clickText(title, sideMenu)
    }

    // Android starts the app again (after the user left it), with the intent of a notification or shortcut
    private fun restart(intent: Intent? = null) {
        // The old activity finishes and the main looper runs its teardown before the new one is
        // built. A null intent gives a plain launch.
        activity.finish()
        shadowOf(Looper.getMainLooper()).idle()
        activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    @Test
    fun sideMenuItemsOpenTheirScreensAndAboutAppShowsTheVersion() {
        storeAtyrauCentre()
        startApp()
        // the basket's row shows its sum
        clickText("Drinks")
        waitFor("drinks") { "Lemonade" in texts() }
        // One lemonade makes the side menu's basket row read 700 once only the digits are kept.
        clickInDish("Lemonade", "Add")
        waitFor("the sum in the side menu") { texts(sideMenu).any { it.filter(Char::isDigit) == "700" } }
        openFromSideMenu(string(R.string.title_order_history))
        // Opening an item also closes the drawer.
        waitFor("order history") { activity.currentFragment() is HistoryListFragment && !drawer.isDrawerOpen() }
        openFromSideMenu(string(R.string.title_about))
        waitFor("about") { activity.currentFragment() is AboutFragment }
        openFromSideMenu(string(R.string.about_app))
        // The version line shows the name and the code together.
        waitFor("about app with its version") { activity.currentFragment() is AboutAppFragment && "Version 8.0.4 (2021011400)" in texts(screen()) }
    }

    /**
     * The developer-settings row labelled "Offers in the menu", on the screen in front.
     */
    private fun offersSwitch() = checkNotNull(find(TextInputView::class.java, screen()) { "Offers in the menu" in texts(it) })

    @Test
    fun developerSettingIsStoredAndReadAfterTheRestart() {
        storeAtyrauCentre()
        startApp()
        openFromSideMenu(string(R.string.about_app))
        waitFor("about app") { activity.currentFragment() is AboutAppFragment }
        // A long press on the version line opens developer settings.
        checkNotNull(find(TextView::class.java, screen()) { it.text.startsWith("Version") }).performLongClick()
        waitFor("developer settings") { activity.currentFragment() is DeveloperSettingsFragment }
        // the stand-in's chain keeps the offers in the menu, so the side menu has no "Offers"
        assertTrue(offersSwitch().getBooleanValue())
        assertFalse(string(R.string.title_sales) in texts(sideMenu))
        clickText("Offers in the menu")
        clickText(string(R.string.developer_save))
        // Saving rebuilds the side menu at once, now with Sales.
        waitFor("side menu rebuilt with the offers") { string(R.string.title_sales) in texts(sideMenu) }
        // After saving, the stored flag reads false.
        assertFalse(SettingsPreferences.isOffersAsSeparateSection())
        // After a restart, the stored setting is read again and Sales stays in the side menu.
        restart()
        waitFor("offers in the side menu after the restart") { string(R.string.title_sales) in texts(sideMenu) }
        openFromSideMenu(string(R.string.title_sales))
        waitFor("sales") { activity.currentFragment() is SalesFragment }
    }

    @Test
    fun privacyPolicyIsAskedAtAFreshStartUntilAcceptedAndAnOldVersionIsOfferedTheUpdate() {
        forgetPolicy()
        // With the agreement cleared, a fresh activity asks for it over the list of cities.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val message = string(R.string.politic_privacy_message)
        waitFor("privacy policy over the choice of city") { message in texts() && "Atyrau" in texts() }
        // "Read" opens the policy in the browser and leaves it unaccepted: the next start asks again
        clickText(string(R.string.politic_privacy_read))
        // Read starts a view intent for the browser.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
        assertFalse(PolicyPrefs.isPolicyAccepted())
        // The policy is not accepted yet, so the next start asks again.
        restart()
        waitFor("privacy policy again") { message in texts() }
        clickText(string(R.string.politic_privacy_agree))
        assertTrue(PolicyPrefs.isPolicyAccepted())
        // 8.0.4 is the stand-in's latest version: nothing to offer, until a newer one is out
        assertFalse(string(R.string.update_app_available) in texts())
        // A latest version above the app's 8.0.4 makes the next start offer an update.
        server.store.latestAppVersion = "8.0.5"
        restart()
        waitFor("update offered") { string(R.string.update_app_available) in texts() }
        // The accepted policy is not asked for again.
        assertFalse(message in texts())
    }

    @Test
    fun versionTheServerNoLongerServesGetsAnUpdateDialogThatCannotBePutAside() {
        // A minimum version above the app's 8.0.4 demands an update.
        server.store.minimumAppVersion = "8.0.5"
        storeAtyrauCentre()
        startApp()
        waitFor("update demanded") { string(R.string.error_not_support_api) in texts() }
        // Picks the shown dialog that holds this message, among any others.
        val dialog = ShadowDialog.getShownDialogs().first { string(R.string.error_not_support_api) in texts(it.window!!.decorView) }
        // The dialog cannot be cancelled.
        assertFalse(shadowOf(dialog).isCancelable)
    }

    /**
     * Builds the service through Robolectric and hands it a message that carries only a data map.
     */
    private fun push(vararg data: Pair<String, String>) = Robolectric.setupService(PushMessagingService::class.java)
        .onMessageReceived(RemoteMessage.Builder("backend@fcm.googleapis.com").setData(mapOf(*data)).build())

    /**
     * Every notification posted so far, as recorded by Robolectric's notification manager.
     */
    private fun notifications() = shadowOf(activity.getSystemService(NotificationManager::class.java)).allNotifications

    // each push has its own notification (the manager keeps them in no order)
    private fun notification(text: String) = notifications().single { it.extras.getCharSequence(Notification.EXTRA_TEXT) == text }

    @Test
    fun pushIsShownAndItsTapOpensTheReviewsAtItsFeedback() {
        storeAtyrauCentre()
        startApp()
        // The app is closed first, so the push arrives with no screen open.
        activity.finish()
        push("type" to "feedback", "title" to "Your review", "message" to "The restaurant answered you", "feedback_id" to "7")
        val notification = notifications().single()
        assertEquals("Your review", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(PushMessagingService.CHANNEL_ID, notification.channelId)
        assertNotNull("the app's picture beside it", notification.getLargeIcon())
        // The tap's intent carries the push action. Restarting with it does what a tap on the
        // notification does.
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals("PUSH_ACTION_OPEN", intent.action)
        restart(intent)
        waitFor("reviews") { activity.currentFragment() is FeedBackFragment }
        // The review's id passes from the push data into the activity's intent.
        assertEquals("7", activity.intent.getStringExtra("EXTRA_FEEDBACK_ID"))
    }

    @Test
    fun pushesLeadToTheirSectionsAndTellTheOpenApp() {
        storeAtyrauCentre()
        startApp()
        // no Play services here: no token, nothing sent to the stand-in, no crash
        assertTrue(server.store.pushTokens.isEmpty())
        mapOf("order_status" to ORDER_HISTORY, "chat" to CHAT, "special_offer" to SALE, "other" to NOTIFICATION).forEach { (type, item) ->
            push("type" to type, "message" to "$type news")
            // Each type must put its MenuTypeItem in EXTRA_TYPE_ITEM; for example, order_status
            // gives ORDER_HISTORY and other gives NOTIFICATION. The type is the failure message,
            // naming which case broke.
            assertEquals(type, item, shadowOf(notification("$type news").contentIntent).savedIntent.getSerializableExtra("EXTRA_TYPE_ITEM"))
        }
        // a push of expiring bonuses also shows its message in the open app
        push("type" to "bonuses", "message" to "100 bonuses expire tomorrow")
        waitFor("bonuses message") { "100 bonuses expire tomorrow" in texts() }
        // Besides the in-app message, the bonuses notification leads to the profile.
        assertEquals(PROFILE, shadowOf(notification("100 bonuses expire tomorrow").contentIntent).savedIntent.getSerializableExtra("EXTRA_TYPE_ITEM"))
    }

    @Test
    fun shortcutsAreSetUpAtStartAndOpenTheirSection() {
        storeAtyrauCentre()
        startApp()
        // Start registers three dynamic shortcuts, each id being "id" followed by a section's
        // name.
        val shortcuts = activity.getSystemService(ShortcutManager::class.java).dynamicShortcuts
        assertEquals(setOf("idMENU", "idSALE", "idORDER_HISTORY"), shortcuts.map { it.id }.toSet())
        // Restarting with the Sales shortcut's intent opens Sales.
        restart(shortcuts.first { it.id == "idSALE" }.intent)
        waitFor("sales") { activity.currentFragment() is SalesFragment }
    }

    /**
     * Types of the items SideMenuBuilder builds for the current activity. more = true asks for the
     * list of the bottom menu's More screen.
     */
    private fun sideMenuTypes(more: Boolean = false) = SideMenuBuilder.buildMenu(activity, more).map { it.type }

    @Test
    fun menuItemsFollowTheSettingsAndTheDevice() {
        storeAtyrauCentre()
        startApp()
        // the stand-in's chain: two cities, reviews, chat and vacancies on, offers in the menu; no dialer here
        assertTrue(sideMenuTypes().containsAll(listOf(PROFILE, LOCATION, MENU, BASKET, REVIEWS, CHAT, VACANCIES, ABOUT_APP)))
        // Sales is absent because the offers stay in the menu, and Phone because nothing can take
        // a call yet.
        assertFalse(SALE in sideMenuTypes() || PHONE in sideMenuTypes())
        val dial = Intent(Intent.ACTION_CALL, Uri.parse("tel:5551231234"))
        // Once a dialer activity resolves ACTION_CALL, Phone appears, so that item follows what
        // the device can handle.
        shadowOf(activity.packageManager).addResolveInfoForIntent(dial,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "dialer"; name = "Dial" } })
        assertTrue(PHONE in sideMenuTypes())
        // "More" of the bottom menu leaves out the bottom tabs
        assertFalse(sideMenuTypes(more = true).any { it in listOf(PROFILE, MENU, BASKET) })
        val stored = SettingsPreferences.getRegionalSettings()
        // Settings with only feedback and vacancies switched off leave none of Reviews, Chat or
        // Vacancies.
        SettingsPreferences.setRegionalSettings(JsonProvider.serializer().fromJson(
            """{"info":{"options":{"support_feedback":false,"vacancies_enabled":false}}}""", RegionalSettings::class.java))
        assertEquals(emptyList<MenuTypeItem>(), sideMenuTypes().filter { it in listOf(REVIEWS, CHAT, VACANCIES) })
        // The stored settings are put back for the tests that follow.
        SettingsPreferences.setRegionalSettings(stored)
    }

    /**
     * Getter into the server's seed theme; edits change what later starts of the app receive.
     */
    private val standInTheme get() = server.store.seed["settings"].asJsonObject["theme"].asJsonObject

    @Test
    fun bottomMenuTemplateOfTheServerLeadsThroughMore() {
        // With the bottom-menu template, the app disables the drawer and shows the bottom bar.
        standInTheme.addProperty("template", "menu_bottom")
        storeAtyrauCentre()
        startApp()
        waitFor("the bottom menu") { !drawer.enableDrawer && activity.findViewById<View>(R.id.main_bottom_menu).isShown }
        // values().size is one more than the highest ordinal of MenuTypeItem.
        activity.findViewById<BottomNavigationView>(R.id.main_bottom_menu).selectedItemId = MenuTypeItem.values().size // "More"
        waitFor("more") { activity.currentFragment() is AdditionalMenuFragment }
        clickText(string(R.string.title_about), screen())
        waitFor("about") { activity.currentFragment() is AboutFragment }
    }

    @Test
    fun aNewMainColourOfTheServerBuildsTheScreensAgainWithIt() {
        // not the colour stored at the previous start: the activity is built again, its menu in the new colour
        standInTheme["color_scheme"].asJsonObject.addProperty("main_color", "1E88E5")
        storeAtyrauCentre()
        val start = Robolectric.buildActivity(MainActivity::class.java)
        val first = start.get()
        activity = start.setup().get()
        // first is the instance from before setup. The wait passes once MainActivity.get() returns
        // a different one, meaning the activity was built again.
        waitFor("the screens built again") { MainActivity.get().let { it != null && it !== first } }
        // The rebuilt activity is the one driven from here on.
        activity = MainActivity.get()!!
        clickText("Drinks")
        waitFor("drinks") { "Lemonade" in texts() }
        val add = checkNotNull(find(TextView::class.java, find(FoodItemView::class.java) { "Lemonade" in texts(it) }) { it.text == "Add" })
        // The Add button's fill is the new colour at full alpha: 1E88E5 becomes 0xFF1E88E5.
        assertEquals(0xFF1E88E5.toInt(), (add.background as GradientDrawable).color?.defaultColor)
        // The change flag is clear again after the rebuild.
        assertFalse(ThemeOptions.isThemeChanged())
    }

    // StartupTasks' launchMain: MainActivity started in a new task (Robolectric only records it)
    private fun mainStartedAfresh() = generateSequence { shadowOf(activity.application).nextStartedActivity }
        .any { it.component?.className == MainActivity::class.java.name }

    @Test
    fun startAfterAnUpdateFromAnOldVersionAsksForTheLocationAgainOnce() {
        storeAtyrauCentre()
        // A last version code older than the app's makes this start ask for the location again.
        SettingsPreferences.setLastVersionCode(2020123100)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("the choice of city") { activity.currentFragment() is LocationsFragment && "Atyrau" in texts() }
        // The stored code moves to the running version's, so the question comes only once.
        assertEquals(2021011400, SettingsPreferences.getLastVersionCode())
        // The same start also starts the main screen again in a new task.
        assertTrue("the main screen started afresh", mainStartedAfresh())
        clickText("Atyrau")
        waitFor("saved location") { string(R.string.general_next) in texts() }
        clickText(string(R.string.general_next))
        waitFor("the menu") { "Drinks" in texts() }
        // The next start goes straight to the menu, with a valid chain and branch and no new main
        // start recorded.
        restart()
        waitFor("the menu after the next start") { "Drinks" in texts() }
        assertTrue(LocationPrefs.isChainAndBranchValid())
        assertFalse(mainStartedAfresh())
    }

    @Test
    fun anOfferedUpdateCanBePutAsideAndADemandedOneCannot() {
        server.store.latestAppVersion = "8.0.5"
        storeAtyrauCentre()
        startApp()
        waitFor("update offered") { string(R.string.update_app_available) in texts() }
        assertTrue(shadowOf(ShadowDialog.getLatestDialog()).isCancelable)
        // Built with false, an UpdateDialog cannot be cancelled, unlike the offered one above.
        UpdateDialog(activity, "Update now", false).show()
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable)
    }

    @Test
    fun anUpdateWithTheSwitchToOpenTheMainScreenAfreshStartsItOnce() {
        // Reaches the private translations map of TranslatedStrings by reflection, to switch the
        // feature on for this test only.
        val translations = TranslatedStrings::class.java.getDeclaredField("translations").apply { isAccessible = true }
            .get(TranslatedStrings) as MutableMap<String, String>
        translations["feature_open_main_after_update"] = "true"
        try {
            storeAtyrauCentre()
            startApp()
            // Drains Robolectric's record of started activities and counts the MainActivity starts
            // among them.
            val mainStarts = { generateSequence { shadowOf(activity.application).nextStartedActivity }
                .count { it.component?.className == MainActivity::class.java.name } }
            // This first call clears the starts already made by startApp.
            mainStarts()
            // Runs the launch tasks for an older version code with the switch on.
            StartupTasks(activity.foodSoulController).onLaunch(2020123100, false)
            // Exactly one MainActivity start follows.
            assertEquals(1, mainStarts())
        } finally {
            // The key is removed even if the test fails, because the map outlives the test.
            translations.remove("feature_open_main_after_update")
        }
    }

    @Test
    fun twoPushesOfDifferentReviewsEachOpenTheirOwn() {
        storeAtyrauCentre()
        startApp()
        activity.finish()
        push("type" to "feedback", "message" to "The restaurant answered you", "feedback_id" to "7")
        val first = notification("The restaurant answered you")
        // A second push with another review id leaves the first notification's intent unchanged;
        // each keeps its own id.
        push("type" to "feedback", "message" to "The restaurant answered you again", "feedback_id" to "8")
        assertEquals("7", shadowOf(first.contentIntent).savedIntent.getStringExtra("EXTRA_FEEDBACK_ID"))
        assertEquals("8", shadowOf(notification("The restaurant answered you again").contentIntent).savedIntent.getStringExtra("EXTRA_FEEDBACK_ID"))
    }

    @Test
    fun linksInATextEndBeforeTheCommaOrAngleBracketAfterThem() {
        // The first link ends before its trailing comma and the second before the closing angle
        // bracket. The + and = inside the second link stay.
        assertEquals(listOf("https://hutorok.kz/menu-1", "http://hutorok.kz/a+b=c"),
            UrlExtractor.extractUrls("See https://hutorok.kz/menu-1, or <http://hutorok.kz/a+b=c>"))
    }
}
