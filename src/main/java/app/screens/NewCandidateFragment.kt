/*
 * Collects a job application for one vacancy (photo, name, phone, birthday, gender, education,
 * optional email and message, and preferred messengers) and sends it as a single
 * SendCandidateCommand. onViewCreated builds the form: setupFields fills a TitleListView from the
 * saved client profile and wires the birthday dialog, the spinners and the phone-format picker. An
 * ImagePicker routes gallery and camera intents to two activity-result launchers whose callbacks
 * store photoFile. Spinner listeners and the date dialog write gender, education and dateOfBirth
 * back through the top-level accessor functions, and submit reads all of that state behind a fixed
 * chain of checks.
 */
package app.screens

import app.dialog.showAttentionResourceFor
import app.dialog.showAttentionMessageFor
import app.dialog.createDialog
import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import app.base.BaseFragment
import app.cart.ImagePicker
import app.cart.PhoneInputBinder
import app.cart.TextDataValidator
import app.di.AppComponent
import app.cart.TranslatedStrings
import app.dialog.hide
import app.dialog.hideKeyboard
import app.dialog.show
import app.dialog.showChildSelectDialog
import app.inputtype.InputType
import app.model.FormFieldModel
import app.model.form.EducationLevel
import app.model.form.TextFieldModel
import app.prefs.LocationPrefs
import app.prefs.UserPreferences
import app.ui.attachKeyboardUtil
import app.ui2.ConfirmCallbacks
import app.ui2.InputField
import app.util.CalendarProvider
import app.util.PhoneFormatter
import app.viewbinding.NewCandidateBinding
import api.command.SendCandidateCommand
import app.callbacks.ErrorReportingResultHandler
import com.bumptech.glide.Glide
import com.foodsoul.data.dto.Gender
import com.foodsoul.data.dto.PhoneInfo
import com.foodsoul.data.dto.locations.PhoneFormat
import com.foodsoul.data.dto.textdata.TextDataModelName
import com.foodsoul.data.ws.response.NewCandidateResponse
import com.foodsoul.domain.exception.NoInternetException
import com.foodsoul.presentation.base.view.titlelist.TitleListView
import com.foodsoul.presentation.base.view.wheelPicker.WheelDatePicker
import java.io.File
import java.util.Calendar
import java.util.Locale
import permissions.PermissionBuilder
import app.dialog.getRouter

/**
 * As ConfirmCallbacks, onConfirm shows the progress overlay and onCancel hides it again.
 */
class NewCandidateFragment : BaseFragment(), ConfirmCallbacks {
    /**
     * Valid only between onCreateView and onDestroyView; outside that span _binding is null and
     * any access throws.
     */
    private val binding get() = _binding!!
    private var _binding: NewCandidateBinding? = null
    private var titleList: TitleListView? = null
    /**
     * Filled in onCreate from the argument that newInstance stores, and sent to the server as
     * vacancyId.
     */
    private var candidateId: String? = null
    /**
     * These four are internal rather than private so that the top-level accessors at the end of
     * the file can read and write them.
     */
    internal var birthdayInput: InputField? = null
    internal var dateOfBirth: String? = null
    internal var gender: Gender? = null
    internal var education: EducationLevel? = null
    private val genders = Gender.values()
    private val educations = EducationLevel.values()
    private val validator by lazy { TextDataValidator() }
    /**
     * Keeps the title list's fields in insertion order; setupFields clears and refills it so that
     * repeated setup never leaves stale entries.
     */
    private val inputViews = LinkedHashMap<FormFieldModel, InputField>()
    /**
     * Lazy because it needs the fragment's context; setupFields touches it first, from
     * onViewCreated. The latest selectable year is eleven below the current year reported by
     * CalendarProvider.
     */
    internal val birthdayPicker by lazy {
        WheelDatePicker(context).apply {
            maxYear = CalendarProvider.now().get(Calendar.YEAR) - 11
        }
    }
    /**
     * Built once on the first birthday click and then reused, so it keeps the picker's last state
     * between openings.
     */
    private val birthdayDialog by lazy {
        context.createDialog(
            view = birthdayPicker,
            builder = DateDialogConfigurator(this),
        )
    }
    /**
     * Assigned at the end of onViewCreated; the phone title's callback reads it only when invoked,
     * so that late assignment still takes effect.
     */
    private var phoneFormatCallback: ((String?) -> Unit)? = null
    /**
     * Produced by PhoneInputBinder.createPhoneUpdate in setupFields and run after a new phone
     * format is chosen.
     */
    private var submitAction: (() -> Unit)? = null

