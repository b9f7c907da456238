/*
 * Extension functions for Android views, text fields and activities that cover visibility, the
 * soft keyboard, animated sizing, padding, text and focus listeners, shadows and lazy view lookup.
 * Height animation runs through one path: expandHeight and collapseHeight call animateHeight,
 * which writes each frame's value into the layout params through applyAnimatedHeight and
 * setViewHeight. expandHeight takes its target from measureHeight, so the view should already have
 * its width. setShadow resolves a theme colour and hands off to setShadowBackground, which stacks
 * a shadow layer under the current background.
 */
package app.dialog

import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Build
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.IdRes
import androidx.annotation.StyleRes
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.crashlytics.CrashlyticsManager
import com.google.android.material.appbar.AppBarLayout

import app.historydetails.LayoutChangeListener

import display.ScreenRatio

import kz.FoodSoul.AtyrauHutorok.R

/**
 * Null text becomes empty with the cursor at 0, so the selection index always lies within the
 * text; "abc" puts the cursor at 3.
 */
fun EditText.setTextAndCursorEnd(s: String?) {
        setText(s.orEmpty())
        setSelection(s?.length ?: 0)
}

    val View.isVisible: Boolean
        get() = visibility == View.VISIBLE

    
    /**
     * isInvisible is read only when isVisible is false, and it picks INVISIBLE, which keeps the
     * layout space, over GONE.
     */
    fun View.setVisibilityState(isVisible: Boolean, isInvisible: Boolean = false) {
        if (isVisible) {
            show()
        } else {
            if (isInvisible) makeInvisible()
            else hide()
        }
    }

    /**
     * If the input method service is missing or of another type, the safe cast yields null and
     * nothing happens.
     */
    fun View.toggleKeyboard() {
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        inputMethodManager?.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Requests the keyboard for this view with an implicit flag; a null manager skips the call.
     */
    fun View.showKeyboard() {
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        inputMethodManager?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    }

    
    fun View.show() {
        visibility = View.VISIBLE
    }

    
    fun View.hide() {
        visibility = View.GONE
    }

    
    fun View.makeInvisible() {
        visibility = View.INVISIBLE
    }

    
    /**
     * The animator is started at once and returned so callers can cancel it or add listeners;
     * collapsing 200 to 0 over 300 ms sets layoutParams.height on every frame.
     */
    fun View.animateHeight(
        start: Int,
        end: Int,
        interpolator: TimeInterpolator,
        duration: Long
    ): ValueAnimator {
        return ValueAnimator.ofInt(start, end).apply {
            addUpdateListener { valueAnimator ->
                applyAnimatedHeight(this@animateHeight, valueAnimator)
            }
            setDuration(duration)
            setInterpolator(interpolator)
        }.also {
            it.start()
        }
    }

    
    /**
     * Ends at height 0 but leaves visibility unchanged.
     */
    fun View.collapseHeight(interpolator: TimeInterpolator, duration: Long): ValueAnimator {
        return animateHeight(height, 0, interpolator, duration)
    }

    /**
     * The value can be cast to Int because animateHeight builds the animator with ofInt.
     */
    private fun applyAnimatedHeight(view: View, valueAnimator: ValueAnimator) {
        val animatedValue = valueAnimator.animatedValue as Int
        view.setViewHeight(animatedValue)
    }

    
    /**
     * Animates from the current height to the height measured at the current width.
     */
    fun View.expandHeight(interpolator: TimeInterpolator, duration: Long): ValueAnimator {
        return animateHeight(height, measureHeight(), interpolator, duration)
    }

    fun View.setViewHeight(value: Int) {
        layoutParams = layoutParams.apply {
            height = value
        }
    }

    /**
     * Screen height divided by ScreenRatio.ratio, truncated; for instance a 1920 screen with ratio
     * 3 gives 640. Without params the height is skipped, yet layout is still requested.
     */
    fun View.setHeightToScreenRatio() {
        val params = layoutParams
        val ratioHeight = context.getScreenHeight() / ScreenRatio.ratio
        if (params != null) {
            params.height = ratioHeight.toInt()
        }
        requestLayout()
    }

    
    fun View.setViewWidth(value: Int) {
        layoutParams = layoutParams.apply {
            width = value
        }
    }

    
    // Height the view needs at its current width
    fun View.measureHeight(): Int {
        // Width is fixed exactly and height left unspecified, so the view reports its full content
        // height instead of one bounded by the parent; this overwrites its stored measured size
        // until the next layout.
        measure(
            View.MeasureSpec.makeMeasureSpec(
                width,
                View.MeasureSpec.EXACTLY,
            ),
            View.MeasureSpec.UNSPECIFIED,
        )
        return measuredHeight
    }

    
    /**
     * Each call adds another LayoutChangeListener; none is removed here.
     */
    fun View.onLayoutChanged(callback: () -> Unit) {
            addOnLayoutChangeListener(LayoutChangeListener(context, callback))
    }

    
    /**
     * The view keeps a single FocusListenerChain; on the first call any plain listener already set
     * is moved into the chain as non-base, and later calls append, so listeners accumulate rather
     * than replace each other.
     */
    fun View.addFocusListener(listener: View.OnFocusChangeListener, baseListener: Boolean = false) {
        val existing = onFocusChangeListener

        if (existing is FocusListenerChain) {
            existing.addListener(listener, baseListener)
        } else {
            val chain = FocusListenerChain()
            existing?.let { chain.addListener(it, false) }
            chain.addListener(listener, baseListener)

            onFocusChangeListener = chain
        }
    }

    
    /**
     * Each side defaults to its current padding, so setPaddings(top = 8) changes only the top.
     */
    fun View.setPaddings(start: Int = paddingStart, top: Int = paddingTop, end: Int = paddingEnd, bottom: Int = paddingBottom) {
        setPadding(start, top, end, bottom)
    }

    
    /**
     * Only onTextChanged is used, passing the whole current text; with focusedOnly, changes made
     * while the field lacks focus, such as setText from code, are skipped.
     */
    fun EditText.addTextChangeCallback(focusedOnly: Boolean = false, callback: (String) -> Unit) {
        this.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
                if (sequence == null) return
                if (focusedOnly && !isFocused) return

                callback(sequence.toString())
            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(editable: Editable?) {}
        })
    }

    
    fun View.setShadow(radius: Float, elevation: Float, hideBackground: Boolean = false, @ColorInt backgroundColor: Int = Color.TRANSPARENT) {
        setShadowBackground(
            context.resolveThemeColor(R.attr.colorShadow),
            radius,
            elevation,
            hideBackground,
            backgroundColor
        )
    }


    fun View.setShadowBackground(@ColorInt shadowColor: Int, radius: Float, elevation: Float, hideBackground: Boolean = false, @ColorInt backgroundColor: Int = Color.TRANSPARENT, dx: Float = 0f, dy: Float = 0f) {
        // Eight values because RoundRectShape takes an x and y radius for each of the four
        // corners.
        val radii = FloatArray(8) { radius }

        // A non-transparent colour replaces the background with a rounded shape; transparent keeps
        // whatever background is already set.
        if (backgroundColor != Color.TRANSPARENT) {
            background = ShapeDrawable().apply {
                shape = RoundRectShape(radii, null, null)
                paint.color = backgroundColor
            }
        }

        
        // With no background there is nothing to draw above the shadow, so the view is left
        // unchanged.
        val backgroundDrawable = background ?: return

        
        

        // Elevation serves as the blur radius, and the dp offsets are converted to pixels.
        val shadowDrawable = ShapeDrawable().apply {
            paint.setShadowLayer(elevation, context.dpToPx(dx).toFloat(), context.dpToPx(dy).toFloat(), shadowColor)
            shape = RoundRectShape(radii, null, null)
        }

        
        // Older versions draw the shadow layer only in software
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, shadowDrawable.paint)
        }

        
        // The shadow comes first in the array so it is drawn beneath the background, inset 1 px on
        // each side.
        val layerDrawable = LayerDrawable(arrayOf<Drawable>(shadowDrawable, backgroundDrawable)).apply {
            setLayerInset(0, 1, 1, 1, 1)
        }

        if (!hideBackground) {
            background = layerDrawable
            return
        }

        // Shadow only while selected
        background = StateListDrawable().apply {
            // The first matching state wins and an empty state set matches everything, so the
            // selected entry must be added before the default.
            addState(intArrayOf(android.R.attr.state_selected), layerDrawable)
            addState(intArrayOf(), backgroundDrawable)
        }
    }

    /**
     * The context-free overload exists from API 23; earlier versions need the context form.
     */
    fun TextView.setTextStyle(@StyleRes style: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setTextAppearance(style)
        } else {
            setTextAppearance(context, style)
        }
    }

