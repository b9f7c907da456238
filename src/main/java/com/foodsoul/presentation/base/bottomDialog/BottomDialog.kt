/*
 * The factory hands the sheet its content view and button setup and ties it to an owner's
 * lifecycle; it must run before show. When the view is created, the content is moved into the
 * sheet and a fresh DialogBuilder collects the buttons. On dismiss the caller's listener runs,
 * then the owner observer is removed. These fields are not saved with the fragment's state, so an
 * instance the system rebuilds has no content and dismisses itself.
 */
package com.foodsoul.presentation.base.bottomDialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.dialog.addDialogButtons
import app.dialog.setVisibilityState
import app.dialog2.DialogBuilder
import app.viewbinding.BottomDialogBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A sheet sliding up from the bottom with a content view and, under it, the buttons a DialogBuilder adds.
 * Made by BottomDialogFactory; it closes itself when its owner (screen or activity) is destroyed.
 */
class BottomDialog : BottomSheetDialogFragment() {

    /**
     * Set only by BottomDialogFactory before the sheet is shown; after the system rebuilds the
     * fragment, all of these start out null.
     */
    private var contentView: View? = null
    private var configure: (DialogBuilder.() -> Unit)? = null
    private var binding: BottomDialogBinding? = null
    private var dismissListener: (() -> Unit)? = null
    private var releaseOwner: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val content = contentView
        if (content == null) {
            // Recreated by the system without its content: nothing to show
            dismissAllowingStateLoss()
            return null
        }
        val dialogBinding = BottomDialogBinding.inflate(inflater, container, false)
        (content.parent as? ViewGroup)?.removeView(content)
        dialogBinding.contentContainer.addView(content)
        // The setup lambda runs again each time the view is created, so the buttons are rebuilt
        // rather than kept.
        val builder = DialogBuilder().apply { configure?.invoke(this) }
        // With no buttons, the button area is hidden and only the content shows.
        dialogBinding.buttonContainer.setVisibilityState(builder.dialogs.isNotEmpty())
        addDialogButtons(dialogBinding.buttonContainer, builder.dialogs) { close() }
        // The handle line closes the sheet only when back press and outside taps may close it too.
        if (isCancelable) {
            dialogBinding.dialogLine.setOnClickListener { close() }
        }
        binding = dialogBinding
        return dialogBinding.root
    }

    override fun onDestroyView() {
        // The content view outlives this view hierarchy because contentView holds it, so it is
        // detached here before the binding goes.
        binding?.contentContainer?.removeAllViews()
        binding = null
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The caller's listener runs before the owner observer is removed.
        dismissListener?.invoke()
        releaseOwner?.invoke()
    }

    fun close() {
        // Calling this a second time (a button tap, then the owner's end) or before the sheet is
        // shown does nothing. Dismissing with state loss lets it close even after the owner has
        // saved its state.
        if (isAdded) dismissAllowingStateLoss()
    }

    // Enables or greys out the button added with this key
    fun setButtonEnabled(enabled: Boolean, key: String?) {
        if (key == null) return
        // The button is looked up by a view tag equal to the key. Before the view exists or after
        // it is destroyed, the binding is null and nothing changes.
        binding?.buttonContainer?.findViewWithTag<View>(key)?.isEnabled = enabled
    }

    fun setOnDismissListener(listener: () -> Unit) {
        dismissListener = listener
    }

    object BottomDialogFactory {
        private const val TAG = "BottomDialog"

        fun create(
            content: View,
            owner: LifecycleOwner,
            cancelable: Boolean,
            configure: (DialogBuilder.() -> Unit)?
        ): BottomDialog {
            val dialog = BottomDialog()
            dialog.contentView = content
            dialog.configure = configure
            dialog.isCancelable = cancelable
            // When the owner is destroyed, the sheet closes with it.
            val observer = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) dialog.close()
            }
            owner.lifecycle.addObserver(observer)
            // a dismissed dialog no longer waits for its owner's end
            dialog.releaseOwner = { owner.lifecycle.removeObserver(observer) }
            return dialog
        }

        fun show(
            content: View,
            fragmentManager: FragmentManager,
            owner: LifecycleOwner,
            cancelable: Boolean,
            configure: (DialogBuilder.() -> Unit)?
        ): BottomDialog {
            val dialog = create(content, owner, cancelable, configure)
            dialog.show(fragmentManager, TAG)
            return dialog
        }
    }
}
