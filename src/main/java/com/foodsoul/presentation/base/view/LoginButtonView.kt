package com.foodsoul.presentation.base.view

import android.content.Context
import android.util.AttributeSet

// The button that sends the login form
class LoginButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : PrimaryButtonView(context, attrs, defStyleAttr)
