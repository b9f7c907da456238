/*
 * Opens bottom sheets through BottomDialogFactory from an activity, a fragment or a view.
 * createDialog returns a dialog that is not yet shown, while the other helpers show theirs at once
 * on the activity's fragment manager or the fragment's child manager. Select dialogs wrap a
 * BottomPickerView whose cancel and pick callbacks both close the dialog, and a pick reaches the
 * listener first.
 */
package app.dialog

import app.cart.TranslatedStrings
import android.view.View
import activity.BaseActivity
import app.base.BaseFragment
import app.dialog2.DialogBuilder
import app.dialog2.addTitledButton
import app.ui2.BottomPickerView
import com.foodsoul.presentation.base.bottomDialog.BottomDialog
import com.foodsoul.presentation.base.bottomDialog.BottomDialog.BottomDialogFactory
import kz.FoodSoul.AtyrauHutorok.R

/**
 * Builds the dialog without showing it, so the caller must show it. With showButton true, one
 * button is added. It is labelled with the general_hide string when buttonText is null, and a null
 * onButtonClick runs nothing extra.
 */
fun BaseActivity.createDialog(
    contentView : View, showButton : Boolean = true,
    cancelable : Boolean = false, buttonText : String? = null,
    onButtonClick : (() -> Unit)? = null
) : BottomDialog {
    return BottomDialogFactory.create(
        contentView, this, cancelable
    ) {
        if (showButton) {
            addTitledButton(
                buttonText ?: TranslatedStrings.getString(R.string.general_hide)
            ) {
                onButtonClick?.invoke()
            }
        }
    }
}

fun BaseActivity.showBottomDialog(
    contentView : View,
    configure : (DialogBuilder.() -> Unit)?
) : BottomDialog {
    return BottomDialogFactory.show(
        contentView,
        supportFragmentManager,
        this,
        false,
        configure
    )
}

fun BaseFragment.showChildBottomDialog(
    contentView : View,
    buttonText : String? = null,
    onButtonClick : (() -> Unit)? = null
) : BottomDialog {
    // Uses childFragmentManager and viewLifecycleOwner, so it needs the fragment's view to exist.
    // The button label falls back as in createDialog.
    return BottomDialogFactory.show(
        contentView,
        childFragmentManager,
        viewLifecycleOwner,
        false
    ) {
        addTitledButton(
            buttonText ?: TranslatedStrings.getString(R.string.general_hide)
        ) {
            onButtonClick?.invoke()
        }
    }
}

fun <T> BaseActivity.showSelectDialog(
    items : List<T>,
    selected : T?,
    transform : (T) -> String,
    listener : (T) -> Unit
) {
    val picker = BottomPickerView(this)
    // No builder block is passed, so no button is added here and the picker callbacks close the
    // dialog. The dialog is created before the picker is filled so that both callbacks can capture
    // it.
    val dialog = BottomDialogFactory.create(picker, this, true, null)

    picker.showItems(items, selected, transform, {
        dialog.close()
    }) { item ->
        listener(item)
        dialog.close()
    }

    dialog.show(supportFragmentManager, "BottomDialog")
}

fun BaseActivity.showStringSelectDialog(
    items : List<String>,
    selected : String?,
    listener : (String) -> Unit
) {
    val picker = BottomPickerView(this)
    val dialog = BottomDialogFactory.create(picker, this, true, null)

    picker.showStrings(items, selected, {
        dialog.close()
    }) {
        listener(it)
        dialog.close()
    }

    dialog.show(supportFragmentManager, "BottomDialog")
}

fun <T> BaseFragment.showChildSelectDialog(
    items : List<T>,
    selected : T?,
    transform : (T) -> String,
    listener : (T) -> Unit
) {
    val picker = BottomPickerView(context)
    val dialog = BottomDialogFactory.create(picker, this, true, null)

    picker.showItemsNoDegree(items, selected, transform, {
        dialog.close()
    }) { item ->
        listener(item)
        dialog.close()
    }

    dialog.show(childFragmentManager, "BottomDialog")
}

fun <T> View.showSelectDialogFromView(
    items : List<T>,
    selected : T?,
    transform : (T) -> String,
    listener : (T) -> Unit
) {
    // The as? cast yields null when the context is not itself a BaseActivity. In that case nothing
    // is shown and listener never runs.
    val activity = context as? BaseActivity
    if (activity != null) {
        activity.showSelectDialog(items, selected, transform, listener)
    }
}

fun View.showStringSelectDialogFromView(
    items : List<String>,
    selected : String?,
    listener : (String) -> Unit
) {
    val activity = context as? BaseActivity
    if (activity != null) {
        activity.showStringSelectDialog(items, selected, listener)
    }
}
