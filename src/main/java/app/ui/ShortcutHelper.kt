/*
 * Publishes three launcher shortcuts (menu, sales and order history), each opening MainActivity
 * with the section's enum name as an extra, and can withdraw them again. updateShortcuts and
 * removeShortcuts are the only entry points. They check for API 25 before calling the private
 * builders, which use the ShortcutManager classes added in that level. Every shortcut id is "id"
 * plus the MenuTypeItem name, so the ids built for publishing and the ids listed for disabling
 * must match.
 */
package app.ui

import android.annotation.TargetApi
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import androidx.core.content.ContextCompat
import app.dialog.ActivityFieldNames
import app.cart.TranslatedStrings
import app.dialog.getDrawableFromTheme
import app.prefs.SettingsPreferences
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.presentation.feature.main.activity.MainActivity
import kz.FoodSoul.AtyrauHutorok.R

/**
 * Manages the app's dynamic launcher shortcuts.
 */
object ShortcutHelper {

    /**
     * Adds the dynamic shortcuts to the ShortcutManager.
     * Needs API 25+.
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    private fun addDynamicShortcuts(context: Context) {
        val shortcuts = mutableListOf<ShortcutInfo>()

        // The menu shortcut takes its label and icon from the stored activityField, so it follows
        // that setting rather than a fixed resource.
        shortcuts.add(
            buildShortcut(
                context,
                ActivityFieldNames.getTitleRes(SettingsPreferences.activityField),
                ActivityFieldNames.getIconRes(SettingsPreferences.activityField, false),
                MenuTypeItem.MENU
            )
        )
        shortcuts.add(buildShortcut(context, R.string.title_sales, R.drawable.side_sale, MenuTypeItem.SALE))
        shortcuts.add(buildShortcut(context, R.string.title_order_history, R.drawable.side_history, MenuTypeItem.ORDER_HISTORY))

        // getSystemService can return null, and the safe call then skips publishing silently.
        // Setting dynamicShortcuts replaces the whole published list, so repeated updates don't
        // duplicate entries.
        val shortcutManager = context.getSystemService(ShortcutManager::class.java)
        shortcutManager?.dynamicShortcuts = shortcuts
    }

    /**
     * Builds one ShortcutInfo.
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    private fun buildShortcut(
        context: Context,
        nameRes: Int,
        iconRes: Int,
        type: MenuTypeItem
    ): ShortcutInfo {
        // The id is "id" plus the enum name, for example "idSALE"; getDisabledShortcutIds rebuilds
        // these same strings.
        return ShortcutInfo.Builder(context, "id" + type.name)
            .setShortLabel(TranslatedStrings.getString(nameRes))
            .setIntent(buildLaunchIntent(context, type))
            .setIcon(buildIcon(context, iconRes))
            .build()
    }

    /**
     * Builds the shortcut's icon.
     *
     * Uses getDrawableFromTheme and, when there is no drawable, the app's icon.
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    private fun buildIcon(context: Context, iconRes: Int): Icon {
        var icon = context.getDrawableFromTheme(iconRes)
        // Falls back to the launcher icon when the themed drawable can't be resolved; the !!
        // throws if that is missing too.
        if (icon == null) {
            icon = ContextCompat.getDrawable(context, R.mipmap.ic_icon)!!
        }
        // Icon.createWithBitmap needs a Bitmap, so the drawable is rendered first.
        val bitmap = BitmapHelper.fromDrawable(context, icon)
        return Icon.createWithBitmap(bitmap)
    }

    /**
     * Builds the Intent that the shortcut launches.
     */
    private fun buildLaunchIntent(context: Context, type: MenuTypeItem): Intent {
        return Intent(context, MainActivity::class.java).apply {
            action = Intent.ACTION_MAIN
            // The section is passed as the enum's name string, so MainActivity must read it back
            // under this key.
            putExtra("EXTRA_TYPE_ITEM", type.name)
            putExtra("EXTRA_IS_SHORT_CUT", true)
        }
    }

    /**
     * Returns the ids of the shortcuts to disable.
     */
    private fun getDisabledShortcutIds(): List<String> {
        // Must list the same types as addDynamicShortcuts; a type added there but not here would
        // stay enabled after removal.
        val ids = mutableListOf<String>()
        ids.add("id" + MenuTypeItem.MENU.name)
        ids.add("id" + MenuTypeItem.SALE.name)
        ids.add("id" + MenuTypeItem.ORDER_HISTORY.name)
        return ids
    }

    /**
     * Removes all dynamic shortcuts and disables them.
     * Needs API 25+.
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    private fun clearShortcuts(context: Context) {
        val shortcutManager = context.getSystemService(ShortcutManager::class.java)
        // Removing only clears the dynamic list; disabling also blocks any copies the user has
        // pinned.
        shortcutManager?.removeAllDynamicShortcuts()
        shortcutManager?.disableShortcuts(getDisabledShortcutIds())
    }

    /**
     * Updates the dynamic shortcuts (API 25+).
     * Does nothing below API 25.
     */
    fun updateShortcuts(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            addDynamicShortcuts(context)
        }
    }

    /**
     * Removes all dynamic shortcuts (API 25+).
     * Does nothing below API 25.
     */
    fun removeShortcuts(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            clearShortcuts(context)
        }
    }
}
