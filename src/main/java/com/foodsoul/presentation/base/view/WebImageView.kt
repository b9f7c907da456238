package com.foodsoul.presentation.base.view

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import app.dialog.resolveThemeColor
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import kz.FoodSoul.AtyrauHutorok.R

/**
 * An image loaded from the web (Glide), with a placeholder while it loads or when it fails.
 */
class WebImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var cornerRadius = 0
    private var imageWidth = 0
    private var imageHeight = 0

    // Rounded corners of the given radius, the picture kept `margin` pixels inside the view's edges
    fun configureImage(radius: Int, margin: Int) {
        cornerRadius = radius
        setPadding(margin, margin, margin, margin)
        cropToPadding = true
    }

    // The size in pixels the picture is loaded at
    fun setImageSize(width: Int, height: Int) {
        imageWidth = width
        imageHeight = height
    }

    /**
     * @param fit load the picture at the view's current size
     * @param isPartnersPlaceholder show the app's logo while loading instead of a plain shape
     * @param imageAspectRatio let the view take the picture's proportions
     */
    fun loadImage(
        url: String?,
        enableCache: Boolean = true,
        scaleType: ScaleType? = null,
        fit: Boolean = false,
        crossFade: Boolean = false,
        isCirclePlaceholder: Boolean = false,
        isPartnersPlaceholder: Boolean = false,
        imageAspectRatio: Boolean = false,
    ) {
        // the view of a screen already closed (its activity rebuilt, e.g. in a new theme) loads nothing more
        if ((context as? Activity)?.isDestroyed == true) return
        scaleType?.let { this.scaleType = it }
        adjustViewBounds = imageAspectRatio
        val placeholder = placeholder(isCirclePlaceholder, isPartnersPlaceholder)
        if (url.isNullOrEmpty()) {
            Glide.with(this).clear(this)
            setImageDrawable(placeholder)
            return
        }
        var options = RequestOptions()
            .placeholder(placeholder)
            .error(placeholder)
            .diskCacheStrategy(if (enableCache) DiskCacheStrategy.AUTOMATIC else DiskCacheStrategy.NONE)
            .skipMemoryCache(!enableCache)
        if (cornerRadius > 0) options = options.transform(RoundedCorners(cornerRadius))
        if (imageWidth > 0 && imageHeight > 0) {
            options = options.override(imageWidth, imageHeight)
        } else if (fit && width > 0 && height > 0) {
            options = options.override(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom)
        }
        val request = Glide.with(this).load(url).apply(options)
        if (crossFade) {
            request.transition(DrawableTransitionOptions.withCrossFade()).into(this)
        } else {
            request.into(this)
        }
    }

    private fun placeholder(circle: Boolean, partners: Boolean): Drawable? {
        if (partners) return ContextCompat.getDrawable(context, R.mipmap.ic_icon)
        return GradientDrawable().apply {
            shape = if (circle) GradientDrawable.OVAL else GradientDrawable.RECTANGLE
            cornerRadius = this@WebImageView.cornerRadius.toFloat()
            setColor(context.resolveThemeColor(R.attr.colorEmptyIconLight))
        }
    }
}
