/*
 * Hosts a developer screen where a tester edits country, chain, server, theme, template, colours
 * and catalogue layout, then saves them all to the preference stores at once. The fields below
 * start as a snapshot of the stored values, and spinner listeners and colour-picker callbacks
 * overwrite them while the screen is open. Checkbox and text values are not copied into fields;
 * saveSettings reads them straight from the form container. onViewCreated must first build the
 * form items and register the spinner and click creators, because the listener classes and the
 * save path rely on the matching name keys and index order set up there.
 */
package developer

import app.dialog.toHexColor
import app.dialog.accentColor
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.base.ToolbarFragment
import app.cache.ThemeCache
import app.di.AppComponent
import app.cart.TranslatedStrings
import app.dialog.dpToPxInt
import app.dialog.ActivityFieldNames
import app.dialog.resolveColor
import app.dialog.setVisibilityState
import app.dialog.showAttentionResourceFor
import app.inputtype.InputType
import app.inputtype.ItemClickListener
import app.model.FormFieldModel
import app.prefs.LocationPrefs
import app.prefs.SettingsPreferences
import app.prefs.ThemeOptions
import app.prefs.UserPreferences
import app.ui.BackgroundDrawables
import app.ui.RatioUtils
import app.ui.ToolbarThemeHelper
import app.ui.attachKeyboardUtil
import app.util.DeviceInfo
import app.viewbinding.DeveloperSettingsBinding
import app.ui2.ConfirmCallbacks
import com.crashlytics.CrashlyticsManager
import com.foodsoul.data.dto.ActivityField
import com.foodsoul.data.dto.settings.Template
import com.foodsoul.data.dto.textdata.TextDataModelName
import com.foodsoul.data.dto.textdata.TextDataModelName.*
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener
import java.util.Locale
import kz.FoodSoul.AtyrauHutorok.R

class DeveloperSettingsFragment : ToolbarFragment(), ConfirmCallbacks {

    private var bindingOrNull: DeveloperSettingsBinding? = null
    /**
     * Throws a NullPointerException unless read between onCreateView, which sets bindingOrNull,
     * and onDestroy, which clears it.
     */
    private val binding get() = bindingOrNull!!
    /**
     * Selected activity field, replaced by ActivityFieldListener and written back in saveSettings;
     * the same pattern holds for theme and template below.
     */
    private var appType = SettingsPreferences.activityField
    private var theme = ThemeOptions.getCurrentTheme()
    private var template = SettingsPreferences.getTemplate()

    /**
     * The three colour fields stay 0 until onViewCreated fills them from the current context and
     * preferences, so showColorPicker and saveSettings depend on that having run.
     */
    private var accentColor: Int = 0
    private var sideMenuIconsColor: Int = 0
    private var sideMenuBackgroundColor: Int = 0
    /**
     * Held as the ratio string from RatioUtils' supported list, since ImageRatioListener indexes
     * that list by spinner position.
     */
    private var imageRatio = SettingsPreferences.getCatalogImageRatio()

    companion object {
        // Factory entry point; the fragment takes no arguments and reads all its state from
        // preferences.
        fun create() = DeveloperSettingsFragment()
    }