    private fun submit() {
        val candidateId = this.candidateId
        // Without a vacancy id there is nothing to apply to, so the screen closes and nothing is
        // sent.
        if (candidateId.isNullOrEmpty()) {
            getRouter().navigateBack()
            return
        }
        // Copied to a local so it smart-casts to non-null for the command below.
        val photoFile = this.photoFile
        if (photoFile == null) {
            showAttentionResourceFor(
                kz.FoodSoul.AtyrauHutorok.R.string.new_candidate_error_avatar,
                builder = NegativeDialogConfigurator,
            )
            return
        }
        // The phone mask for the currently effective format is handed to the validator so the
        // phone field is checked against that format.
        val phoneNumberValidator = PhoneFormatter.getPhoneMask(true, getPhoneFormatId())
        val validationMessage = validator.findFirstError(inputViews, phoneNumberValidator)
        // Only the first error found is shown, and the send stops there.
        if (validationMessage != null) {
            showAttentionMessageFor(validationMessage, builder = NeutralDialogConfigurator)
            return
        }
        // Values are read back from the title list by model name; a missing field yields an empty
        // string rather than null.
        val candidateName = getFieldValue(TextDataModelName.CANDIDATE_NAME)
        val candidatePhone = getFieldValue(TextDataModelName.CANDIDATE_PHONE)
        val candidateDateOfBirth = this.dateOfBirth ?: ""
        // If no gender or education has been chosen yet, submit returns here without showing a
        // dialog.
        val selectedGender = this.gender ?: return
        val selectedEducation = this.education ?: return
        val candidateEmail = getFieldValue(TextDataModelName.CANDIDATE_EMAIL)
        val candidateMessage = getFieldValue(TextDataModelName.CANDIDATE_MESSAGE)
        // These flags come from the toggles in setupMessengerButtons, where selected means the
        // messenger is wanted.
        val candidateMsgTg = binding.newCandidateTelegram.isSelected
        val candidateMsgWhatsapp = binding.newCandidateWhatsapp.isSelected
        val candidateMsgViber = binding.newCandidateViber.isSelected
        val candidateMsgFacebook = binding.newCandidateFacebook.isSelected
        val selectedPhoneFormatId = getPhoneFormatId()
        val phoneInfo = PhoneInfo(selectedPhoneFormatId, candidatePhone)
        val listener = ErrorReportingResultHandler<NewCandidateResponse>()
        listener.setReporter(this)
        // Only a NoInternetException produces the loading-error dialog here; any other error
        // returns without a dialog from this handler.
        listener.setOnError {
            if (it !is NoInternetException) {
                return@setOnError
            }
            showAttentionMessageFor(
                message = TranslatedStrings.getString(
                    kz.FoodSoul.AtyrauHutorok.R.string.error_loading,
                ),
                builder = ConfirmDialogConfigurator,
            )
        }
        // A response flagged isError shows nothing; any other response shows the sent-successfully
        // dialog.
        listener.setOnSuccess {
            if (it.isError) {
                return@setOnSuccess
            }
            showAttentionMessageFor(
                message = TranslatedStrings.getString(kz.FoodSoul.AtyrauHutorok.R.string.new_candidate_send),
                builder = OpenDialogConfigurator,
            )
        }
        // Enum names are lowercased with Locale.US so the sent strings do not change with the
        // device language.
        foodSoulController.execute(
            SendCandidateCommand(
                vacancyId = candidateId,
                imageFile = photoFile,
                name = candidateName,
                phone = phoneInfo,
                dateOfBirth = candidateDateOfBirth,
                gender = selectedGender.name.lowercase(Locale.US),
                education = selectedEducation.name.lowercase(Locale.US),
                email = candidateEmail,
                message = candidateMessage,
                messengerTelegram = candidateMsgTg,
                messengerWhatsapp = candidateMsgWhatsapp,
                messengerViber = candidateMsgViber,
                messengerFacebook = candidateMsgFacebook,
            ),
            listener,
        )
    }

    /**
     * Returns an empty string when the title list is not built yet, no field has that model name,
     * or the field has no text.
     */
    private fun getFieldValue(name: TextDataModelName): String = titleList
        ?.inputViews
        ?.entries
        ?.firstOrNull { it.key.modelName == name }
        ?.value
        ?.textValue
        ?: ""

