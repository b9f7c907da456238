/*
 * Holds the dialog's list of button entries, which the extension functions append to, plus layout
 * settings: gravity, centered by default, and width, small by default.
 */
package app.dialog2

import android.view.Gravity
import com.foodsoul.data.dto.DialogModel

class DialogBuilder {
    enum class DialogWidth {
        WIDTH_SMALL, WIDTH_BIG
    }

    val dialogs: MutableList<DialogModel> = mutableListOf()

    var gravity: Int = Gravity.CENTER
        set(gravity) {
            field = gravity
        }

    var width: DialogWidth = DialogWidth.WIDTH_SMALL
        private set
}
