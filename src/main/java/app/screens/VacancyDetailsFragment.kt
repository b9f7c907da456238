/*
 * Shows one vacancy's details. The id arrives through the fragment arguments and is read in
 * onCreate. Once the view exists, the fragment asks the injected VacancySource for the vacancy,
 * then shows its image and hands the content to a VacancyViewBuilder. The view binding is set in
 * onCreateView and cleared in onDestroy, so binding access only works between those two calls. The
 * confirm and cancel callbacks swap a progress view with the content container, and the button
 * opens the candidate screen for the same id.
 */
package app.screens

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.base.BaseFragment
import app.callbacks.ErrorReportingResultHandler
import app.di.AppComponent
import app.cart.TranslatedStrings
import app.dialog.hide
import app.dialog.setHeightToScreenRatio
import app.dialog.show
import app.dialog.showAttentionMessageFor
import app.dialog2.addCancelButton
import app.navigation.ScreenRegistry
import app.ui2.ConfirmCallbacks
import app.vacancy.VacancySource
import app.viewbinding.VacancyDetailsBinding
import com.foodsoul.data.dto.vacancies.Vacancy
import com.foodsoul.domain.exception.NoInternetException
import javax.inject.Inject
import kz.FoodSoul.AtyrauHutorok.R
import vacancy.ui.VacancyViewBuilder
import app.dialog.getRouter

class VacancyDetailsFragment : BaseFragment(), ConfirmCallbacks {

    @Inject
    lateinit var vacancyRepository: VacancySource

    private var vacancyId: String? = null
    private var imageUrl: String? = null

    private var _binding: VacancyDetailsBinding? = null
    /**
     * Throws if read while _binding is null, that is, before onCreateView or after onDestroy.
     */
    private val binding get() = _binding!!
    private val detailsPresenter by lazy {
        VacancyViewBuilder()
    }

    companion object {
        private const val KEY_VACANCY_ID = "KEY_VACANCY_ID"

        /**
         * Stores the id under KEY_VACANCY_ID so onCreate can read it back; this is how the id
         * reaches the fragment.
         */
        fun newInstance(id: String): VacancyDetailsFragment {
            val bundle = Bundle()
            val result = VacancyDetailsFragment()
            bundle.putString(KEY_VACANCY_ID, id)
            result.arguments = bundle
            return result
        }
    }

    private fun initVacancy(vacancy: Vacancy?) {
        // A null result leaves the screen unchanged.
        vacancy ?: return

        // Kept in a field so updateImage can reload the image after a configuration change.
        imageUrl = vacancy.imageFull

        if (vacancy.imageFull.isNullOrEmpty()) {
            binding.vacancyDetailsImage.hide()
        } else {
            binding.vacancyDetailsImage.show()
            updateImage()
        }

        detailsPresenter.showVacancy(vacancy, binding.vacancyDetailsContainer)
    }

    private fun setupListeners() {
        binding.toolbar.setNavigationClickListener {
            getRouter().navigateBack()
        }
        binding.button.setOnClickListener(::openCandidateForm)
    }

    private fun updateImage() {
        if (imageUrl == null) return
        binding.vacancyDetailsImage.setHeightToScreenRatio()
        // Posting defers loading to a later pass of the view's message queue, after the height
        // change above.
        binding.vacancyDetailsImage.post {
            loadImage()
        }
    }

    private fun loadImage() {
        binding.vacancyDetailsImage.loadImage(
            imageUrl,
            scaleType = ImageView.ScaleType.CENTER_CROP,
            isPartnersPlaceholder = true,
            imageAspectRatio = true,
        )
    }

    private fun loadVacancy() {
        val id = vacancyId
        // With no id there is nothing to fetch, so the screen navigates back instead.
        if (id.isNullOrEmpty()) {
            getRouter().navigateBack()
            return
        }

        val source = vacancyRepository
        val handler = ErrorReportingResultHandler<Vacancy>()
        handler.setReporter(this)

        handler.setOnSuccess(::initVacancy)
        // Only NoInternetException shows a message with a cancel button; this callback shows
        // nothing for any other error.
        handler.setOnError { throwable ->
            if (throwable is NoInternetException) {
                showAttentionMessageFor(
                    message = TranslatedStrings.getString(R.string.error_loading),
                    builder = {
                        addCancelButton {}
                    },
                )
            }
        }
        source.findVacancy(id, handler)
    }

    override fun injectComponent(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCancel() {
        binding.vacancyDetailsProgress.root.hide()
        binding.vacancyDetailsContainer.show()
    }

    override fun onConfirm() {
        binding.vacancyDetailsProgress.root.show()
        binding.vacancyDetailsContainer.hide()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Recomputes the image height and reloads the image for the new screen shape; this does
        // nothing when no image URL was set.
        updateImage()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        vacancyId = arguments?.getString(KEY_VACANCY_ID)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = VacancyDetailsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pending requests on the repository are cancelled each time the view is torn down.
        vacancyRepository.cancelRequests()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
        // Listeners are set and the load starts only once the view and binding exist.
        loadVacancy()
    }

    private fun openCandidateForm(view: View) {
        // Does nothing when no id was passed in the arguments.
        val id = vacancyId ?: return
        getRouter().navigateTo(ScreenRegistry.newCandidateScreen(id), false)
    }
}
