/*
 * Fills the socials row from the cached branch data. Each entry of the social-network map becomes
 * an icon that opens its link, and the icons are split between the main and extra containers.
 */
package app.menu2

import android.net.Uri
import androidx.appcompat.widget.TooltipCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.dialog.openUrl
import app.viewbinding.ListItemAdditionalSocialsBinding
import kz.FoodSoul.AtyrauHutorok.R
import offers.cache.OfferCache

class SocialNetworksViewHolder(private val binding: ListItemAdditionalSocialsBinding) :
    RecyclerView.ViewHolder(binding.root) {
    /**
     * Returns null for an empty link or an unknown key, so such entries are skipped.
     */
    private fun createSocialIcon(key: String, url: String?): SocialNetworkView? {
        if (url.isNullOrEmpty()) return null

        val socialView = SocialNetworkView(binding.root.context)
        val iconRes = when (key) {
            "vk" -> R.drawable.social_vk
            "fb" -> R.drawable.social_facebook
            "in" -> R.drawable.social_instagram
            "ok" -> R.drawable.social_odnoklassniki
            "wa" -> R.drawable.ic_whatsapp
            "tg" -> R.drawable.ic_telegram
            else -> return null
        }

        socialView.setIconResource(iconRes)
        // its word: the site it opens (vk.com, t.me ...)
        socialView.contentDescription = Uri.parse(url).host ?: url
        TooltipCompat.setTooltipText(socialView, socialView.contentDescription)
        socialView.setOnClickListener { binding.root.context.openUrl(url, true) }

        return socialView
    }

    fun bindSocialNetworks() {
        // Both containers are cleared because a recycled holder may still hold icons from an
        // earlier bind.
        binding.socialsMain.removeAllViews()
        binding.socialsExtra.removeAllViews()

        val branchData = OfferCache.branchData
        // Without branch data or social settings, nothing is added and socialsExtra keeps its
        // previous visibility.
        val networks = branchData?.regionalSettings?.info?.socialNetwork ?: return
        val socialViews = ArrayList<SocialNetworkView>()

        networks.socialNetworks?.forEach { (key, value) ->
            createSocialIcon(key, value)?.let {
                socialViews.add(it)
            }
        }

        // With more than 4 icons, the first 3 go to socialsMain and the rest to socialsExtra, so 5
        // icons split 3 and 2; with 4 icons, all stay in socialsMain and socialsExtra is hidden.
        val isSocialsExtraVisible = socialViews.size > 4
        binding.socialsExtra.isVisible = isSocialsExtraVisible
        socialViews.forEachIndexed { id, view ->
            if (id < 3 || !isSocialsExtraVisible) {
                binding.socialsMain.addView(view)
            } else {
                binding.socialsExtra.addView(view)
            }
        }
    }
}
