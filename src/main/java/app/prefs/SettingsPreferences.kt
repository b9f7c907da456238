/*
 * Keeps app-wide settings in the "settings_pref" store that BasePreferences provides. It holds
 * server theme, regional, options and analytics settings as JSON, along with plain flags and
 * numbers under fixed keys and the push and access tokens. Most theme getters resolve a value in
 * three steps: a local override object stored as JSON under KEY_44, then the server's
 * ThemeSettings or RegionalSettings, then a string resource or a constant. Override setters load
 * that object, change one field and write the whole object back. clear() wipes the store and then
 * restores a chosen set of values.
 */
package app.prefs

import app.cart.TranslatedStrings
import app.ui.RatioUtils
import com.foodsoul.data.dto.ActivityField
import com.foodsoul.data.dto.PersonalFields
import com.foodsoul.data.dto.bonuses.BonusesSettings
import com.foodsoul.data.dto.settings.AnalyticsSettings
import com.foodsoul.data.dto.settings.OptionsSettings
import com.foodsoul.data.dto.settings.RegionalSettings
import com.foodsoul.data.dto.settings.Template
import com.foodsoul.data.dto.settings.ThemeSettings
import kz.FoodSoul.AtyrauHutorok.R

object SettingsPreferences : BasePreferences() {

    /**
     * These four copies are filled only by the matching setters. While one is null, its getter
     * parses the stored JSON again on every call.
     */
    private var themeSettings: ThemeSettings? = null
    private var analyticsSettings: AnalyticsSettings? = null
    private var regionalSettings: RegionalSettings? = null
    private var optionsSettings: OptionsSettings? = null
    /**
     * Each token is cached on its first read. A stored null leaves the cache null, so storage is
     * read again on the next call.
     */
    private var cachedPushToken: String? = null
    private var cachedAccessToken: String? = null
    private var sideMenuIconsEnabled: Boolean = false
    private var catalogIconsEnabled: Boolean = false
    private var orderCountdownEnabled: Boolean = false

    override fun getPreferencesName(): String = "settings_pref"

    /**
     * Returns the override's actionText when set, otherwise the catalog ratio from ThemeSettings,
     * otherwise the ratio string from resources.
     */
    fun getCatalogImageRatio(): String {
        val state = loadThemeOverride()
        state?.actionText?.let { return it }
        return getThemeSettings()?.catalog?.itemsImageRatio
            ?: TranslatedStrings.getString(R.string.catalog_items_image_ratio)
    }

    /**
     * Converts the string chosen by getCatalogImageRatio through RatioUtils, so the number follows
     * the same override order.
     */
    fun getCatalogImageRatioValue(): Float {
        return RatioUtils.getRatioValue(getCatalogImageRatio())
    }

    /**
     * True whenever getTemplate resolves to MENU_BOTTOM, whether that comes from the override or
     * from ThemeSettings.
     */
    val isBottomMenuTemplate: Boolean get() = getTemplate() == Template.MENU_BOTTOM

    /**
     * The override's subtitle is matched against Template constant names ignoring case, so
     * "menu_bottom" gives MENU_BOTTOM and a name matching no constant gives SIDE_MENU. Only a null
     * subtitle lets the ThemeSettings template, and then SIDE_MENU, apply.
     */
    fun getTemplate(): Template {
        val state = loadThemeOverride()
        val templateName = state?.subtitle
        // An overridden name that is empty or unknown falls back to the side menu
        val override = if (templateName != null) {
            if (templateName.isEmpty()) {
                Template.SIDE_MENU
            } else {
                Template.values().firstOrNull { it.name.equals(templateName, ignoreCase = true) }
                    ?: Template.SIDE_MENU
            }
        } else {
            null
        }
        return override ?: getThemeSettings()?.template ?: Template.SIDE_MENU
    }

    /**
     * Reads true when KEY_7 was never written. clear() carries the value over.
     */
    fun isSideMenuEnabled(): Boolean {
        return getBoolean("KEY_7", true)
    }

    fun getStoredLongKey9(): Long {
        return getLong("KEY_9", 0L)
    }

    fun setStoredLongKey9(value: Long) = putLong("KEY_9", value)

    fun getPushToken(): String? {
        if (cachedPushToken == null) {
            cachedPushToken = getString("KEY_18", null)
        }
        return cachedPushToken
    }

    /**
     * Writes storage and then the cache, so later reads return this value without touching
     * storage.
     */
    fun setPushToken(value: String?) {
        putString("KEY_18", value)
        cachedPushToken = value
    }

