/*
 * Builds app-styled AlertDialogs from one custom layout, with a title, an optional message, an
 * optional custom view and a column of buttons declared through a DialogBuilder lambda. Every
 * entry point ends in buildDialog, which inflates the layout, runs the lambda, sizes the container
 * and adds the buttons. The show helpers return early when dialogs are disabled in settings or the
 * Activity is finishing or destroyed. Two of them also record a key for each open dialog in a
 * module-level list, so the same attention dialog cannot stack twice. The fragment variants
 * forward to their context.
 */
package app.dialog

import app.cart.TranslatedStrings
import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import app.base.BaseFragment
import app.dialog2.DialogBuilder
import app.dialog2.addButton
import app.dialog2.addOkButton
import app.menu.MenuNavigator
import app.prefs.SettingsPreferences
import app.ui.BackgroundDrawables
import com.foodsoul.data.dto.DialogModel
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import kz.FoodSoul.AtyrauHutorok.R

/**
 * Holds the keys of dialogs opened by showFormattedDialog and showAttentionDialog, shared across
 * all contexts. A key is added only after show() returns and is removed by the dismiss or cancel
 * listener.
 */
private val shownDialogIds: MutableList<Int> = mutableListOf()

fun Context.showFormattedDialog(
    @StringRes resId: Int? = null,
    text: String? = null,
    cancelable: Boolean = true,
    builder: (DialogBuilder.() -> Unit)? = null
) {
    if (SettingsPreferences.isDialogsDisabled()) {
        return
    }
    // This message is resolved only to build the key and is empty when resId is null. Two calls
    // with the same resId but different text therefore share a key, so the second is skipped while
    // the first is open.
    val message = resId?.let { TranslatedStrings.getString(it) }.orEmpty()
    val id = dialogKey(TranslatedStrings.getString(R.string.general_attention), message, null)
    if (id in shownDialogIds) {
        return
    }
    // A finishing or destroyed Activity yields null and the elvis returns, a null resId returns
    // directly, and any non-Activity context also returns. String.format fills the resource's
    // specifiers with text, and a null text formats as "null" under %s.
    val buf = when (this) {
        is Activity -> when {
            isFinishing -> null
            isDestroyed -> null
            resId == null -> return
            else -> String.format(TranslatedStrings.getString(resId), text)
        }
        else -> null
    } ?: return
    createDialogWithMessage(
        title = TranslatedStrings.getString(R.string.general_attention),
        message = buf,
        cancelable = cancelable,
        view = null,
        builder = builder,
    ).apply {
        // Both listeners remove the key; removing a key that is already gone does nothing.
        setOnDismissListener {
            shownDialogIds.remove(id)
        }
        setOnCancelListener {
            shownDialogIds.remove(id)
        }
        show()
        // The key is added after show(), so it is not recorded if show() throws.
        shownDialogIds.add(id)
    }
}

fun Context.showAttentionDialog(
    @StringRes resId: Int? = null,
    cancelable: Boolean = true,
    builder: (DialogBuilder.() -> Unit)? = null
) {
    if (SettingsPreferences.isDialogsDisabled()) {
        return
    }
    val message = resId?.let { TranslatedStrings.getString(it) }.orEmpty()
    val id = dialogKey(TranslatedStrings.getString(R.string.general_attention), message, null)
    if (id in shownDialogIds) {
        return
    }
    // The when is used only for its side effect, so a non-Activity context shows nothing.
    when (this) {
        is Activity -> when {
            isFinishing -> null
            isDestroyed -> null
            else -> {
                createDialogWithMessage(
                    title = TranslatedStrings.getString(R.string.general_attention),
                    message = resId?.let { TranslatedStrings.getString(it) },
                    cancelable = cancelable,
                    view = null,
                    builder = builder,
                ).apply {
                    setOnDismissListener {
                        shownDialogIds.remove(id)
                    }
                    setOnCancelListener {
                        shownDialogIds.remove(id)
                    }
                    // A failing show() is logged and its key is not added, so a later call can try
                    // again.
                    try {
                        show()
                        shownDialogIds.add(id)
                    } catch (error: Throwable) {
                        Log.e("DialogExt", error.message ?: "dialog.show()")
                    }
                }
            }
        }
        else -> null
    }
}

/**
 * The small width is a fixed dimension. Otherwise it is the screen width minus spacing_big on each
 * side, for example 1080 - 2·24 = 1032.
 */
private fun setDialogWidth(width: DialogBuilder.DialogWidth, container: View) {
    val containerWidth = if (width == DialogBuilder.DialogWidth.WIDTH_SMALL) {
        ResourceStrings.getDimen(R.dimen.dialog_width)
    } else {
        container.context.getScreenWidth() - ResourceStrings.getDimen(R.dimen.spacing_big) * 2
    }
    container.setViewWidth(containerWidth)
}

