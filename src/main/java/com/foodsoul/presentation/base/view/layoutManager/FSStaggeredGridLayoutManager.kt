package com.foodsoul.presentation.base.view.layoutManager

import android.content.Context
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.dialog.getColumnCountByWidth

// A vertical staggered grid with as many columns as the screen width holds, never fewer than minSpanCount
class FSStaggeredGridLayoutManager(
    private val context: Context,
    private val minSpanCount: Int
) : StaggeredGridLayoutManager(minSpanCount, VERTICAL) {

    init {
        updateSpanCount()
    }

    // Called again when the screen turns or resizes
    fun updateSpanCount() {
        spanCount = maxOf(minSpanCount, context.getColumnCountByWidth())
    }
}
