package app.dialog

import androidx.annotation.DimenRes
import androidx.annotation.IntegerRes
import com.foodsoul.domain.App

// Dimensions and integers of the app's resources, read outside of any view or screen
// (the strings come from app.cart.TranslatedStrings, which knows the server's translations)
object ResourceStrings {

    // A dimension in whole pixels of the current display
    fun getDimen(@DimenRes id: Int): Int = App.instance.resources.getDimensionPixelSize(id)

    /**
     * The integer as written in resources; unlike getDimen, nothing is converted to pixels.
     */
    fun getInteger(@IntegerRes id: Int): Int = App.instance.resources.getInteger(id)
}
