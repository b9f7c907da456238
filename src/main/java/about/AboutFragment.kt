/*
 * Shows the pickup and about information screen. On each start it renders the cached response if
 * one exists, and otherwise requests it through AboutCommand. A successful load caches the
 * response and renders it into the PickupView, together with the selected branch's phone and
 * working days and the city's pickup addresses from LocationPrefs. The address list is posted to
 * the main looper 300 ms later, and that post is removed when the view is destroyed. The view's
 * loaded listener reloads the data without the cache.
 */
package about

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import api.command.AboutCommand
import app.base.ToolbarFragment
import app.callbacks.ErrorReportingResultHandler
import app.di.AppComponent
import app.pickup.view.PickupView
import app.prefs.LocationPrefs
import app.prefs.SettingsPreferences
import app.viewbinding.AboutBinding
import com.crashlytics.CrashlyticsManager
import com.foodsoul.data.dto.about.About
import com.foodsoul.data.dto.pickup.PickupAddress
import com.foodsoul.data.ws.response.AboutResponse
import javax.inject.Inject
import kz.FoodSoul.AtyrauHutorok.R

class AboutFragment : ToolbarFragment() {

    @Inject
    lateinit var getAboutCommand: AboutCommand

    private var aboutView: PickupView? = null
    /**
     * Holds only the most recent delayed address post, so onDestroyView can remove it before
     * aboutView is cleared.
     */
    private var pendingRunnable: Runnable? = null
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Holds the last successful result; while it is set, onStart renders it instead of sending a
     * new request.
     */
    private var aboutResponse: AboutResponse? = null

    private var binding: AboutBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = AboutBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onDestroyView() {
        super.onDestroyView()

        pendingRunnable?.let {
            handler.removeCallbacks(it)
        }
        aboutView = null
    }

    override fun onStart() {
        super.onStart()
        when (aboutResponse) {
            null -> loadAbout()
            else -> showAbout(aboutResponse?.about)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(view.findViewById(R.id.about_toolbar))
        // The cast requires the inflated root to be a PickupView, otherwise it throws
        // ClassCastException.
        aboutView = view as PickupView
        aboutView!!.setOnLoadedListener {
            loadAbout(false)
        }
        lifecycle.addObserver(binding!!.lifecycleObserver)
    }

    override fun injectComponent(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    private fun showAbout(about: About?) {
        // A response without an about object is logged and nothing is rendered, not even the
        // addresses.
        if (about == null) {
            CrashlyticsManager.logThrowable(IllegalArgumentException("About is null"))
            return
        }
        if (aboutView != null) {
            aboutView!!.showPickupInfo(
                about,
                LocationPrefs.getSelectedBranch()?.phone,
                LocationPrefs.getSelectedBranch()?.workTime?.daysGlued,
                LocationPrefs.getCity()?.pickupAddresses
            )
        }
        // This runs even when aboutView is null, because the delayed runnable checks aboutView
        // again when it fires.
        showPickupAddresses(LocationPrefs.getCity()?.pickupAddresses)

        // This is a one-shot flag: it is cleared before refreshing, so only the first render after
        // it is set refreshes the view.
        if (SettingsPreferences.isShowScheduleOnAbout()) {
            SettingsPreferences.setShowScheduleOnAbout(false)
            aboutView?.refreshData()
        }
    }

    private fun loadAbout(useCache: Boolean = true) {
        // This local result handler shadows the main-thread Handler field and reports errors to
        // aboutView.
        val handler = ErrorReportingResultHandler<AboutResponse>()
        handler.disposed = true
        handler.setReporter(aboutView)
        handler.setOnSuccess { result ->
            aboutResponse = result
            showAbout(result.about)
        }
        foodSoulController.execute(getAboutCommand, handler, useCache)
    }

    private fun showPickupAddresses(pickupAddresses: List<PickupAddress>?) {
        val r = Runnable { aboutView?.showAddresses(pickupAddresses) }
        pendingRunnable = r
        handler.postDelayed(r, 300)
    }

    companion object {
        fun create(): AboutFragment {
            return AboutFragment()
        }
    }
}
