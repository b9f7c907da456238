package com.foodsoul.presentation.base.view.titlelist

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.cart.TextDataValidator
import app.dialog.setVisibilityState
import app.inputtype.InputType
import app.inputtype.ItemClickListener
import app.model.FormFieldModel
import app.model.TitleListHolder
import app.ui2.InputField
import com.foodsoul.data.dto.textdata.TextDataModelName
import kz.FoodSoul.AtyrauHutorok.R

/**
 * A form: one row (icon, title, input) per field model, in the given order. The screen answers the rows'
 * taps, says which choices a SPINNER field offers and what picking one does.
 */
class TitleListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Both maps are keyed by field name and keep the form's order.
     */
    private val holders = LinkedHashMap<TextDataModelName, TitleListHolder>()
    private val models = LinkedHashMap<TextDataModelName, FormFieldModel>()
    private var dataManager = TextDataValidator()
    private var container: ViewGroup? = null
    private var clickListener: ((TextDataModelName) -> Unit)? = null
    private var spinnerItemsCreator: ((TextDataModelName) -> List<String>?)? = null
    private var spinnerListenerCreator: ((TextDataModelName) -> ItemClickListener?)? = null

    // The input of each field, in the order of the form
    val inputViews: Map<FormFieldModel, InputField>
        get() = models.entries.associate { (name, model) -> model to holders.getValue(name).inputView }

    init {
        orientation = VERTICAL
    }

    fun setClickListener(listener: (TextDataModelName) -> Unit) {
        clickListener = listener
    }

    fun setSpinnerItemsCreator(creator: (TextDataModelName) -> List<String>?) {
        spinnerItemsCreator = creator
    }

    fun setSpinnerListenerCreator(creator: (TextDataModelName) -> ItemClickListener?) {
        spinnerListenerCreator = creator
    }

    /**
     * Builds the rows of the fields (set the listeners and creators first).
     * @param dataManager gives the fields' icons (a fresh TextDataValidator when null)
     * @param container the view the form sits in: lists of choices open as wide as it
     */
    fun setFields(dataManager: TextDataValidator?, fields: List<FormFieldModel>, container: ViewGroup? = null) {
        // Rows built below read this for their icons.
        this.dataManager = dataManager ?: TextDataValidator()
        this.container = container
        // Old rows and maps are dropped, so the form always holds exactly the given fields.
        removeAllViews()
        holders.clear()
        models.clear()
        fields.forEach { model ->
            val holder = createRow(model)
            addView(holder.itemView)
            holders[model.modelName] = holder
            models[model.modelName] = model
        }
        // Run after all rows exist, since a divider depends on the next shown row.
        updateDividers()
    }

    // Binds the row of this field again to the model, a tap on its flag calling listener. A row already
    // showing this very model (just built by setFields or replaceInputView) is not bound twice: a second
    // bind would put a second phone mask on its input.
    fun bindTitle(model: FormFieldModel, listener: () -> Unit) {
        val holder = holders[model.modelName] ?: return
        // This is a reference comparison: an equal but distinct model object is bound again.
        if (models[model.modelName] !== model) holder.bind(model, dataManager)
        models[model.modelName] = model
        holder.setOnClickCallback(listener)
    }

    // Puts a new row for the field in place of its old one (or of `view`), keeping the typed value
    fun replaceInputView(model: FormFieldModel, view: View?) {
        val old = holders[model.modelName] ?: return
        // Uses the position of `view` when it is a child of this layout, otherwise the old row's
        // position.
        val index = indexOfChild(view ?: old.itemView).takeIf { it >= 0 } ?: indexOfChild(old.itemView)
        // Read before the old row is removed.
        val value = old.inputView.textValue
        val holder = createRow(model)
        removeViewAt(index)
        addView(holder.itemView, index)
        holders[model.modelName] = holder
        models[model.modelName] = model
        // Set after createRow, so the kept value overrides whatever binding or the
        // first-spinner-item default put there.
        holder.setValue(value)
        updateDividers()
    }

    // Shows the field's value again through its (new) input, with its mask
    fun refreshInput(model: FormFieldModel) {
        val holder = holders[model.modelName] ?: return
        holder.inputView.setText(holder.inputView.textValue, true)
    }

    fun selectSpinnerItem(position: Int, name: TextDataModelName) {
        holders[name]?.inputView?.setSpinnerPosition(position, false)
    }

    /**
     * False when no field has this name.
     */
    fun isChecked(name: TextDataModelName): Boolean = holders[name]?.inputView?.getBooleanValue() ?: false

    fun setItemDrawable(name: TextDataModelName, drawable: Drawable) {
        holders[name]?.inputView?.setValueDrawable(drawable)
    }

    fun setItemVisible(visible: Boolean, name: TextDataModelName) {
        holders[name]?.setVisible(visible)
        updateDividers()
    }

    private fun createRow(model: FormFieldModel): TitleListHolder {
        val row = LayoutInflater.from(context).inflate(R.layout.list_item_title_list, this, false)
        val holder = TitleListHolder(row)
        val input = holder.inputView
        input.setInputViewType(model.inputViewType)
        if (model.inputViewType == InputType.SPINNER) {
            // A missing creator or a null list gives a spinner with no choices.
            val items = spinnerItemsCreator?.invoke(model.modelName).orEmpty()
            // The creators and container are read when the row is built, so they must be set
            // before setFields.
            input.setSpinnerItems(items, spinnerListenerCreator?.invoke(model.modelName), container)
        }
        input.setActionClickListener { clickListener?.invoke(model.modelName) }
        holder.bind(model, dataManager)
        if (model.inputViewType == InputType.CHECKBOX) input.setCheckbox(model.isCheckboxSelect())
        // The first choice is preselected only when binding left the input empty.
        if (model.inputViewType == InputType.SPINNER && model.selectSpinnerFirstItem() && input.textValue.isEmpty()) {
            input.setSpinnerPosition(0, false)
        }
        return holder
    }

    // Only rows followed by another shown row get a divider
    private fun updateDividers() {
        val shown = holders.values.filter { it.itemView.visibility == View.VISIBLE }
        // Hidden rows keep their divider as it was. For example, with rows A, B (hidden) and C, A
        // shows a divider and C does not.
        shown.forEachIndexed { index, holder -> holder.dividerView.setVisibilityState(index < shown.lastIndex) }
    }
}
