package com.foodsoul.presentation.feature.search.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialog.bindChildView
import app.dialog.hide
import app.dialog.hideKeyboard
import app.dialog.setVisibilityState
import app.dialog.show
import app.dialog.showKeyboard
import com.foodsoul.data.dto.geolocation.GeoAddress
import com.foodsoul.presentation.base.view.SearchView
import com.foodsoul.presentation.base.view.ShadowNotifyButton
import kz.FoodSoul.AtyrauHutorok.R
import locationsearch.LocationSearchAdapter

/**
 * Address search (root of fragment_search_location): a search field over the toolbar, the geocoder's
 * results under it, and the card leading to the map while there is nothing to show. Each change of
 * the query goes to the query listener; results come back through showResults.
 */
class SearchLocationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val recyclerView: RecyclerView by bindChildView(R.id.searchLocationListRecycler)
    private val searchView: SearchView by bindChildView(R.id.searchLocationListSearch)
    private val notifyView: ShadowNotifyButton by bindChildView(R.id.searchNotify)

    private var onAddressClick: ((GeoAddress?) -> Unit)? = null
    private var onSearchModeChange: ((Boolean) -> Unit)? = null
    private var onQueryChange: ((String) -> Unit)? = null

    private val adapter = LocationSearchAdapter { address -> onAddressClick?.invoke(address) }

    /**
     * Trimmed, so a field holding only spaces counts as empty.
     */
    private val query: String
        get() = searchView.text?.toString().orEmpty().trim()

    /**
     * The field starts hidden; the map card shows while the results list is empty.
     */
    fun initViews() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        searchView.hide()
        updateNotify()
    }

    // Search as you type; an emptied field clears the results
    fun initSearchField() {
        searchView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // An emptied field drops its results at once, so old ones never stay under an
                // empty field.
                if (query.isEmpty()) {
                    adapter.setItems(emptyList())
                    updateNotify()
                }
                // Called on every change, including with an empty query.
                onQueryChange?.invoke(query)
            }
        })
        searchView.setOnEditorActionListener { view, actionId, _ ->
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return@setOnEditorActionListener false
            // The search key only closes the keyboard, since the search already runs as the user
            // types.
            view.hideKeyboard()
            true
        }
        // Leaving an empty search field closes the search (not the screen's own hiding or showing)
        searchView.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus && query.isEmpty() && isShown) setSearchActive(false)
        }
    }

    /**
     * Closing clears the text first, which through the watcher also clears the results and sends
     * an empty query; the listener hears both opening and closing.
     */
    fun setSearchActive(active: Boolean) {
        if (active) {
            searchView.show()
            searchView.requestFocus()
            searchView.showKeyboard()
        } else {
            searchView.hideKeyboard()
            searchView.setText("")
            searchView.hide()
        }
        onSearchModeChange?.invoke(active)
    }

    // The results of the query [text]; those of a query the field no longer holds are dropped
    fun showResults(text: String, addresses: List<GeoAddress>) {
        // Results of an older query are ignored; e.g. answers for "Len" that arrive once the field
        // holds "Lenin". The field text is trimmed, so [text] must be trimmed the same way.
        if (text != query) return
        adapter.setItems(addresses)
        updateNotify()
    }

    fun setOnAddressClickListener(listener: (GeoAddress?) -> Unit) {
        onAddressClick = listener
    }

    fun setOnSearchModeChangeListener(listener: (Boolean) -> Unit) {
        onSearchModeChange = listener
    }

    fun setOnQueryChangeListener(listener: (String) -> Unit) {
        onQueryChange = listener
    }

    private fun updateNotify() {
        // The map card shows only while there are no results.
        notifyView.setVisibilityState(adapter.isEmpty())
    }
}
