package app.aboutapp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.pm.PackageInfoCompat
import app.base.ToolbarFragment
import app.di.AppComponent
import app.dialog.getRouter
import app.navigation.ScreenRegistry
import com.foodsoul.presentation.base.view.toolbar.FSToolbar
import kz.FoodSoul.AtyrauHutorok.R

// "About app" from the side menu: the app's name and version; a long press on the version opens the developer settings
class AboutAppFragment : ToolbarFragment() {

    companion object {
        fun newInstance(): AboutAppFragment = AboutAppFragment()
    }

    // the screen reads only the app's own package info; the base fragment's controller is set all the same
    override fun injectComponent(component: AppComponent) = component.inject(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_about_app, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // `!!`: the layout must contain both views, otherwise this throws.
        val toolbar = view.findViewById<FSToolbar>(R.id.aboutAppToolbar)!!
        toolbar.title = getString(R.string.about_app)
        setupToolbar(toolbar)
        // The app's own package info; flag 0 asks for no extra details.
        val info = requireContext().packageManager.getPackageInfo(requireContext().packageName, 0)
        view.findViewById<TextView>(R.id.aboutAppVersion)!!.apply {
            // PackageInfoCompat reads the long version code on every API level.
            text = getString(R.string.about_app_version, info.versionName, PackageInfoCompat.getLongVersionCode(info))
            // The long press is the only way into the developer settings from here. Returning true
            // consumes it, so no click follows.
            setOnLongClickListener {
                getRouter().navigateTo(ScreenRegistry.developerSettingsScreen())
                true
            }
        }
    }
}
