/*
 * Keeps banned feedback ids in memory and as JSON under KEY_1 in feedback_ban_pref. Each add
 * reloads the list, appends the id and rewrites the whole list.
 */
package app.prefs

import app.dialog.isNullOrEmpty

object FeedbackBanPref: BasePreferences() {

    override fun getPreferencesName(): String = "feedback_ban_pref"

    private var feedbackBans: ArrayList<String> = ArrayList()

    /**
     * An empty cache is treated as unloaded and re-read from storage.
     */
    private fun loadFeedbackBans(): ArrayList<String> {
        return if(feedbackBans.isNullOrEmpty){
            getJsonObject("KEY_1", FeedbackBanHolder::class.java)?.feedbackIds ?: ArrayList()
        }else{
            feedbackBans
        }
    }

    private fun saveFeedbackBans(value: ArrayList<String>){
        feedbackBans = value
        putString("KEY_1", toJson(FeedbackBanHolder().apply {
            feedbackIds = value
        }))
    }

    private class FeedbackBanHolder{
        var feedbackIds: ArrayList<String> =  ArrayList()
    }

    /**
     * Duplicates are not checked, so adding the same id twice stores it twice.
     */
    fun addFeedbackBan(feedbackId:String) {
        val bans = loadFeedbackBans()
        bans.add(feedbackId)
        saveFeedbackBans(bans)
    }

    /**
     * When the cache is non-empty this returns the cached list itself, so changes made by the
     * caller alter the cache.
     */
    fun getFeedbackBans():ArrayList<String>{
        return loadFeedbackBans()
    }
}