    fun getAccessToken(): String? {
        if (cachedAccessToken == null) {
            cachedAccessToken = getString("KEY_42", null)
        }
        return cachedAccessToken
    }

    fun setAccessToken(value: String?) {
        putString("KEY_42", value)
        cachedAccessToken = value
    }

    /**
     * Reads storage on every call and stays false until setSideMenuIconsEnabled stores a value.
     */
    val isSideMenuIconsEnabled: Boolean get() {
        return getBoolean("KEY_37", false)
    }

    fun setSideMenuIconsEnabled(enabled: Boolean) {
        sideMenuIconsEnabled = enabled
        putBoolean("KEY_37", enabled)
    }

    val isCatalogIconsEnabled: Boolean get() {
        return getBoolean("KEY_38", false)
    }

    fun setCatalogIconsEnabled(enabled: Boolean) {
        catalogIconsEnabled = enabled
        putBoolean("KEY_38", enabled)
    }

    /**
     * Comes from the regional options and is true when regional settings or the option are
     * missing. It does not read KEY_39, which isOrderCountdownFlag returns instead.
     */
    fun isOrderCountdownEnabled(): Boolean {
        return getRegionalSettings()?.info?.options?.orderCountdown ?: true
    }

    fun isOrderCountdownFlag(): Boolean {
        return getBoolean("KEY_39", false)
    }

    fun setOrderCountdownEnabled(enabled: Boolean) {
        orderCountdownEnabled = enabled
        putBoolean("KEY_39", enabled)
    }

    /**
     * Never yields null, because a null from getJsonObject becomes a fresh ActivityState. Its
     * fields serve as slots: title holds the primary colour and subtitle the template name.
     * actionText holds the image ratio, hidden and locked the catalog layout flags, and enabled
     * and visible the offers flags. actionUrl and iconUrl hold the side-menu colours, while
     * selected, flagged and expanded hold the menu title and bold flags.
     */
    private fun loadThemeOverride(): ActivityState? = getJsonObject("KEY_44", ActivityState::class.java) ?: ActivityState()

    /**
     * Rewrites the whole override object. Callers must load it, change one field and save it, in
     * that order, or the other overrides are replaced.
     */
    private fun saveThemeOverride(state: ActivityState?) {
        putString("KEY_44", toJson(state))
    }

    /**
     * Any string is kept here, and getTemplate decides later how it maps.
     */
    fun setTemplateName(templateName: String) {
        val state = loadThemeOverride()
        state?.subtitle = templateName
        saveThemeOverride(state)
    }

    /**
     * An override colour wins over KEY_10. Both are written without '#' by setPrimaryColor.
     */
    val primaryColor: String? get() {
        val state = loadThemeOverride()
        return state?.title ?: getString("KEY_10", null)
    }

    /**
     * With useOverride the colour goes into the override object, otherwise into KEY_10. For
     * example, "#FF0000" is stored as "FF0000".
     */
    fun setPrimaryColor(color: String?, useOverride: Boolean) {
        val normalized = color?.replace("#", "")
        if (useOverride) {
            val state = loadThemeOverride()
            state?.title = normalized
            saveThemeOverride(state)
        } else {
            putString("KEY_10", normalized)
        }
    }

    fun getDefaultImage(): String? = getThemeSettings()?.defaultImage

    /**
     * Checks the override's hidden flag, then ThemeSettings, then the resource string compared
     * with "true". Any other text, including "TRUE", yields false.
     */
    fun isHorizontalCategories(): Boolean {
        val state = loadThemeOverride()
        val override = state?.hidden
        return override ?: getThemeSettings()?.catalog?.horizontalCategories ?: (TranslatedStrings.getString(R.string.catalog_horizontal_categories) == "true")
    }

    fun setHorizontalCategories(value: Boolean) {
        val state = loadThemeOverride()
        state?.hidden = value
        saveThemeOverride(state)
    }

    /**
     * Follows the same order as isHorizontalCategories, with the override held in locked.
     */
    fun isItemsInTwoColumns(): Boolean {
        val state = loadThemeOverride()
        val override = state?.locked
        return override ?: getThemeSettings()?.catalog?.itemsInTwoColumns ?: (TranslatedStrings.getString(R.string.catalog_items_in_two_columns) == "true")
    }

    fun setCatalogImageRatio(value: String?) {
        val state = loadThemeOverride()
        state?.actionText = value
        saveThemeOverride(state)
    }

