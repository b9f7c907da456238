/*
 * Remembers whether the user accepted the policy, as one boolean in its own private preference
 * file named after the app package. acceptPolicy only ever sets it to true, and until then
 * isPolicyAccepted reads false.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import app.util.PrefsDelegates
import com.foodsoul.domain.App

object PolicyPrefs {

    private val sharedPreferences: SharedPreferences by
        PrefsDelegates.sharedPreferences { with(App.instance) { getSharedPreferences(packageName + "policy_pref", Context.MODE_PRIVATE) } }

    fun acceptPolicy() {
        sharedPreferences.edit().putBoolean(
            KEY_POLICY_ACCEPTED,
            true
        ).apply()
    }

    fun isPolicyAccepted() = sharedPreferences.getBoolean(KEY_POLICY_ACCEPTED, false)

    private const val KEY_POLICY_ACCEPTED = "KEY_1"
}
