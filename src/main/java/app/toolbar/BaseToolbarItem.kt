/*
 * Base for toolbar items: a LinearLayout whose subclasses each supply setColor to tint their own
 * child views in one color.
 */
package app.toolbar

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

abstract class BaseToolbarItem @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    abstract fun setColor(color: Int)
}