    /**
     * Collects, in their order, the names of regional fields whose group equals type. Missing
     * regional settings or fields give an empty list.
     */
    fun getFieldNamesByType(type: PersonalFields): ArrayList<String> {
        val result = ArrayList<String>()
        getRegionalSettings()?.fields?.forEach { field ->
            if (field.group == type) result.add(field.name)
        }
        return result
    }

    /**
     * Keeps a field only when required is exactly true, so a null required counts as optional.
     */
    fun getRequiredFieldNamesByType(type: PersonalFields): ArrayList<String> {
        val result = ArrayList<String>()
        getRegionalSettings()?.fields?.forEach { field ->
            if (field.group == type && (field.required == true)) result.add(field.name)
        }
        return result
    }

    /**
     * Rebuilds the ADDRESS name list on each call and matches key exactly.
     */
    fun isAddressField(key: String): Boolean =
        getFieldNamesByType(PersonalFields.ADDRESS).contains(key)

    /**
     * Uses the server option first. Without options settings, the resource string must equal
     * "true".
     */
    fun isClientAuthorizationRequired(): Boolean {
        return getOptionsSettings()?.clientAuthorizationRequired
            ?: (TranslatedStrings.getString(R.string.client_authorization_required) == "true")
    }

    /**
     * Missing options settings turn captcha on, whereas dialog delivery and geolocation below
     * default to off.
     */
    fun isCaptchaEnabled(): Boolean {
        return getOptionsSettings()?.captchaEnabled ?: true
    }

    fun isDialogDeliveryMethod(): Boolean {
        return getOptionsSettings()?.dialogDeliveryMethod ?: false
    }

    fun isGeolocationMode(): Boolean {
        return getOptionsSettings()?.geolocationMode ?: false
    }

    fun isBonusesEnabled(): Boolean {
        return getBonusesSettings()?.enable == true
    }

    /**
     * Both the referral flag and the general enable flag must be true. Null settings count as off.
     */
    fun isReferralBonusEnabled(): Boolean {
        return getBonusesSettings()?.referralEnable == true && getBonusesSettings()?.enable == true
    }

    fun isShowBonusReports(): Boolean = getBonusesSettings()?.showReports == true

    /**
     * A set override decides on its own. Otherwise the title shows only when offers form a
     * separate section and the regional showTitleMenu is true.
     */
    fun isShowOffersTitleMenu(): Boolean {
        val state = loadThemeOverride()
        val override = state?.visible
        if (override != null) return override

        if (isOffersAsSeparateSection()) {
            return getRegionalSettings()?.info?.options?.specialOfferOptions?.showTitleMenu == true
        }
        return false
    }

    /**
     * True only when the resolved flag is explicitly false. Override enabled=false or server
     * offersAsSeparateSection=false gives true, while true or a missing value gives false.
     */
    fun isOffersAsSeparateSection(): Boolean {
        val state = loadThemeOverride()
        val override = state?.enabled
        val value = override ?: getRegionalSettings()?.info?.options?.specialOfferOptions?.offersAsSeparateSection
        return value == false
    }

    /**
     * Always leaves one of KEY_35 and KEY_40 true and the other false: true ends with KEY_35 true
     * and KEY_40 false, and false or null the reverse. The check before each put only skips a
     * write when that key already reads true.
     */
    fun setOffersFlags(value: Boolean?) {
        if (value == true) {
            if (!isOffersSectionFlag(false)) putBoolean("KEY_35", true)
            putBoolean("KEY_40", false)
        } else {
            if (!isOffersSectionFlag(true)) putBoolean("KEY_40", true)
            putBoolean("KEY_35", false)
        }
    }

    /**
     * true reads KEY_40, while false or null reads KEY_35. A key never written reads as true.
     */
    fun isOffersSectionFlag(isAsSeparateSection: Boolean?): Boolean =
        if (isAsSeparateSection == true) getBoolean("KEY_40", true) else getBoolean("KEY_35", true)

    fun getRegionalSettings(): RegionalSettings? {
        return regionalSettings ?: getJsonObject("KEY_3", RegionalSettings::class.java)
    }

    fun setRegionalSettings(value: RegionalSettings?) {
        regionalSettings = value
        putString("KEY_3", toJson(value))
    }

    fun getAnalyticsSettings(): AnalyticsSettings? {
        return analyticsSettings ?: getJsonObject("KEY_2", AnalyticsSettings::class.java)
    }