    /**
     * The vacancy id travels in the arguments bundle, so it survives fragment recreation; onCreate
     * reads it back under the same key.
     */
    companion object Factory {
        fun newInstance(vacancyId: String) = NewCandidateFragment().apply {
            arguments = Bundle().apply {
                putString("KEY_CANDIDATE_ID", vacancyId)
            }
        }
    }

    // Request codes 146 and 147 are the ones ImagePicker uses for its two intents
    private val galleryLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        ::onGalleryResult,
    )
    /**
     * Both launchers are registered while the fragment is being constructed, as the Activity
     * Result API requires registration before the fragment is created. Their results reach
     * onGalleryResult and onCameraResult.
     */
    private val cameraLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        ::onCameraResult,
    )
    /**
     * Set by the two result callbacks and cleared by the picker's file callback; submit refuses to
     * send while it is null.
     */
    private var photoFile: File? = null
    private var photoPicker: ImagePicker? = null

    override fun injectComponent(appComponent: AppComponent) =
        appComponent.inject(this)

    override fun onCancel() = binding.newCandidateProgress.root.hide()

    override fun onConfirm() = binding.newCandidateProgress.root.show()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when the fragment was not made through newInstance; submit then just navigates
        // back.
        candidateId = arguments?.getString("KEY_CANDIDATE_ID")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ) = NewCandidateBinding.inflate(inflater, container, false)
        .also { _binding = it }
        .root

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not held past the view's lifetime.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        attachKeyboardUtil()
        // Listeners and fields are set up before the picker exists; onAvatarClick uses photoPicker
        // through a safe call, so an early tap does nothing.
        setupListeners()
        // The gallery path gets a builder for the storage permissions and the camera path gets one
        // for the camera permission.
        photoPicker = ImagePicker(
            context = context,
            fileBuilder = PermissionBuilder.of(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
            )
                .build(),
            cameraBuilder = PermissionBuilder.of(
                this,
                Manifest.permission.CAMERA,
            )
                .build(),
        ).apply {
            setFileCallback {
                // The passed file is ignored: the current photo is cleared
                photoFile = null
                updatePhotoView()
            }
            // Picker request codes decide which launcher runs the intent; any other code is
            // ignored.
            setIntentLauncher { intent, requestCode ->
                if (requestCode == ImagePicker.ACTION_GALLERY) {
                    launchExternal(intent, galleryLauncher)
                } else if (requestCode == ImagePicker.ACTION_CAMERA) {
                    launchExternal(intent, cameraLauncher)
                }
            }
        }
        phoneFormatCallback = ::showPhoneFormatPicker
    }

    private fun setupListeners() {
        binding.toolbar.setNavigationClickListener(NavigateBackAction)
        binding.avatar.setOnClickListener { onAvatarClick() }
        binding.button.setOnClickListener { submit() }
        setupFields()
        setupMessengerButtons()
    }

    private fun setupFields() {
        // Removing the old views and entries first lets setupFields run again without duplicating
        // fields.
        binding.fields.removeAllViews()
        inputViews.clear()
        val context = this.context
        val titleList = TitleListView(context)
        val fields = mutableListOf<TextFieldModel>()
        fields.add(
            TextFieldModel(
                modelName = TextDataModelName.CANDIDATE_NAME,
                value = UserPreferences.getClient()?.name,
                fieldType = InputType.EDIT,
                required = true,
            )
        )
        // The phone format falls back from the client's saved phone to the country's default
        // format.
        val phoneNumber = UserPreferences.getClient()?.phone?.number
        val phoneFormat = UserPreferences.getClient()?.phone?.formatId
            ?: LocationPrefs.getCountry()?.phoneFormatId
        val phoneInputType = TextFieldModel(
            modelName = TextDataModelName.CANDIDATE_PHONE,
            value = phoneNumber,
            fieldType = InputType.EDIT,
            required = true,
        ).apply {
            setPhoneFormatId(phoneFormat)
        }
        fields.add(phoneInputType)
        // With a saved birthday, the picker is set to it and dateOfBirth takes the picker's own
        // date string, so the sent value uses the picker's format even if the user never opens the
        // dialog.
        UserPreferences.getClient()?.dateOfBirth?.let {
            birthdayPicker.setDate(it)
            dateOfBirth = birthdayPicker.date
        }
        val birthday = birthdayPicker.formatDate(UserPreferences.getClient()?.dateOfBirth)
        fields.add(
            TextFieldModel(
                modelName = TextDataModelName.CANDIDATE_BIRTHDAY,
                value = birthday,
                fieldType = InputType.CLICK,
                required = true,
            )
        )
        fields.add(
            TextFieldModel(
                modelName = TextDataModelName.CANDIDATE_GENDER,
                value = null,
                fieldType = InputType.SPINNER,
                required = true,
            )
        )
        fields.add(
            TextFieldModel(
                modelName = TextDataModelName.CANDIDATE_EDUCATION,
                value = null,
                fieldType = InputType.SPINNER,
                required = true,
            )
        )
        fields.add(
            TextFieldModel(
                modelName = TextDataModelName.CANDIDATE_EMAIL,
                value = null,
                fieldType = InputType.EDIT,
                required = false,
            )
        )
        fields.add(
            TextFieldModel(
                modelName = TextDataModelName.CANDIDATE_MESSAGE,
                value = null,
                fieldType = InputType.EDIT,
                required = false,
            )
        )
        // Only the birthday field reacts to clicks, and it opens the shared date dialog.
        titleList.setClickListener {
            if (it == TextDataModelName.CANDIDATE_BIRTHDAY) {
                birthdayDialog.show()
            }
        }
        // Labels are built in the order of genders and educations, so spinner position i names the
        // i-th enum constant.
        titleList.setSpinnerItemsCreator {
            when (it) {
                TextDataModelName.CANDIDATE_GENDER -> ArrayList(genders.map { g -> TranslatedStrings.getString(g.hintRes) })
                TextDataModelName.CANDIDATE_EDUCATION -> ArrayList(educations.map { e -> TranslatedStrings.getString(e.labelRes) })
                else -> null
            }
        }
        titleList.setSpinnerListenerCreator {
            when (it) {
                TextDataModelName.CANDIDATE_GENDER -> GenderSelector(this)
                TextDataModelName.CANDIDATE_EDUCATION -> EducationSelector(this)
                else -> null
            }
        }
        titleList.setFields(null, fields, binding.fields)
        binding.fields.addView(titleList)
        // Preselects the client's saved gender by its position in Gender.values(); a value not
        // found there (index -1) leaves the spinner untouched.
        UserPreferences.getClient()?.gender?.let { gender ->
            val index = Gender.values().indexOf(gender)
            if (index >= 0) {
                titleList.selectSpinnerItem(index, TextDataModelName.CANDIDATE_GENDER)
            }
        }
        // Kept so the date dialog can reach the birthday field through getBirthdayInputOf.
        birthdayInput = titleList.inputViews.entries.find { it.key.modelName == TextDataModelName.CANDIDATE_BIRTHDAY }?.value
        this.titleList = titleList
        // Copies the built fields into inputViews, the map that submit validates.
        inputViews.putAll(titleList.inputViews)
        // Reads the effective format id at tap time, hides the keyboard, then opens the format
        // picker with that id preselected.
        val handleCallback: () -> Unit = {
            val phone = getPhoneFormatId()
            view?.hideKeyboard()
            phoneFormatCallback?.invoke(phone)
        }
        val binder = PhoneInputBinder()
        submitAction = binder.createPhoneUpdate(
            phoneModel = phoneInputType,
            titleView = titleList,
            listener = handleCallback,
            view = binding.fields,
            currValues = inputViews,
            phoneFormatIdProvider = ::getPhoneFormatId,
        )
        binder.bindPhoneTitle(
            phoneModel = phoneInputType,
            titleView = titleList,
            listener = handleCallback,
        )
    }

    /**
     * Does nothing when no phone formats are stored. The list is sorted with
     * PhoneFormatComparator, and the current format is preselected by matching its id.
     */
    private fun showPhoneFormatPicker(phoneFormatId: String?) {
        val phoneFormats = LocationPrefs.getPhoneFormats() ?: return
        val items = ArrayList(phoneFormats.sortedWith(PhoneFormatComparator()))
        // Stores the choice (null when nothing is picked) in LocationPrefs, which getPhoneFormatId
        // then returns first, and runs submitAction to update the phone field.
        val listener: (PhoneFormat?) -> Unit = {
            LocationPrefs.setPhoneFormatId(it?.id)
            submitAction?.invoke()
        }
        showChildSelectDialog(
            items = items,
            selected = items.firstOrNull { it.id == phoneFormatId },
            transform = PhoneFormatLabelMapper,
            listener = listener,
        )
    }

    /**
     * Precedence: a format explicitly chosen in LocationPrefs, then the client's saved phone
     * format, then the country's default. setupFields seeds the field from only the last two.
     */
    private fun getPhoneFormatId(): String? =
        LocationPrefs.getPhoneFormatId() ?: (UserPreferences.getClient()?.phone?.formatId ?: LocationPrefs.getCountry()?.phoneFormatId)

    private fun onCameraResult(activityResult: ActivityResult) {
        // A null result (no picker, or nothing usable returned) leaves the current photo
        // unchanged.
        val file = photoPicker?.handleActivityResult(
            ImagePicker.ACTION_CAMERA,
            activityResult.resultCode,
            activityResult.data,
        ) ?: return
        photoFile = file
        updatePhotoView()
    }

    private fun onAvatarClick() {
        // Tells the picker whether a photo already exists so its source dialog can reflect that.
        val hasPhoto = photoFile != null
        photoPicker?.showImageSourceDialog(hasPhoto)
    }

    private fun onGalleryResult(activityResult: ActivityResult) {
        // Mirrors onCameraResult for the gallery request code.
        val file = photoPicker?.handleActivityResult(
            ImagePicker.ACTION_GALLERY,
            activityResult.resultCode,
            activityResult.data,
        ) ?: return
        photoFile = file
        updatePhotoView()
    }

    /**
     * Swaps the add-photo placeholder and the photo view; a set photo is center-cropped and then
     * clipped to a circle.
     */
    private fun updatePhotoView() {
        val photoFile = photoFile
        if (photoFile == null) {
            binding.newCandidateImageAdd.show()
            binding.newCandidateImage.hide()
        } else {
            binding.newCandidateImageAdd.hide()
            binding.newCandidateImage.show()
            Glide.with(this)
                .load(photoFile)
                .centerCrop()
                .circleCrop()
                .into(binding.newCandidateImage)
        }
    }

    /**
     * Every messenger starts deselected on each setup, and a click flips one of them; the
     * selection is what submit reads.
     */
    private fun setupMessengerButtons() {
        setSelected(binding.newCandidateTelegram, false)
        setSelected(binding.newCandidateWhatsapp, false)
        setSelected(binding.newCandidateViber, false)
        setSelected(binding.newCandidateFacebook, false)
        val handleClick: (View) -> Unit = {
            this.setSelected(it, !it.isSelected)
        }
        binding.newCandidateTelegram.setOnClickListener(handleClick)
        binding.newCandidateWhatsapp.setOnClickListener(handleClick)
        binding.newCandidateViber.setOnClickListener(handleClick)
        binding.newCandidateFacebook.setOnClickListener(handleClick)
    }

    private fun setSelected(view: View, selected: Boolean) {
        view.isSelected = selected
        // Unselected messengers are dimmed to 40% opacity; selected ones are drawn fully opaque.
        view.alpha = if (selected) 1f else 0.4f
    }
}

