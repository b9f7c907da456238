package com.foodsoul.presentation.base.view

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import com.foodsoul.presentation.base.view.base.BaseEditText

// A one-line search field: the keyboard shows a search key
class SearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : BaseEditText(context, attrs, defStyleAttr) {

    init {
        isSingleLine = true
        inputType = InputType.TYPE_CLASS_TEXT
        imeOptions = EditorInfo.IME_ACTION_SEARCH
    }
}
