/*
 * Shows vacancies from the injected VacancySource in a staggered grid and keeps the on-screen
 * progress state in step with loading. onViewCreated wires the list, layout manager, click action
 * and swipe-to-refresh, then starts a cached load. Each load builds a result handler that fills
 * the shared adapter on success and shows a dialog only for no-internet errors. As
 * ConfirmCallbacks, onConfirm and onCancel switch between the full-screen progress and the list,
 * except while the pull-to-refresh spinner is already active. The binding exists only from
 * onCreateView until the view is destroyed.
 */
package app.screens

import app.dialog.accentColor
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.ToolbarFragment
import app.callbacks.ErrorReportingResultHandler
import app.callbacks.ResultHandler
import app.di.AppComponent
import app.dialog.hide
import app.dialog.show
import app.dialog.showAttentionText
import app.ui2.ConfirmCallbacks
import app.vacancy.VacancyAdapter
import app.vacancy.VacancySource
import app.viewbinding.VacanciesBinding
import com.foodsoul.data.dto.leftmenu.MenuTypeItem
import com.foodsoul.data.dto.vacancies.Vacancy
import com.foodsoul.domain.exception.NoInternetException
import com.foodsoul.presentation.base.view.layoutManager.FSStaggeredGridLayoutManager
import app.dialog2.addOkButton
import javax.inject.Inject
import kz.FoodSoul.AtyrauHutorok.R

class VacanciesFragment : ToolbarFragment(), ConfirmCallbacks {

    /**
     * Set by injectComponent; as a lateinit field it must be injected before onViewCreated calls
     * loadVacancies, or that access throws.
     */
    @Inject
    lateinit var vacancyRepository: VacancySource

    /**
     * Created once per fragment on first use, so the same adapter is reattached to every new view.
     */
    private val adapter: VacancyAdapter by lazy(VacancyAdapterFactory)

    /**
     * Non-null only between onCreateView and onDestroyView or onDestroy.
     */
    private var binding: VacanciesBinding? = null
    private var layoutManager: FSStaggeredGridLayoutManager? = null


    /**
     * Throws a NullPointerException if called while the binding is null.
     */
    private fun getBinding(): VacanciesBinding = binding!!

    /**
     * The repository gets the inverted flag: swipe-to-refresh calls loadVacancies(false), so the
     * repository receives true, while the first load passes false.
     */
    private fun loadVacancies(fromCache: Boolean = true) {
        val handler: ResultHandler<List<Vacancy>> = ErrorReportingResultHandler()
        // Only a NoInternetException shows the attention dialog; any other error gets no dialog
        // from this handler.
        handler.setOnError { throwable ->
            if (throwable is NoInternetException) {
                context.showAttentionText(getString(R.string.error_loading)) {
                    addOkButton {}
                }
            }
        }
        handler.setOnSuccess { result ->
            if (result.isEmpty()) {
                activityListener?.setCurrentItem(MenuTypeItem.MENU)
            }
            adapter.setItems(result)
        }
        handler.setReporter(this)
        vacancyRepository.loadVacancies(handler, !fromCache)
    }

    /**
     * If the pull-to-refresh spinner is already showing, the full-screen progress is skipped so
     * that two indicators never appear at once.
     */
    override fun onConfirm() {
        if (getBinding().swipeRefresh.isRefreshing) {
            return
        }
        getBinding().vacanciesProgress.root.show()
        getBinding().vacanciesList.hide()
    }

    /**
     * A refresh in progress only has its spinner stopped, leaving the list visible; otherwise the
     * progress view gives way to the list.
     */
    override fun onCancel() {
        if (getBinding().swipeRefresh.isRefreshing) {
            getBinding().swipeRefresh.isRefreshing = false
            return
        }
        getBinding().vacanciesProgress.root.hide()
        getBinding().vacanciesList.show()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The layout manager is null before the view is created, so the call is then skipped.
        layoutManager?.updateSpanCount()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = VacanciesBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pending repository requests are cancelled when the view goes away, before the binding is
        // dropped.
        vacancyRepository.cancelRequests()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(getBinding().vacanciesToolbar)
        getBinding().vacanciesList.adapter = adapter
        // Starts with a span count of 1; updateSpanCount adjusts it after configuration changes.
        layoutManager = FSStaggeredGridLayoutManager(
            context,
            1
        )
        getBinding().vacanciesList.layoutManager = layoutManager
        adapter.setOnVacancyClickListener(VacancyClickAction)
        getBinding().swipeRefresh.setColorSchemeColors(context.accentColor)
        // A pull-to-refresh reload bypasses the cache.
        getBinding().swipeRefresh.setOnRefreshListener { loadVacancies(false) }
        // The first load runs last, after the adapter, layout manager and listeners are in place.
        loadVacancies()
    }

    override fun injectComponent(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    companion object {
        fun newInstance(): VacanciesFragment {
            return VacanciesFragment()
        }
    }
}
