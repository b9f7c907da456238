/*
 * Builds the client card screen in code, with no layout: a vertical root holding a toolbar, then a
 * centred column of text. onCreateView reads the stored client, the arguments and the bonus
 * setting once, when the view is made, and fills the texts from them. onViewCreated then finds the
 * toolbar as the root's first child, so the order of the addView calls in onCreateView matters.
 * newInstance puts the phone and card type into the arguments.
 */
package app.clientprofile

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.base.ToolbarFragment
import app.cart.TranslatedStrings
import app.di.AppComponent
import app.dialog.dpToPxInt
import app.prefs.SettingsPreferences
import app.prefs.UserPreferences
import com.foodsoul.data.dto.textdata.TextDataModelName
import com.foodsoul.data.dto.vacancies.ClientCardType
import com.foodsoul.presentation.base.view.base.BaseTextView
import com.foodsoul.presentation.base.view.toolbar.FSToolbar

/**
 * The client's card, shown at the counter: the client's name, the phone the card is kept under, in large
 * type, and the bonus balance when bonuses are on.
 */
class ClientCardFragment : ToolbarFragment() {

    override fun injectComponent(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val padding = context.dpToPxInt(24)
        val toolbar = FSToolbar(context)
        val client = UserPreferences.getClient()
        val card = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(padding, padding, padding, padding)
            addView(BaseTextView(context).apply {
                textSize = 18f
                text = client?.name.orEmpty()
            })
            addView(BaseTextView(context).apply {
                textSize = 32f
                // A phone given in the arguments wins; only a null one, or missing arguments,
                // falls back to the stored client's number, and an empty string is shown as it is.
                text = arguments?.getString(KEY_PHONE) ?: client?.phone?.number.orEmpty()
            })
            // Checked only when the view is created, so the balance line does not appear or
            // disappear if the setting changes while the card is shown.
            if (SettingsPreferences.isBonusesEnabled()) {
                addView(BaseTextView(context).apply {
                    val title = TranslatedStrings.getString(TextDataModelName.CLIENT_BALANCE_BONUSES.hintResId)
                    // toLong drops the fraction: a balance of 12.9 shows as 12.
                    text = "$title: ${UserPreferences.getClientBalance().toLong()}"
                })
            }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(toolbar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            addView(card, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Depends on onCreateView's root being a ViewGroup whose child 0 is the FSToolbar; putting
        // any view before it breaks this cast.
        val toolbar = (view as ViewGroup).getChildAt(0) as FSToolbar
        setupToolbar(toolbar)
        toolbar.title = TranslatedStrings.getString(TextDataModelName.CLIENT_CARD.hintResId)
    }

    companion object {
        private const val KEY_PHONE = "KEY_PHONE"
        private const val KEY_TYPE = "KEY_TYPE"

        fun newInstance(phone: String?, type: ClientCardType): ClientCardFragment {
            return ClientCardFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_PHONE, phone)
                    putSerializable(KEY_TYPE, type)
                }
            }
        }
    }
}