    fun setAnalyticsSettings(value: AnalyticsSettings?) {
        analyticsSettings = value
        putString("KEY_2", toJson(value))
    }

    /**
     * Bonus settings live inside the regional settings, so they follow setRegionalSettings and are
     * null whenever those are.
     */
    fun getBonusesSettings(): BonusesSettings? = getRegionalSettings()?.bonusesSettings

    fun getItemsBonusPercent(): Double? =
        getRegionalSettings()?.bonusesSettings?.ruleSettings?.accrual?.itemsPercent

    fun isAccrualDecrease(): Boolean =
        getBonusesSettings()?.ruleSettings?.accrual?.decrease == true

    fun isAccrualWithdraw(): Boolean =
        getBonusesSettings()?.ruleSettings?.accrual?.withdraw == true

    fun getOptionsSettings(): OptionsSettings? {
        return optionsSettings ?: getJsonObject("KEY_36", OptionsSettings::class.java)
    }

    fun setOptionsSettings(value: OptionsSettings?) {
        optionsSettings = value
        putString("KEY_36", toJson(value))
    }

    /**
     * Checks the override's activityField, then the theme's fieldOfActivity, then FOOD_AND_DRINK.
     */
    val activityField: ActivityField get() {
        val state = loadThemeOverride()
        state?.activityField?.let { return it }
        return getThemeSettings()?.fieldOfActivity ?: ActivityField.FOOD_AND_DRINK
    }

    fun setActivityField(value: ActivityField) {
        val state = loadThemeOverride()
        state?.activityField = value
        saveThemeOverride(state)
    }

    fun getThemeSettings(): ThemeSettings? {
        return themeSettings ?: getJsonObject("KEY_1", ThemeSettings::class.java)
    }

    fun setThemeSettings(value: ThemeSettings?) {
        themeSettings = value
        putString("KEY_1", toJson(value))
    }

    /**
     * The override colours in actionUrl and iconUrl come before the theme colour scheme. Their
     * setters below strip '#' before storing.
     */
    fun getSideMenuBackgroundColor(): String? {
        val state = loadThemeOverride()
        state?.actionUrl?.let { return it }
        return getThemeSettings()?.colorScheme?.sideMenuBackgroundColor
    }

    fun getSideMenuTextColor(): String? {
        val state = loadThemeOverride()
        state?.iconUrl?.let { return it }
        return getThemeSettings()?.colorScheme?.sideMenuTextColor
    }

    fun setSideMenuBackgroundColor(value: String?) {
        val state = loadThemeOverride()
        state?.actionUrl = value?.replace("#", "")
        saveThemeOverride(state)
    }

    fun setSideMenuTextColor(value: String?) {
        val state = loadThemeOverride()
        state?.iconUrl = value?.replace("#", "")
        saveThemeOverride(state)
    }

    /**
     * Stored in the override object, which isBottomMenuShowTitles reads before ThemeSettings.
     * setBottomMenuBold does the same for isBottomMenuBold.
     */
    fun setBottomMenuShowTitles(value: Boolean) {
        val state = loadThemeOverride()
        state?.selected = value
        saveThemeOverride(state)
    }

    fun setBottomMenuBold(value: Boolean) {
        val state = loadThemeOverride()
        state?.flagged = value
        saveThemeOverride(state)
    }

    /**
     * Uses the same order as the other flags, but the last default is looked up by resource name
     * through getStringByName.
     */
    fun isBoldTextSideMenu(): Boolean {
        val state = loadThemeOverride()
        val override = state?.expanded
        return override ?: getThemeSettings()?.boldTextSideMenu ?: (TranslatedStrings.getStringByName("side_menu_icons_and_titles_bold") == "true")
    }

    fun setBoldTextSideMenu(value: Boolean) {
        val state = loadThemeOverride()
        state?.expanded = value
        saveThemeOverride(state)
    }

    fun isFlagKey34(): Boolean {
        return getBoolean("KEY_34", false)
    }

    fun setFlagKey34(value: Boolean) {
        putBoolean("KEY_34", value)
    }

    fun isNoticeEnabled(): Boolean {
        return getBoolean("KEY_14", true)
    }

    fun setNoticeEnabled(value: Boolean) {
        putBoolean("KEY_14", value)
    }