/**
 * Returns the height of the button column: n buttons of height h with gaps g between them, n·h +
 * (n-1)·g. For example, 3 buttons with h 48 and g 8 give 160, and an empty list gives 0.
 * buildDialog uses this as the content container's bottom margin.
 */
fun addDialogButtons(
    container: ViewGroup,
    items: List<DialogModel>,
    standardButtonAction: () -> Unit,
): Int {
    val buttonSize = items.size
    val buttonHeight = ResourceStrings.getDimen(R.dimen.dialog_button_height)
    val buttonsGap = ResourceStrings.getDimen(R.dimen.dialog_button_margin_bottom)
    var buttonSizeSum = 0
    items.forEachIndexed { index, dialog ->
        container.createDialogButton(dialog, index == buttonSize - 1, standardButtonAction)
        buttonSizeSum += buttonHeight
        if (index != buttonSize - 1) {
            buttonSizeSum += buttonsGap
        }
    }
    return buttonSizeSum
}

private fun ViewGroup.createDialogButton(
    dialogModel: DialogModel,
    isLast: Boolean,
    standardButtonAction: () -> Unit
) {
    // Inflating with the container as parent but without attaching gives the button the parent's
    // layout params. It is added by hand below, and the cast fails if the layout root is not a
    // Button.
    LayoutInflater.from(context).inflate(R.layout.custom_dialog_button, this, false)
        .apply {
            this as Button
            text = dialogModel.title
            tag = dialogModel.tag
            setOnClickListener {
                // The model's own listener runs first, and the dialog is dismissed only when
                // dismissDialog is set.
                dialogModel.clickListener?.invoke()
                if (dialogModel.dismissDialog) {
                    standardButtonAction.invoke()
                }
            }
            // The last button gets no bottom margin, which matches addDialogButtons counting no
            // gap after it.
            if (isLast) {
                (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                    bottomMargin = 0
                }
            }
            this@createDialogButton.addView(this)
        }
}

/**
 * Each step computes hash = 32·hash + part. With title hash T, message hash M and no view, the
 * result is 1024·T + 32·M, and Int overflow wraps.
 */
private fun dialogKey(title: String?, message: String?, view: View?): Int {
    var hash = 0
    hash += 31 * hash + (title?.hashCode() ?: 0)
    hash += 31 * hash + (message?.hashCode() ?: 0)
    hash += 31 * hash + (view?.hashCode() ?: 0)
    return hash
}

private fun buildDialog(
    context: Context,
    title: String?,
    message: String?,
    cancelable: Boolean,
    view: View?,
    builder: (DialogBuilder.() -> Unit)?
): AlertDialog {
    val alertDialogBuilder = AlertDialog.Builder(context, R.style.MainDialog)
    val dialogView = LayoutInflater.from(context).inflate(R.layout.custom_dialog_view, null, false)
    alertDialogBuilder.setView(dialogView)
    alertDialogBuilder.setCancelable(cancelable)
    // The dialog is created early so that the button lambda further down can capture it for
    // dismiss().
    val dialog = alertDialogBuilder.create()
    val containerView = dialogView.findViewById<ViewGroup>(R.id.custom_dialog_container)!!.apply {
        background = BackgroundDrawables.getDialogBackground(context)
    }
    val titleView = dialogView.findViewById<TextView>(R.id.custom_dialog_title)!!
    if (title != null) {
        titleView.text = title
    }
    when {
        // With no title and no message the title view is hidden. With only a message, the
        // platform's default alert title is used, which also replaces an empty title set above.
        title.isNullOrEmpty() && message.isNullOrEmpty() -> {
            titleView.hide()
        }
        title.isNullOrEmpty() && message.isNullOrEmpty().not() -> {
            titleView.text = TranslatedStrings.getString(android.R.string.dialog_alert_title)
        }
    }

    val dialogBuilder = DialogBuilder()
    // The lambda runs against a fresh DialogBuilder, and its buttons, width and gravity are read
    // afterwards.
    builder?.invoke(dialogBuilder)
    val buttonList = dialogBuilder.dialogs
    val dialogWidth = dialogBuilder.width
    setDialogWidth(dialogWidth, containerView)
    // The width is applied again on each layout change, since the screen width can change, for
    // example on rotation.
    dialogView.onLayoutChanged { setDialogWidth(dialogWidth, containerView) }

    val contentContainer = dialogView.findViewById<ViewGroup>(R.id.custom_dialog_content_container)!!
    // Add custom view
    if (view != null) {
        // A view that still has a parent cannot be added to another one, because addView throws in
        // that case.
        view.removeFromParent()

        // Deal with margins
        contentContainer.addView(view)
        // Extra spacing goes below the view only when buttons follow it, and above it only when
        // the title is shown.
        val bottomMargin = if (buttonList.isNotEmpty()) context.getDimenPixelSize(R.dimen.spacing_big) else 0
        val topMargin = if (titleView.isVisible) context.getDimenPixelSize(R.dimen.spacing_big) else 0
        (view.layoutParams as ViewGroup.MarginLayoutParams?)?.apply { this.bottomMargin = bottomMargin }
        (view.layoutParams as ViewGroup.MarginLayoutParams?)?.apply { this.topMargin = topMargin }
    }

    val messageView = dialogView.findViewById<TextView>(R.id.custom_dialog_message)!!
    if (message.isNullOrEmpty()) {
        messageView.hide()
    } else {
        messageView.text = message
    }

    messageView.gravity = dialogBuilder.gravity
    val buttonContainer = dialogView.findViewById<ViewGroup>(R.id.custom_dialog_button_container)!!
    // Add buttons
    (contentContainer.layoutParams as? ViewGroup.MarginLayoutParams)
        ?.apply {
            // Buttons are added only if the content container has margin layout params, because
            // the call sits inside this apply.
            bottomMargin = addDialogButtons(buttonContainer, buttonList) { dialog.dismiss() }
        }
    dialog.apply {
        // The window feature must be requested before the dialog is shown.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(R.color.transparent)
    }
    return dialog
}

