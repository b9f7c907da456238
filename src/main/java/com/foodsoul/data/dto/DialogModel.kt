/*
 * Plain holder of a title, optional tag and click callback, and dismiss flag.
 */
package com.foodsoul.data.dto

class DialogModel(
    val title: String,
    val tag: String?,
    val clickListener: (() -> Unit)?,
    val dismissDialog: Boolean
)
