package app.dialog

import app.navigation.FragmentRouter
import com.foodsoul.presentation.feature.main.activity.MainActivity

// The router of the screen being shown: every navigation in the app goes through it
fun getRouter(): FragmentRouter =
    MainActivity.get()?.router ?: throw IllegalStateException("No MainActivity is shown")
