/*
 * Base activity that every screen in this app extends. onCreate injects dependencies from the App
 * component, then applies the saved theme and the status bar colour, and only then calls super. It
 * closes the activity at once when the emulator check succeeds. Subclasses must assign
 * foodSoulController during injectComponent, because onDestroy releases it. startActivity is
 * overridden so that a missing target app shows a toast instead of crashing.
 */
package activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity

import app.cart.EmulatorDetector
import app.di.AppComponent
import app.dialog.resolveThemeColor
import app.prefs.ThemeOptions

import com.crashlytics.CrashlyticsManager
import com.foodsoul.domain.App

import controller.FoodSoulController

import kz.FoodSoul.AtyrauHutorok.R

abstract class BaseActivity : AppCompatActivity() {

    lateinit var foodSoulController: FoodSoulController

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs first so subclasses can set foodSoulController; if it is left unset, the
        // lateinit read in onDestroy throws UninitializedPropertyAccessException.
        injectComponent((application as App).appComponent)
        // The theme must be set before super.onCreate and before the status bar colour is read,
        // because that colour is resolved from the current theme's attribute.
        setTheme(ThemeOptions.currentTheme())
        applyStatusBarColor()
        super.onCreate(savedInstanceState)
        // The check runs after super.onCreate, so the activity is fully created before finish()
        // closes it.
        if (EmulatorDetector.isEmulator()) {
            finish()
        }
    }

    @CallSuper
    public override fun onDestroy() {
        foodSoulController.release()
        super.onDestroy()
    }

    override fun startActivity(intent: Intent) {
        try {
            super.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            CrashlyticsManager.logThrowable(e)

            val duration = Toast.LENGTH_SHORT
            val toast = Toast.makeText(this, R.string.error_not_found_application, duration)
            toast.show()
        }
    }

    protected abstract fun injectComponent(appComponent: AppComponent)

    private fun applyStatusBarColor() {
        window?.statusBarColor = resolveThemeColor(R.attr.colorStatusBar)
    }

}