    override fun injectComponent(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    /**
     * Drops theme overrides, cached theme and toolbar colour and the custom theme, but leaves
     * zone, chain and server untouched, then shows the progress overlay.
     */
    private fun resetSettings(view: View?) {
        SettingsPreferences.resetThemeOverrides()
        ThemeOptions.reset()
        ToolbarThemeHelper.resetCachedColor()
        ThemeOptions.setCustomTheme(null)
        showProgressAndHide()
    }

    /**
     * Collects every form value and persists it; nothing is written if the country or chain is
     * unusable.
     */
    private fun saveSettings(view: View?) {
        var countryCode: String? = null
        var chainCode: Int? = null

        // Country and chain are the only text inputs, so they are looked up by model name in the
        // container's input views rather than by checkbox state.
        for ((key, value) in binding.developerContainer.inputViews) {
            if (key.modelName == DEVELOPER_SETTINGS_ID_COUNTRY) {
                countryCode = value.textValue
            }
            if (key.modelName == DEVELOPER_SETTINGS_ID_CHAIN) {
                // A chain entry that is not a plain integer, for example "12a", becomes null here,
                // and the check below then returns before anything is saved.
                chainCode = value.textValue?.toIntOrNull()
            }
        }

        // Empty country or missing chain aborts silently, with no progress overlay and no message.
        if (countryCode.isNullOrEmpty() || chainCode == null) return

        val prevCode = LocationPrefs.getDefaultZone()
        // The typed value is compared before lowercasing, so a stored "kz" and a typed "KZ" count
        // as a change and trigger the full reset further down.
        var prevCodeChanged = prevCode != countryCode
        // getChainId is called with the same true argument used when the form was filled, so an
        // untouched chain field compares equal.
        if (LocationPrefs.getChainId(true) != chainCode) {
            prevCodeChanged = true
        }

        LocationPrefs.setDefaultZone(countryCode.lowercase(Locale.US))
        LocationPrefs.setDefaultChainId(chainCode)

        val testServer = binding.developerContainer.isChecked(DEVELOPER_TEST_SERVER)
        // The cached theme is dropped only when the server toggle actually flips; it is read
        // before setTestServer overwrites the old value.
        if (SettingsPreferences.isTestServer() != testServer) {
            ThemeCache.clear()
        }
        SettingsPreferences.setTestServer(testServer)
        SettingsPreferences.setActivityField(appType)
        SettingsPreferences.setOffersAsSeparateSection(binding.developerContainer.isChecked(DEVELOPER_SETTINGS_OFFERS_MENU))
        SettingsPreferences.setShowOffersTitleMenu(binding.developerContainer.isChecked(DEVELOPER_SETTINGS_OFFERS_TITLES))
        SettingsPreferences.setBoldTextSideMenu(binding.developerContainer.isChecked(DEVELOPER_SETTINGS_SIDE_MENU_BOLD_ICONS_TITLES))
        SettingsPreferences.setBottomMenuBold(binding.developerContainer.isChecked(DEVELOPER_SETTINGS_BOTTOM_MENU_BOLD_ICONS_TITLES))
        SettingsPreferences.setBottomMenuShowTitles(binding.developerContainer.isChecked(DEVELOPER_SETTINGS_BOTTOM_MENU_SHOW_TITLES))
        // Template and theme come from the fields set by the spinner listeners, not from the form
        // views.
        SettingsPreferences.setTemplateName(template.name)
        ThemeOptions.setCustomTheme(theme.name)
        // Colours are converted to hex strings for storage; the cached toolbar colour is reset
        // right after so the new accent is picked up.
        SettingsPreferences.setPrimaryColor(accentColor.toHexColor(), true)
        ToolbarThemeHelper.resetCachedColor()
        SettingsPreferences.setSideMenuTextColor(sideMenuIconsColor.toHexColor())
        SettingsPreferences.setSideMenuBackgroundColor(sideMenuBackgroundColor.toHexColor())
        SettingsPreferences.setCatalogImageRatio(imageRatio)
        SettingsPreferences.setItemsInTwoColumns(binding.developerContainer.isChecked(DEVELOPER_SETTINGS_ITEMS_IN_TWO_COLUMNS))
        SettingsPreferences.setHorizontalCategories(binding.developerContainer.isChecked(DEVELOPER_SETTINGS_HORIZONTAL_CATEGORIES))

        // A different country or chain drops the cached theme and user data
        if (prevCodeChanged) {
            ThemeCache.clear()
            SettingsPreferences.resetThemeOverrides()
            ThemeOptions.setCustomTheme(null)
            LocationPrefs.clear()
            UserPreferences.clearUserAddress()
        }

        showProgressAndHide()
    }

    /**
     * Shows both this screen's overlay and the activity's progress indicator; the overlay is
     * hidden only when the activity calls the registered finish callback.
     */
    private fun showProgressAndHide() {
        binding.developerProgress.root.setVisibilityState(true)
        mainActivity?.setProgressVisible(true)
        mainActivity?.setOnProgressFinished {
            binding.developerProgress.root.setVisibilityState(false)
        }
    }

    /**
     * Opens a colour picker seeded with the current colour; name decides which field and which row
     * swatch the chosen colour updates.
     */
    private fun showColorPicker(color: Int, name: TextDataModelName) {
        val dialog: ColorPickerDialog = ColorPickerDialog.newBuilder()
            .setColor(color)
            .create()

        dialog.setColorPickerDialogListener(object : ColorPickerDialogListener {
            override fun onColorSelected(dialogId: Int, color: Int) {
                // Names other than the three colour rows change no field but still get their
                // swatch redrawn.
                when (name) {
                    DEVELOPER_SETTINGS_ACCENT_COLOR -> accentColor = color
                    DEVELOPER_SETTINGS_SIDE_MENU_COLOR_ICONS_TITLES -> sideMenuIconsColor = color
                    DEVELOPER_SETTINGS_SIDE_MENU_COLOR_BACKGROUND -> sideMenuBackgroundColor = color
                    else -> {}
                }
                binding.developerContainer.setItemDrawable(name, createColorDrawable(color))
            }

            override fun onDialogDismissed(dialogId: Int) {}
        })

        // A failure to show the dialog is logged to Crashlytics instead of crashing the screen.
        try {
            dialog.show(childFragmentManager, "ColorPickerDialog")
        } catch (e: Exception) {
            CrashlyticsManager.logThrowable(e)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        bindingOrNull = DeveloperSettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        bindingOrNull = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The location check is turned off for this screen.
        locationCheckEnabled = false
        setupToolbar(binding.developerToolbar)
        attachKeyboardUtil()

        // Clickable row with no value that opens the system app-details page, handled in the click
        // listener below.
        val systemSettings = DeveloperItem(
            TranslatedStrings.getString(DEVELOPER_SYSTEM_SETTINGS.hintResId),
            DEVELOPER_SYSTEM_SETTINGS, "", InputType.CLICK_NEW
        )

        // Checkbox rows get their initial tick from the last argument; saveSettings later reads
        // the tick back through isChecked with the same model name.
        val isTestServer = DeveloperItem(
            TranslatedStrings.getString(DEVELOPER_TEST_SERVER.hintResId),
            DEVELOPER_TEST_SERVER, "", InputType.CHECKBOX, SettingsPreferences.isTestServer()
        )

        val countryCode = DeveloperItem(
            TranslatedStrings.getString(DEVELOPER_SETTINGS_ID_COUNTRY.hintResId),
            DEVELOPER_SETTINGS_ID_COUNTRY, LocationPrefs.getDefaultZone()
        )

        // The chain id is shown as text and parsed back with toIntOrNull on save.
        val chainCode = DeveloperItem(
            getString(DEVELOPER_SETTINGS_ID_CHAIN.hintResId),
            DEVELOPER_SETTINGS_ID_CHAIN, LocationPrefs.getChainId(true).toString()
        )

        // Spinner rows show the current selection's title as their value; their choices come from
        // setSpinnerItemsCreator below.
        val appType = DeveloperItem(
            TranslatedStrings.getString(DEVELOPER_SETTINGS_APP_TYPE.hintResId),
            DEVELOPER_SETTINGS_APP_TYPE, ActivityFieldNames.getTitle(SettingsPreferences.activityField), InputType.SPINNER
        )

        val offersTitles = DeveloperItem(
            TranslatedStrings.getString(
                DEVELOPER_SETTINGS_OFFERS_TITLES.hintResId),
            DEVELOPER_SETTINGS_OFFERS_TITLES, TranslatedStrings.getString(R.string.developer_offers_titles),
            InputType.CHECKBOX, SettingsPreferences.isShowOffersTitleMenu()
        )

        val offersInMenu = DeveloperItem(
            TranslatedStrings.getString(
                DEVELOPER_SETTINGS_OFFERS_MENU.hintResId),
            DEVELOPER_SETTINGS_OFFERS_MENU, TranslatedStrings.getString(R.string.developer_offers_catalog),
            InputType.CHECKBOX, SettingsPreferences.isOffersAsSeparateSection()
        )

        val theme = DeveloperItem(
            TranslatedStrings.getString(DEVELOPER_SETTINGS_THEME.hintResId),
            DEVELOPER_SETTINGS_THEME, ThemeOptions.getCurrentTheme().label, InputType.SPINNER
        )

        // This local shadows the colour field, so the field is reached through this.accentColor on
        // the next line.
        val accentColor = DeveloperItem(
            TranslatedStrings.getString(DEVELOPER_SETTINGS_ACCENT_COLOR.hintResId),
            DEVELOPER_SETTINGS_ACCENT_COLOR, "", InputType.CLICK_NEW
        )
        // Seeds the accent field from the context's current accent so the picker and a save
        // without changes reuse it.
        this.accentColor = context.accentColor

        val multipleColumns = DeveloperItem(
            TranslatedStrings.getString(DEVELOPER_SETTINGS_ITEMS_IN_TWO_COLUMNS.hintResId),
            DEVELOPER_SETTINGS_ITEMS_IN_TWO_COLUMNS, TranslatedStrings.getString(R.string.title_catalog),
            InputType.CHECKBOX, SettingsPreferences.isItemsInTwoColumns()
        )

        val horizontalCategories = DeveloperItem(
            TranslatedStrings.getString(
                DEVELOPER_SETTINGS_HORIZONTAL_CATEGORIES.hintResId),
            DEVELOPER_SETTINGS_HORIZONTAL_CATEGORIES, TranslatedStrings.getString(R.string.title_catalog),
            InputType.CHECKBOX, SettingsPreferences.isHorizontalCategories()
        )

        val imageRatio = DeveloperItem(
            TranslatedStrings.getString(DEVELOPER_SETTINGS_IMAGE_RATIO.hintResId),
            DEVELOPER_SETTINGS_IMAGE_RATIO, SettingsPreferences.getCatalogImageRatio(), InputType.SPINNER
        )

        val currentTemplate = SettingsPreferences.getTemplate()
        val template = DeveloperItem(
            TranslatedStrings.getString(DEVELOPER_SETTINGS_TEMPLATE.hintResId),
            DEVELOPER_SETTINGS_TEMPLATE, TranslatedStrings.getString(currentTemplate.hintRes), InputType.SPINNER
        )

        val boldIconsTitlesMenuSide = DeveloperItem(
            TranslatedStrings.getString(
                DEVELOPER_SETTINGS_SIDE_MENU_BOLD_ICONS_TITLES.hintResId),
            DEVELOPER_SETTINGS_SIDE_MENU_BOLD_ICONS_TITLES,
            TranslatedStrings.getString(R.string.developer_bold_icons_titles),
            InputType.CHECKBOX, SettingsPreferences.isBoldTextSideMenu()
        )
        // Both bottom-menu rows start visible only for the bottom-menu template; TemplateListener
        // switches them when the template changes.
        val boldIconsTitlesMenuBottom = DeveloperItem(
            TranslatedStrings.getString(
                DEVELOPER_SETTINGS_BOTTOM_MENU_BOLD_ICONS_TITLES.hintResId),
            DEVELOPER_SETTINGS_BOTTOM_MENU_BOLD_ICONS_TITLES,
            TranslatedStrings.getString(R.string.developer_bold_icons_titles),
            InputType.CHECKBOX, SettingsPreferences.isBottomMenuBold(), currentTemplate == Template.MENU_BOTTOM
        )
        val bottomMenuShowTitles = DeveloperItem(
            TranslatedStrings.getString(
                DEVELOPER_SETTINGS_BOTTOM_MENU_SHOW_TITLES.hintResId),
            DEVELOPER_SETTINGS_BOTTOM_MENU_SHOW_TITLES,
            TranslatedStrings.getString(R.string.developer_show_titles),
            InputType.CHECKBOX, SettingsPreferences.isBottomMenuShowTitles(), currentTemplate == Template.MENU_BOTTOM
        )

        // Resolves the stored side-menu text colour against the context, passing colorMainText as
        // the theme attribute; the result seeds both the field and the row swatch.
        val iconsColor = resolveColor(SettingsPreferences.getSideMenuTextColor(), context, R.attr.colorMainText)
        sideMenuIconsColor = iconsColor

        // Side-menu colour rows use InputType.CLICK and are visible only under the side-menu
        // template.
        val colorMenuSideIconsTitles = DeveloperItem(
            TranslatedStrings.getString(
                DEVELOPER_SETTINGS_SIDE_MENU_COLOR_ICONS_TITLES.hintResId),
            DEVELOPER_SETTINGS_SIDE_MENU_COLOR_ICONS_TITLES,
            TranslatedStrings.getString(R.string.developer_color_icons_titles),
            InputType.CLICK,
            visible = currentTemplate == Template.SIDE_MENU
        )

        sideMenuBackgroundColor = resolveColor(SettingsPreferences.getSideMenuBackgroundColor(), context, R.attr.colorPrimary)

        val colorMenuSideBackground = DeveloperItem(
            TranslatedStrings.getString(
                DEVELOPER_SETTINGS_SIDE_MENU_COLOR_BACKGROUND.hintResId),
            DEVELOPER_SETTINGS_SIDE_MENU_COLOR_BACKGROUND,
            TranslatedStrings.getString(R.string.developer_background_color),
            InputType.CLICK,
            visible = currentTemplate == Template.SIDE_MENU
        )

        // The positional false is isChecked and the template comparison is visible, so this row
        // shows only for the side-menu template; an absent UUID is shown as an empty value.
        val registrationCode = DeveloperItem(
            TranslatedStrings.getString(
                DEVELOPER_SETTINGS_REGISTRATION_CODE.hintResId),
            DEVELOPER_SETTINGS_REGISTRATION_CODE, SettingsPreferences.getApplicationUuid() ?: "", InputType.CLICK,
            false, currentTemplate == Template.SIDE_MENU
        )

        // Maps each spinner row to its listener; rows with no listener return null.
        binding.developerContainer.setSpinnerListenerCreator { name ->
            when (name) {
                DEVELOPER_SETTINGS_APP_TYPE -> ActivityFieldListener()
                DEVELOPER_SETTINGS_THEME -> ThemeListener()
                DEVELOPER_SETTINGS_TEMPLATE -> TemplateListener()
                DEVELOPER_SETTINGS_IMAGE_RATIO -> ImageRatioListener()
                else -> null
            }
        }

        // Each list must follow the same order as the array the matching listener indexes by
        // position; reordering one side without the other picks the wrong value on selection.
        binding.developerContainer.setSpinnerItemsCreator { name ->
            when (name) {
                DEVELOPER_SETTINGS_APP_TYPE -> ActivityField.values().map { ActivityFieldNames.getTitle(it) }
                DEVELOPER_SETTINGS_THEME -> ThemeOptions.Theme.values().map { it.label }
                DEVELOPER_SETTINGS_TEMPLATE -> Template.values().map { TranslatedStrings.getString(it.hintRes) }
                DEVELOPER_SETTINGS_IMAGE_RATIO -> RatioUtils.getSupportedRatios()
                else -> emptyList()
            }
        }

        binding.developerContainer.setClickListener { name ->
            when (name) {
                DEVELOPER_SYSTEM_SETTINGS -> {
                    // Opens the system app-details screen for this package via a "package:" URI.
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    val uri: Uri = Uri.fromParts("package", DeviceInfo.getPackageName(), null)
                    intent.setData(uri)
                    ContextCompat.startActivity(requireContext(), intent, null)
                }

                DEVELOPER_SETTINGS_ACCENT_COLOR -> {
                    showColorPicker(this.accentColor, DEVELOPER_SETTINGS_ACCENT_COLOR)
                }

                DEVELOPER_SETTINGS_SIDE_MENU_COLOR_ICONS_TITLES -> {
                    showColorPicker(sideMenuIconsColor, DEVELOPER_SETTINGS_SIDE_MENU_COLOR_ICONS_TITLES)
                }

                DEVELOPER_SETTINGS_SIDE_MENU_COLOR_BACKGROUND -> {
                    showColorPicker(sideMenuBackgroundColor, DEVELOPER_SETTINGS_SIDE_MENU_COLOR_BACKGROUND)
                }

                // Copies the registration UUID to the clipboard and shows a notice; when no UUID
                // is stored the click does nothing.
                DEVELOPER_SETTINGS_REGISTRATION_CODE -> {
                    val code = SettingsPreferences.getApplicationUuid()
                    if (code != null) {
                        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clipData = ClipData.newPlainText("", code)
                        clipboard.setPrimaryClip(clipData)
                        this@DeveloperSettingsFragment.showAttentionResourceFor(
                            R.string.developer_template_registration_code_dialog,
                            builder = { }
                        )
                    }
                }

                else -> {}
            }
        }

        // Rows are passed in this order, which sets the order the container receives them.
        binding.developerContainer.setFields(
            null, listOf(
                systemSettings, isTestServer, countryCode, chainCode, appType, offersInMenu, offersTitles,
                theme, accentColor, multipleColumns, horizontalCategories, imageRatio, template, boldIconsTitlesMenuSide,
                boldIconsTitlesMenuBottom, bottomMenuShowTitles, colorMenuSideIconsTitles, colorMenuSideBackground,
                registrationCode
            )
        )

        // Swatches are set after setFields, since the container needs the rows before it can
        // attach drawables to them.
        binding.developerContainer.setItemDrawable(
            DEVELOPER_SETTINGS_ACCENT_COLOR,
            createColorDrawable(context.accentColor)
        )
        binding.developerContainer.setItemDrawable(
            DEVELOPER_SETTINGS_SIDE_MENU_COLOR_ICONS_TITLES,
            createColorDrawable(iconsColor)
        )
        binding.developerContainer.setItemDrawable(
            DEVELOPER_SETTINGS_SIDE_MENU_COLOR_BACKGROUND,
            createColorDrawable(sideMenuBackgroundColor)
        )

        binding.resetSettingsButton.setOnClickListener { resetSettings(it) }
        binding.saveButton.setOnClickListener { saveSettings(it) }
    }

    /**
     * Builds the swatch shape for colour rows with a 4 dp size passed to BackgroundDrawables.
     */
    private fun createColorDrawable(color: Int): Drawable {
        return BackgroundDrawables.createDrawable(color, context.dpToPxInt(4))
    }

    /**
     * ConfirmCallbacks hooks only show or hide this screen's progress overlay.
     */
    override fun onConfirm() {
        binding.developerProgress.root.setVisibilityState(true)
    }

    override fun onCancel() {
        binding.developerProgress.root.setVisibilityState(false)
    }

    /**
     * Position indexes ActivityField.values(), matching the title list built for this spinner.
     */
    inner class ActivityFieldListener : ItemClickListener {
        override fun onItemClick(item: String, position: Int) {
            val activityField: ActivityField = ActivityField.values()[position]
            appType = activityField
        }
    }

    /**
     * Position indexes ThemeOptions.Theme.values(), matching the label list built for the theme
     * spinner.
     */
    inner class ThemeListener : ItemClickListener {
        override fun onItemClick(item: String, position: Int) {
            val theme = ThemeOptions.Theme.values()[position]
            this@DeveloperSettingsFragment.theme = theme
        }
    }

    /**
     * Besides storing the template, shows the two bottom-menu rows only for MENU_BOTTOM and the
     * two side-menu colour rows only for SIDE_MENU.
     */
    inner class TemplateListener : ItemClickListener {
        override fun onItemClick(item: String, position: Int) {
            val template = Template.values()[position]
            this@DeveloperSettingsFragment.template = template
            binding.developerContainer.setItemVisible(
                template == Template.MENU_BOTTOM,
                DEVELOPER_SETTINGS_BOTTOM_MENU_BOLD_ICONS_TITLES
            )
            binding.developerContainer.setItemVisible(
                template == Template.MENU_BOTTOM,
                DEVELOPER_SETTINGS_BOTTOM_MENU_SHOW_TITLES
            )
            binding.developerContainer.setItemVisible(
                template == Template.SIDE_MENU,
                DEVELOPER_SETTINGS_SIDE_MENU_COLOR_ICONS_TITLES
            )
            binding.developerContainer.setItemVisible(
                template == Template.SIDE_MENU,
                DEVELOPER_SETTINGS_SIDE_MENU_COLOR_BACKGROUND
            )
        }
    }

    /**
     * Reads the ratio from the same supported-ratio list the spinner was filled from.
     */
    inner class ImageRatioListener : ItemClickListener {
        override fun onItemClick(item: String, position: Int) {
            imageRatio = RatioUtils.getSupportedRatios()[position]
        }
    }

    /**
     * Adapts one form row to FormFieldModel; by default a row is an editable text field, unchecked
     * and visible.
     */
    class DeveloperItem(
        override val title: String,
        override val modelName: TextDataModelName,
        private val value: String,
        private val type: InputType = InputType.EDIT,
        private val isChecked: Boolean = false,
        private val visible: Boolean = true
    ) : FormFieldModel {

        override val inputViewType: InputType get() = type

        /**
         * The row's value is exposed as its message, which is what the form shows as the field's
         * current content.
         */
        override val message: String get() = value

        override fun isVisible(): Boolean = visible

        override fun isCheckboxSelect(): Boolean = isChecked
    }
}
