/*
 * Shows a list in a wheel picker with done and cancel buttons and reports the choice through
 * callbacks. Each show call maps the items to labels, preselects the given item and rebinds both
 * buttons to closures over that call's list and listeners, so the last call wins. Done reads the
 * wheel's current position back into that list.
 */
package app.ui2

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.AttrRes
import com.foodsoul.presentation.base.view.base.BaseTextView
import com.foodsoul.presentation.base.view.wheelPicker.WheelPicker
import kz.FoodSoul.AtyrauHutorok.R
import app.dialog.bindChildView

class BottomPickerView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0
) :
        FrameLayout(context, attrs, defStyleAttr) {

    //Views
    private val picker: WheelPicker by bindChildView(R.id.bottomPickerPicker)
    private val doneButton: BaseTextView by bindChildView(R.id.bottomPickerDone)
    private val cancelButton: BaseTextView by bindChildView(R.id.bottomPickerCancel)

    init{
        inflate(context, R.layout.custom_bottom_picker, this)
    }

    /**
     * Labels come from mapper, falling back to toString when mapper is null or returns null. The
     * selected item is found with indexOf, so equals decides and the first match wins; if it is
     * absent, the wheel keeps its position.
     */
    fun <T>showItems(data: List<T>, selected: T?, mapper: ((T) -> String?)?, cancelListener: () -> Unit, selectListener: (T) -> Unit) {
        picker.setData(data.map { item -> mapper?.invoke(item) ?: item.toString() })
        selected?.let{
            val selectedIndex = data.indexOf(it)
            if(selectedIndex >= 0){
                picker.setSelectedItemPosition(selectedIndex, false)
            }
        }

        doneButton.setOnClickListener { onDoneClicked(data, selectListener, it) }
        cancelButton.setOnClickListener{ onCancelClicked(cancelListener, it) }
    }

    fun <T>showItemsNoDegree(data: List<T>, selected: T?, mapper: ((T) -> String?)?, cancelListener: () -> Unit, selectListener: (T) -> Unit) {
        // Nothing here turns degree back on, so later showItems calls on this view keep it off.
        picker.setDegreeEnabled(false)
        showItems(data, selected, mapper, cancelListener, selectListener)
    }

    fun showStrings(data: List<String>, selected: String?, cancelListener: () -> Unit, selectListener: (String) -> Unit){
        showItems(data, selected, null, cancelListener, selectListener)
    }

    private fun <T>onDoneClicked(data: List<T>, selectListener: (T) -> Unit, view: View){
        val position = picker.currentItemPosition
        // A position outside the list captured by showItems, such as -1, leaves the callback
        // uncalled.
        if(position < 0 || data.size <= position ) return

        selectListener.invoke(data[position])
    }

    private fun onCancelClicked(cancelListener: () -> Unit, view: View) = cancelListener.invoke()
}
