/*
 * Sets up the navigation item of the fragment's toolbar according to the menu template and where
 * the fragment sits in navigation. The toolbar passed in is remembered so applyStoredToolbar can
 * redo the setup later. It is forgotten when the view is destroyed. The activity is also taken as
 * a Refreshable listener while attached.
 */
package app.base

import android.content.Context
import app.router.ScreenEntry
import app.dialog.resolveThemeColor
import app.location4.LocationsFragment
import app.menu.Refreshable
import app.offers.MenuFragment
import app.prefs.SettingsPreferences
import app.toolbar.BackToolbarItem
import app.toolbar.BurgerToolbarItem
import app.toolbar.CityToolbarItem
import app.dialog.ResourceStrings
import app.navigation.ScreenRegistry
import app.dialog.getRouter
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import kz.FoodSoul.AtyrauHutorok.R

abstract class ToolbarFragment : BaseFragment() {
    private var toolbar: FSToolbar? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Null when the host activity does not implement Refreshable.
        listener = context as? Refreshable
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped after super so the fragment holds no view reference past the view's life.
        toolbar = null
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    protected var listener: Refreshable? = null
        private set
    fun onNavigationReset() {}
    fun applyStoredToolbar() {
        // Does nothing until setupToolbar has received a toolbar, or after the view was destroyed.
        val fsToolbar = toolbar ?: return
        setupToolbar(fsToolbar)
    }

    // Callers pass what findViewById gave; without a toolbar there is nothing to set up
    protected fun setupToolbar(toolbarView: FSToolbar?) {
        val fsToolbar = toolbarView ?: return
        // Stored so applyStoredToolbar can rebuild the navigation item later.
        toolbar = fsToolbar
        val tint = getContext().resolveThemeColor(R.attr.colorToolbarIcon);
        // Branch order matters: a MenuFragment under the bottom-menu template gets the city item,
        // even if an ADD screen is on top.
        if (SettingsPreferences.isBottomMenuTemplate && this is MenuFragment) {
            val cityItem = CityToolbarItem(getContext());
            fsToolbar.title = "";
            fsToolbar.navigationView = cityItem;
            fsToolbar.navigationView?.setColor(tint);
            fsToolbar.setNavigationClickListener { getRouter().navigateTo(ScreenRegistry.startScreen()); }
        } else if (mainActivity?.router?.screenStack?.lastOrNull()?.type == ScreenEntry.Type.ADD || this is LocationsFragment) {
            fsToolbar.navigationView = BackToolbarItem(getContext());
            fsToolbar.navigationView?.setColor(tint);
            fsToolbar.setNavigationClickListener { getRouter().navigateBack(); }
        } else {
            // Example: with the bottom template and a screen that is neither the menu nor an ADD
            // screen, no icon is shown, yet the click listener below is still set.
            if (!SettingsPreferences.isBottomMenuTemplate) {
                fsToolbar.navigationView = BurgerToolbarItem(getContext());
                fsToolbar.navigationView?.setColor(tint);
            } else
                fsToolbar.navigationView = null;
            fsToolbar.setNavigationClickListener { mainActivity?.goBack() }
        }
    }
}
