/*
 * Shows a client's bonuses by connecting a bonuses view to GetBonusesCommand requests. The view
 * inflated in onCreateView asks for data through two listeners registered in onViewCreated. One
 * listener loads the list, with optional progress, cache use and error handling. The other loads
 * more detail after a given receive id. Results and errors go back into the same view, and onStart
 * asks that view whether to reload.
 */
package bonus.ui2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import api.command.GetBonusesCommand
import app.base.BaseFragment
import app.callbacks.ErrorReportingResultHandler
import app.di.AppComponent
import app.dialog.showAttentionResourceFor
import app.dialog2.addOkButton
import app.viewbinding.BonusesFragmentBinding
import com.foodsoul.data.ws.response.ClientBonusesResponse
import com.foodsoul.domain.exception.NoInternetException
import kz.FoodSoul.AtyrauHutorok.R

class BonusesFragment : BaseFragment() {

    companion object {
        fun create(): BonusesFragment {
            return BonusesFragment()
        }
    }


    /**
     * Set in onCreateView and cleared in onDestroy. Every other method dereferences it with !!, so
     * each must run while the binding is set.
     */
    private var binding: BonusesFragmentBinding? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = BonusesFragmentBinding.inflate(inflater, container, false)
        this.binding = binding

        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    /**
     * Runs after onViewCreated, so both load listeners are already registered when updateItems is
     * called.
     */
    override fun onStart() {
        super.onStart()
        // Refreshes the bonuses when the view asks for a reload
        if (binding!!.bonusesActivityView.shouldReload()) {
            binding!!.bonusesActivityView.updateItems(true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.bonusesActivityView.setOnLoadBonusesListener { limit, withProgress, fromCache, terminated -> loadBonuses(limit, withProgress, fromCache, terminated) }
        binding!!.bonusesActivityView.setOnLoadBonusDetailListener { limit, lastReceiveId -> loadBonusDetail(limit, lastReceiveId) }
    }

    private fun loadBonuses(limit: Int, withProgress: Boolean, fromCache: Boolean, terminated: Boolean) {
        // The null second argument means no starting id, whereas loadBonusDetail passes the last
        // received one.
        val command = GetBonusesCommand(limit, null)
        val handler = ErrorReportingResultHandler<ClientBonusesResponse>()
        if (withProgress) handler.progressView = binding!!.bonusesActivityView
        handler.terminated = terminated
        handler.disposed = true
        // Only this load has an error callback; detail loads register a success callback only.
        handler.setOnError { handleError(it) }
        handler.setOnSuccess { loaded: ClientBonusesResponse -> binding!!.bonusesActivityView.setBonuses(loaded) }
        foodSoulController.execute(command, handler, fromCache)
    }

    private fun loadBonusDetail(limit: Int, lastReceiveId: String) {
        val command = GetBonusesCommand(limit, lastReceiveId)
        val handler = ErrorReportingResultHandler<ClientBonusesResponse>()
        handler.disposed = true
        // This call uses the two-argument execute, so no fromCache flag is passed, unlike the main
        // load.
        handler.setOnSuccess { detail: ClientBonusesResponse -> binding!!.bonusesActivityView.setBonusDetail(detail) }
        foodSoulController.execute(command, handler)
    }

    /**
     * The attention dialog appears only for NoInternetException, but onLoadError runs for every
     * error type.
     */
    private fun handleError(throwable: Throwable) {
        if (throwable is NoInternetException) {
            showAttentionResourceFor(R.string.error_loading_bonuses) { addOkButton { } }
        }

        binding!!.bonusesActivityView.onLoadError()
    }

    override fun injectComponent(appComponent: AppComponent) {
        appComponent.inject(this)
    }

}