    /**
     * Saves the side-menu flag, the last version code, the KEY_8 number, the KEY_34 flag and the
     * override object before super.clear(), then writes them back. The four settings setters and
     * both token setters called with null also null the in-memory copies, so later getters cannot
     * return values from before the clear.
     */
    override fun clear() {
        val keepSideMenuOpen = isSideMenuEnabled()
        val store = getLastVersionCode()
        val store2 = getStoredIntKey8()
        val value = isFlagKey34()
        val value2 = loadThemeOverride()

        super.clear()

        setLastVersionCode(store)
        setStoredIntKey8(store2)
        setSideMenuEnabled(keepSideMenuOpen)
        setThemeSettings(null)
        setAnalyticsSettings(null)
        setRegionalSettings(null)
        setOptionsSettings(null)
        setPushToken(null)
        setAccessToken(null)
        setFlagKey34(value)
        saveThemeOverride(value2)
    }

    fun setSideMenuEnabled(value: Boolean = false) {
        putBoolean("KEY_7", value)
    }

    fun setDialogsDisabled(value: Boolean) {
        putBoolean("KEY_16", value)
    }

    // The app's version code at the previous start (0 before the first), kept by clear()
    fun getLastVersionCode(): Int = getInt("KEY_17", 0)

    fun setLastVersionCode(value: Int) {
        putInt("KEY_17", value)
    }

    /**
     * Reads 0 until written and is kept across clear().
     */
    fun getStoredIntKey8(): Int = getInt("KEY_8", 0)

    fun setStoredIntKey8(value: Int) {
        putInt("KEY_8", value)
    }

    fun isShowScheduleOnAbout(): Boolean {
        return getBoolean("KEY_43", false)
    }

    fun isTestServer(): Boolean {
        return getBoolean("KEY_6", false)
    }

    fun setTestServer(value: Boolean) {
        putBoolean("KEY_6", value)
    }

    fun isPendingCheckout(): Boolean {
        return getBoolean("KEY_15", false)
    }

    fun setPendingCheckout(value: Boolean) {
        putBoolean("KEY_15", value)
    }

    /**
     * A set override decides. Otherwise the theme value is used, and a null from both reads as
     * false; isBottomMenuShowTitles below works the same way.
     */
    fun isBottomMenuBold(): Boolean {
        val state = loadThemeOverride()
        val override = state?.flagged
        return override ?: getThemeSettings()?.bottomMenuBold == true
    }

    fun isBottomMenuShowTitles(): Boolean {
        val state = loadThemeOverride()
        val override = state?.selected
        return override ?: getThemeSettings()?.bottomMenuShowTitles == true
    }

    fun isDialogsDisabled(): Boolean {
        return getBoolean("KEY_16", false)
    }

    fun setShowOffersTitleMenu(value: Boolean) {
        val state = loadThemeOverride()
        state?.visible = value
        saveThemeOverride(state)
    }

    fun setOldLocationsFlag(value: Boolean) {
        putBoolean("KEY_22", value)
    }

    val hasOldLocations: Boolean get() {
        return getBoolean("KEY_22", false)
    }

    fun setItemsInTwoColumns(value: Boolean) {
        val state = loadThemeOverride()
        state?.locked = value
        saveThemeOverride(state)
    }

    /**
     * Pass the wanted section state here, not the server's flag.
     */
    fun setOffersAsSeparateSection(value: Boolean) {
        val state = loadThemeOverride()
        state?.enabled = !value // stored as the server's flag, which isOffersAsSeparateSection reads inverted
        saveThemeOverride(state)
    }

    fun setShowScheduleOnAbout(value: Boolean) {
        putBoolean("KEY_43", value)
    }

    fun getApplicationUuid(): String? {
        // A preset UUID, empty here, takes precedence over the stored one
        val presetUuid = ""
        if (presetUuid.isNotEmpty()) return presetUuid
        return getString("KEY_20", null)
    }

    fun setApplicationUuid(applicationUUID: String) {
        putString("KEY_20", applicationUUID)
    }

    /**
     * Replaces the override object with an empty one, so every override getter falls back to the
     * server settings and defaults.
     */
    fun resetThemeOverrides() {
        saveThemeOverride(ActivityState())
    }

    // The saved location has to be checked against the chain's current locations
    fun setLocationCheckRequired() {
        putBoolean("KEY_45", true)
    }

    // Shows the first menu items already in the basket (white-label preview)
    fun isDemoBasketEnabled(): Boolean {
        return getBoolean("KEY_46", false)
    }

    // The client asked not to be called back to confirm orders
    val isNotCallBack: Boolean
        get() = getBoolean("KEY_47", false)
}