fun Context.createDialog(
    title: String? = null,
    view: View? = null,
    cancelable: Boolean = true,
    builder: (DialogBuilder.() -> Unit)? = null
): AlertDialog {
    // Passes a null message, so the message view is hidden. The dialog is returned unshown,
    // without checking the settings or the Activity state.
    return buildDialog(this, title, null, cancelable, view, builder)
}

fun Context.createDialogWithMessage(
    title: String? = null,
    message: String? = null,
    cancelable: Boolean = true,
    view: View? = null,
    builder: (DialogBuilder.() -> Unit)? = null
): AlertDialog {
    return buildDialog(this, title, message, cancelable, view, builder)
}

fun Context.showCustomDialog(
    title: String? = null,
    message: String? = null,
    cancelable: Boolean = true,
    view: View? = null,
    builder: (DialogBuilder.() -> Unit)? = null
) {
    // Unlike the keyed helpers, this path does not check for duplicates, so repeated calls stack
    // identical dialogs.
    if (SettingsPreferences.isDialogsDisabled()) {
        return
    }
    if (this is Activity && (isFinishing || isDestroyed)) {
        return
    }
    buildDialog(this, title, message, cancelable, view, builder).show()
}

// Shop-closed notice; a menu navigator also gets a button leading to the About screen
fun Context.showShopClosed(@StringRes resId: Int? = null) {
    // Falls back to the generic shop-closed text. The schedule button is added only when the
    // context is a MenuNavigator, and the OK button always comes last.
    showAttentionResource(resId ?: R.string.error_shop_closed) {
        (this@showShopClosed as? MenuNavigator)?.run {
            addButton(R.string.about_schedule) {
                // The flag is set before switching items so that the About screen opens on the
                // schedule.
                SettingsPreferences.setShowScheduleOnAbout(true)
                setCurrentItem(MenuTypeItem.ABOUT)
            }
        }
        addOkButton {
            // Do nothing
        }
    }
}

fun BaseFragment.showShopClosedFor(@StringRes resId: Int? = null) {
    context.showShopClosed(resId)
}

fun Context.showAttentionResource(
    @StringRes resId: Int? = null,
    cancelable: Boolean = true,
    builder: (DialogBuilder.() -> Unit)? = null
) {
    // A null resId gives a null message, so the dialog shows only the title.
    showCustomDialog(TranslatedStrings.getString(R.string.general_attention), resId?.let { TranslatedStrings.getString(it) }, cancelable, null, builder)
}

fun Context.showAttentionText(
    text: String? = null,
    cancelable: Boolean = true,
    builder: (DialogBuilder.() -> Unit)? = null
) {
    // Takes a ready-made text instead of a resource id, and an empty or null text hides the
    // message view.
    showCustomDialog(TranslatedStrings.getString(R.string.general_attention), text, cancelable, null, builder)
}

fun BaseFragment.showAttentionResourceFor(
    @StringRes resId: Int? = null,
    cancelable: Boolean = true,
    builder: (DialogBuilder.() -> Unit)? = null
) {
    // Does the same as showAttentionResource, called through the fragment's context.
    context.showCustomDialog(TranslatedStrings.getString(R.string.general_attention), resId?.let { TranslatedStrings.getString(it) }, cancelable, null, builder)
}

fun BaseFragment.showTitledDialogFor(
    title: String,
    message: String,
    cancelable: Boolean = true,
    builder: (DialogBuilder.() -> Unit)? = null
) {
    // Here the caller supplies the title instead of the generic attention title.
    context.showCustomDialog(title, message, cancelable, null, builder)
}

fun BaseFragment.showAttentionMessageFor(
    message: String? = null,
    cancelable: Boolean = true,
    builder: (DialogBuilder.() -> Unit)? = null
) {
    context.showCustomDialog(TranslatedStrings.getString(R.string.general_attention), message, cancelable, null, builder)
}
