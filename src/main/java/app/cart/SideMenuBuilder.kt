/*
 * Builds the ordered list of side menu items from stored settings, client, location and regional
 * options. isMainShown decides which entries appear: the header only when it is true, and profile,
 * location, menu, offers and cart only when it is false. The remaining items depend on option
 * flags or are always added. A final pass marks every item bold when the bold setting is on. Items
 * appear in the order of the add calls.
 */
package app.cart

import android.content.Context
import app.dialog.ActivityFieldNames
import app.dialog.hasCallActivity
import app.prefs.LocationPrefs
import app.prefs.SettingsPreferences
import app.prefs.UserPreferences
import com.foodsoul.data.dto.leftmenu.LeftMenuBasketItem
import com.foodsoul.data.dto.leftmenu.MenuItem
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import kz.FoodSoul.AtyrauHutorok.R

object SideMenuBuilder {

    fun buildMenu(context: Context, isMainShown: Boolean): List<MenuItem> {
        // Regional settings may be null; the feedback, chat, vacancies and social checks below
        // then all fail and their items are left out.
        val settings = SettingsPreferences.getRegionalSettings()
        val options = settings?.info?.options
        val useBoldText = SettingsPreferences.isBoldTextSideMenu()

        val menuItems = ArrayList<MenuItem>().apply {
            // The header carries an empty label and icon id 0.
            if (isMainShown) add(MenuItem(MenuTypeItem.HEADER, "", 0))

            // Falls back to the translated profile label when no client or client name is stored.
            val name = UserPreferences.getClient()?.name ?: TranslatedStrings.getString(R.string.side_profile)
            val imgProfileId = if (useBoldText) R.drawable.side_profile_bold else R.drawable.side_profile
            if (!isMainShown) add(MenuItem(MenuTypeItem.PROFILE, name, imgProfileId))

            // Added only when LocationPrefs.hasMultipleLocations() returns true and the main
            // screen is not shown; the city name falls back to a translated label.
            if (!isMainShown && LocationPrefs.hasMultipleLocations()) {
                val cityName = LocationPrefs.getCity()?.name ?: TranslatedStrings.getString(R.string.location_city)
                val imgMultiLocationId = if (useBoldText) R.drawable.side_geolocation_bold else R.drawable.side_geolocation
                add(MenuItem(MenuTypeItem.LOCATION, cityName, imgMultiLocationId))
            }

            if (!isMainShown) {
                // Both the label and the icon come from the activityField setting, so the menu
                // entry's wording and image change with it.
                val labelMenu = TranslatedStrings.getString(ActivityFieldNames.getTitleRes(SettingsPreferences.activityField))
                val menuImg = ActivityFieldNames.getIconRes(SettingsPreferences.activityField, useBoldText)
                add(MenuItem(MenuTypeItem.MENU, labelMenu, menuImg))
            }

            // Offers get their own side entry only when they are not configured as a separate
            // section.
            if (!SettingsPreferences.isOffersAsSeparateSection() && !isMainShown) {
                val offersLabel = TranslatedStrings.getString(R.string.title_sales)
                val imgOffersId = if (useBoldText) R.drawable.side_sale_bold else R.drawable.side_sale
                add(MenuItem(MenuTypeItem.SALE, offersLabel, imgOffersId))
            }

            if (!isMainShown) {
                val cartLabel = TranslatedStrings.getString(R.string.title_basket)
                val basketItemImg = if (useBoldText) R.drawable.side_cart_bold else R.drawable.side_cart
                // The cart uses LeftMenuBasketItem instead of a plain MenuItem.
                add(LeftMenuBasketItem(cartLabel, basketItemImg))
            }

            // This is the same as !isMainShown || !isOffersAsSeparateSection(): with the main
            // screen shown, history appears only when offers are not a separate section.
            if (!isMainShown || (isMainShown && !SettingsPreferences.isOffersAsSeparateSection())) {
                val historyLabel = TranslatedStrings.getString(R.string.title_order_history)
                val imgHistoryId = if (useBoldText) R.drawable.side_history_bold else R.drawable.side_history
                add(MenuItem(MenuTypeItem.ORDER_HISTORY, historyLabel, imgHistoryId))
            }

            if (options?.isSupportFeedback == true) {
                val reviewsLabel = TranslatedStrings.getString(R.string.title_reviews)
                val imgReviewId = if (useBoldText) R.drawable.side_feedback_bold else R.drawable.side_feedback
                add(MenuItem(MenuTypeItem.REVIEWS, reviewsLabel, imgReviewId))
            }

            if (settings?.chat != null) {
                val chatLabel = TranslatedStrings.getString(R.string.support_chat)
                val chatImg = if (useBoldText) R.drawable.side_chat_bold else R.drawable.side_chat
                add(MenuItem(MenuTypeItem.CHAT, chatLabel, chatImg))
            }

            // Notifications, about and about-app are added with no condition.
            run {
                val notificationLabel = TranslatedStrings.getString(R.string.title_notifications)
                val imgNotificationId = if (useBoldText) R.drawable.side_notification_bold else R.drawable.side_notification
                add(MenuItem(MenuTypeItem.NOTIFICATION, notificationLabel, imgNotificationId))
            }

            run {
                val aboutLabel = TranslatedStrings.getString(R.string.title_about)
                val imgAboutId = if (useBoldText) R.drawable.side_about_bold else R.drawable.side_about
                add(MenuItem(MenuTypeItem.ABOUT, aboutLabel, imgAboutId))
            }

            if (options?.vacanciesEnabled == true) {
                val vacancyLabel = TranslatedStrings.getString(R.string.vacancies)
                val vacancyImg = if (useBoldText) R.drawable.side_vacancies_bold else R.drawable.side_vacancies
                add(MenuItem(MenuTypeItem.VACANCIES, vacancyLabel, vacancyImg))
            }

            // The call entry needs both a non-empty branch phone and an activity able to handle a
            // call; this is the only use of context.
            if (LocationPrefs.getSelectedBranch()?.phone?.isNotEmpty() == true && context.hasCallActivity()) {
                val callBranchLabel = TranslatedStrings.getString(R.string.title_call_us)
                val imgContactId = if (useBoldText) R.drawable.side_call_bold else R.drawable.side_call
                add(MenuItem(MenuTypeItem.PHONE, callBranchLabel, imgContactId))
            }

            run {
                val aboutAppLabel = TranslatedStrings.getString(R.string.about_app)
                val imgAboutAppId = if (useBoldText) R.drawable.side_app_about_bold else R.drawable.side_app_about
                add(MenuItem(MenuTypeItem.ABOUT_APP, aboutAppLabel, imgAboutAppId))
            }

            // The socials entry, like the header, has an empty label and icon id 0, and it is
            // added last.
            if (settings?.info?.socialNetwork?.isHaveSomeSocial() == true) {
                add(MenuItem(MenuTypeItem.SOCIALS, "", 0))
            }
        }

        // Bold is applied after building, so every item, including the header, cart and socials,
        // is marked.
        if (useBoldText) {
            menuItems.forEach { menuItem ->
                menuItem.bold = true
            }
        }

        return menuItems
    }
}
