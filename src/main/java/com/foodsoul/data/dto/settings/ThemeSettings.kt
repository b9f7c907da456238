/*
 * Maps the chain's theme block through Gson's field names. Every value is nullable with a null
 * default. The template is read through Template's serialized names, and Gson reads an unlisted
 * name as null. Colours, the image ratio and the image urls stay raw strings; nothing here parses
 * or checks them.
 */
package com.foodsoul.data.dto.settings

import com.foodsoul.data.dto.ActivityField
import com.google.gson.annotations.SerializedName

/** The chain's look of the app; colours are "RRGGBB". */
class ThemeSettings(
    @SerializedName("catalog")
    val catalog: Catalog? = null,
    @SerializedName("template")
    val template: Template? = null,
    @SerializedName("default_image")
    val defaultImage: String? = null,
    @SerializedName("field_of_activity")
    val fieldOfActivity: ActivityField? = null,
    @SerializedName("color_scheme")
    val colorScheme: ColorScheme? = null,
    @SerializedName("bold_text_side_menu")
    val boldTextSideMenu: Boolean? = null,
    @SerializedName("bottom_menu_bold")
    val bottomMenuBold: Boolean? = null,
    @SerializedName("bottom_menu_show_titles")
    val bottomMenuShowTitles: Boolean? = null,
    @SerializedName("logo_image")
    val logoImage: String? = null,
    @SerializedName("auto_change_theme")
    val autoChangeTheme: Boolean? = null,
    @SerializedName("theme_name")
    val themeName: String? = null
) {
    /**
     * The catalogue layout. The image ratio stays an unparsed string, and the two layout flags are
     * null when absent.
     */
    class Catalog(
        /** "width:height" of the items' images. */
        @SerializedName("items_image_ratio")
        val itemsImageRatio: String? = null,
        @SerializedName("horizontal_categories")
        val horizontalCategories: Boolean? = null,
        @SerializedName("items_in_two_columns")
        val itemsInTwoColumns: Boolean? = null
    )

    /**
     * The three colours of the scheme as raw strings, each null when absent. Parsing them into
     * colour values is left to whoever reads them.
     */
    class ColorScheme(
        @SerializedName("main_color")
        val mainColor: String? = null,
        @SerializedName("side_menu_background_color")
        val sideMenuBackgroundColor: String? = null,
        @SerializedName("side_menu_text_color")
        val sideMenuTextColor: String? = null
    )
}