// The candidate form's state, read and set by its dialogs and spinner listeners
internal fun getGendersOf(fragment: NewCandidateFragment): Array<Gender> = Gender.values()

/**
 * Stores the spinner's chosen gender so submit can send it.
 */
internal fun setGenderOf(fragment: NewCandidateFragment, gender: Gender) {
    fragment.gender = gender
}

/**
 * Returns every EducationLevel constant, matching the order of the education spinner's labels.
 */
internal fun getEducationsOf(fragment: NewCandidateFragment): Array<EducationLevel> = EducationLevel.values()

/**
 * Stores the spinner's chosen education level so submit can send it.
 */
internal fun setEducationOf(fragment: NewCandidateFragment, education: EducationLevel) {
    fragment.education = education
}

/**
 * Gives the date dialog the same picker instance that setupFields seeded with the saved birthday.
 */
internal fun getBirthdayPickerOf(fragment: NewCandidateFragment): WheelDatePicker = fragment.birthdayPicker

/**
 * Null until setupFields has built the form.
 */
internal fun getBirthdayInputOf(fragment: NewCandidateFragment): InputField? = fragment.birthdayInput

/**
 * Sets the birthday string that submit sends; submit sends an empty string while this is null.
 */
internal fun setDateOfBirthOf(fragment: NewCandidateFragment, date: String?) {
    fragment.dateOfBirth = date
}
