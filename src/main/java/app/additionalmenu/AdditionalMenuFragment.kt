/*
 * Fills a toolbar screen with the side menu, shown by AdditionalMenuAdapter. A tap on an entry
 * asks the host activity to switch to that entry's menu type.
 */
package app.additionalmenu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.ToolbarFragment
import app.cart.SideMenuBuilder
import app.di.AppComponent
import app.viewbinding.FragmentAdditionalMenuBinding

class AdditionalMenuFragment : ToolbarFragment() {

    private var binding: FragmentAdditionalMenuBinding? = null
    /**
     * Throws if used before onCreateView or after onDestroy has cleared the binding.
     */
    private val getBinding get() = binding!!

    companion object {
        fun newInstance() = AdditionalMenuFragment()
    }

    override fun injectComponent(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbarView = getBinding.additionalToolbar
        setupToolbar(toolbarView)
        val menu = SideMenuBuilder.buildMenu(requireContext(), true)
        val adapter = AdditionalMenuAdapter().apply {
            // If activityListener is null, the tap is dropped.
            onItemClickListener = {
                activityListener?.setCurrentItem(it, true, false)
            }
            setItems(menu)
        }
        getBinding.recyclerView.layoutManager = LinearLayoutManager(context)
        getBinding.recyclerView.adapter = adapter
        // Turns off item animations for this list.
        getBinding.recyclerView.itemAnimator = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentAdditionalMenuBinding.inflate(inflater, container, false)
        return getBinding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }
}