fun CompoundButton.toggleChecked() {
        isChecked = !isChecked
    }

/**
 * Null when the view is not in a CoordinatorLayout or its behavior is of another type.
 */
fun AppBarLayout.findAppBarBehavior(): AppBarLayout.Behavior? {
    return (layoutParams as? CoordinatorLayout.LayoutParams)?.behavior as? AppBarLayout.Behavior
}

    
// Replaces any existing length filter
fun TextView.setMaxLength(length: Int) {
        // Other filters keep their order and the new length filter goes last.
        val newFilters = filters
            .filterNot { it is InputFilter.LengthFilter }
            .toMutableList()
            .apply {
                add(InputFilter.LengthFilter(length))
            }
            .toTypedArray()

        filters = newFilters
    }

    fun View.hideKeyboard() {
        val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // A detached view has no window token, so nothing is hidden.
        val token = windowToken
        if (token != null && manager != null)
            manager.hideSoftInputFromWindow(token, 0)
    }

    
    // Drops all text watchers through the private listener list of TextView
    fun EditText.clearTextListeners() {
        // Any reflection failure is logged to crash reporting and the watchers stay attached.
        try {
            val field = TextView::class.java.getDeclaredField("mListeners")
            field.isAccessible = true
            (field.get(this) as? ArrayList<*>?)?.clear()
        } catch (e: Exception) {
            CrashlyticsManager.logThrowable(e)
        }
    }

    /**
     * Does nothing when there is no parent or the parent is not a ViewGroup.
     */
    fun View.removeFromParent() {
        (parent as? ViewGroup)?.removeView(this)
    }

    
    /**
     * Cancels a running press first; one REVERSE repeat shrinks to 95% about the centre and grows
     * back, 150 ms each way, 300 ms in all.
     */
    fun View.pressAnimate() {
        clearAnimation()
        startAnimation(ScaleAnimation(1f, 0.95f, 1f, 0.95f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f).apply {
            repeatMode = Animation.REVERSE
            repeatCount = 1
            duration = 150
        })
    }

/**
 * The lookup is deferred until first access, and the cast is unchecked.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Any> View.bindChildView(@IdRes layoutId: Int): Lazy<T> = lazyNone {
    findViewById<View>(layoutId) as T
}

@Suppress("UNCHECKED_CAST")
fun <T : Any> Activity.bindView(@IdRes layoutId: Int): Lazy<T> = lazyNone {
    findViewById<View>(layoutId) as T
}

/**
 * NONE adds no synchronisation, so each binding is meant to be read from a single thread such as
 * the UI thread.
 */
private fun <T> lazyNone(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)
