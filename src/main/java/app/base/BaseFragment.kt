/*
 * Base fragment that wires dependency injection, cancels the controller's requests when the view
 * goes away, and turns a missing target app into a toast instead of a crash. Every resume can
 * check a stored "old locations" flag and restart the flow from the start screen. Start and stop
 * are reported to the screen tracker. The lateinit controller must be assigned before
 * onDestroyView or restartApplication runs, or Kotlin throws on access.
 */
package app.base

import app.dialog.showToast
import activity.BaseActivity
import analytics.ScreenTracker
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import app.basket.CartManager
import app.dialog.ResourceStrings
import app.di.AppComponent
import app.menu.MenuNavigator
import app.navigation.ScreenRegistry
import app.prefs.LocationPrefs
import app.prefs.SettingsPreferences
import com.crashlytics.CrashlyticsManager
import com.foodsoul.domain.App
import com.foodsoul.presentation.feature.main.activity.MainActivity
import controller.FoodSoulController
import kz.FoodSoul.AtyrauHutorok.R
import app.dialog.getRouter

abstract class BaseFragment : Fragment() {
    /**
     * Subclasses set this to false to skip the old-locations check in onResume.
     */
    protected var locationCheckEnabled = true

    lateinit var foodSoulController: FoodSoulController

    protected var activityListener: MenuNavigator? = null
        private set

    abstract fun injectComponent(component: AppComponent)

    lateinit var basket: CartManager

    @CallSuper
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Stays null when the host activity does not implement MenuNavigator.
        activityListener = context as? MenuNavigator
    }

    @CallSuper
    override fun onDetach() {
        super.onDetach()
        activityListener = null
    }

    /**
     * Throws instead of returning null when the fragment is not attached, so callers never have to
     * null-check.
     */
    override fun getContext(): Context =
        super.getContext()
            ?: throw IllegalArgumentException("Context must not be null")

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so whatever it supplies is ready before the rest of
        // creation. The cast fails if the activity is missing or its application is not App.
        val app = (activity?.application as App)
        injectComponent(app.appComponent)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroyView() {
        // Pending requests are cancelled before the view is torn down, so no callback arrives for
        // a view that is gone.
        foodSoulController.cancelRequests()
        super.onDestroyView()
    }

    override fun startActivity(intent: Intent) {
        // If no app can handle the intent, the error is logged and a short toast is shown rather
        // than crashing.
        try {
            super.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            CrashlyticsManager.logThrowable(e)
            showToast(R.string.error_not_found_application,
                Toast.LENGTH_SHORT
            )
        }

    }

    /**
     * Same fallback as startActivity, but for launches that expect a result.
     */
    fun launchExternal(intent: Intent, launcher: ActivityResultLauncher<Intent>) {
        try {
            launcher.launch(intent)
        } catch (e: ActivityNotFoundException) {
            CrashlyticsManager.logThrowable(e)
            showToast(R.string.error_not_found_application,
                Toast.LENGTH_SHORT
            )
        }
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A clickable root consumes touches, so they do not reach views lying underneath this
        // fragment.
        view.isClickable = true
    }

    @CallSuper
    override fun onResume() {
        super.onResume()
        if (locationCheckEnabled) {
            checkOldLocations()
        }
    }

    /**
     * Throws when the activity is null or is not a BaseActivity.
     */
    val hostCallbacks: BaseActivity
        get() = (activity as? BaseActivity)
            ?: throw IllegalArgumentException("Activity must not be null")

    val mainActivity: MainActivity?
        get() = activity as? MainActivity

    private fun checkOldLocations() {
        // Restarting clears the flag, so the toast and restart happen once per flag set.
        if (SettingsPreferences.hasOldLocations) {
            showToast(R.string.error_old_locations, Toast.LENGTH_LONG)
            restartApplication()
        }
    }

    @CallSuper
    override fun onStart() {
        super.onStart()
        ScreenTracker.trackScreenShown(this)
    }

    @CallSuper
    override fun onStop() {
        // Hidden is reported before super.onStop, while the fragment still counts as started.
        ScreenTracker.trackScreenHidden(this)
        super.onStop()
    }

    protected fun restartIfInvalid() {
        if (!LocationPrefs.isChainAndBranchValid()) restartApplication()
    }

    protected fun restartApplication() {
        // The exception is logged, not thrown, to record the chain, branch and selected-branch ids
        // at the moment of restart.
        CrashlyticsManager.logThrowable(IllegalArgumentException("RestartApplication chainId = " + LocationPrefs.getChainId() + " branchId = " + LocationPrefs.getBranchId() + " baseBranchId = " + LocationPrefs.getSelectedBranch()?.id + " "));
        foodSoulController.reset()
        SettingsPreferences.setOldLocationsFlag(false)
        // The start screen becomes the new root, and the screens shown before it are dropped.
        getRouter().newRootScreen(ScreenRegistry.startScreen())
    }
}
