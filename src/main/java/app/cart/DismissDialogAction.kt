/*
 * Disables the dialog button under key. It throws if the reference holds no dialog yet.
 */
package app.cart

import com.foodsoul.presentation.base.bottomDialog.BottomDialog
import java.util.concurrent.atomic.AtomicReference

internal class DismissDialogAction(private val dialogRef: AtomicReference<BottomDialog?>, private val key: String?) : Function0<Unit> {
    override fun invoke() {
        dialogRef.get()!!.setButtonEnabled(false, key)
    }
}
