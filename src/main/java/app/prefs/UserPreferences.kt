/*
 * Keeps the signed-in user's data in the "user" store. This covers a map from location zone id to
 * a session value under KEY_4, the User and Client objects as JSON, and a cached balance number.
 * The zone comes from LocationPrefs, so hasClientId and getClient answer for the current zone
 * only. getClient returns null when that zone has no non-empty value. User and Client are held in
 * memory after their first read, and each setter updates both memory and storage.
 */
package app.prefs

import com.foodsoul.data.dto.Client
import com.foodsoul.data.dto.User
import com.foodsoul.data.dto.address.Address

object UserPreferences : BasePreferences() {

    /**
     * Loaded lazily, and reread from storage on each access while it stays empty.
     */
    private var savedFieldValues: MutableMap<String, String?> = LinkedHashMap()
    private var currentUser: User? = null
    private var currentClient: Client? = null

    override fun getPreferencesName(): String = "user"

    private fun getSavedFieldValues(): MutableMap<String, String?> {
        if (savedFieldValues.isEmpty()) {
            savedFieldValues = getStringMap("KEY_4") as MutableMap<String, String?>
        }
        return savedFieldValues
    }

    /**
     * Does nothing when there is no current zone. A null or empty value also drops the client and
     * replaces the user with a blank User.
     */
    fun saveSessionId(value: String?) {
        val zoneId = LocationPrefs.instance.getZone()
        if (zoneId.isEmpty()) return
        val values = getSavedFieldValues()
        values[zoneId] = value
        putStringMap("KEY_4", values)

        if (value.isNullOrEmpty()) {
            setClient(null)
            setUser(User())
        }
    }

    fun getSavedValueForCurrentKey(): String? {
        val zoneId = LocationPrefs.instance.getZone()
        return getSavedFieldValues()[zoneId]
    }

    fun clearSessionId() {
        saveSessionId(null)
    }

    fun hasClientId(): Boolean {
        val value = getSavedValueForCurrentKey()
        return !value.isNullOrEmpty()
    }

    /**
     * Reads 0.0 when no client is stored or the current zone has no session value.
     */
    fun getClientBalance(): Double {
        return getClient()?.balance ?: 0.0
    }

    fun getClientBalanceCache(): Long = getLong("KEY_3", 0L)

    fun setClientBalanceCache(value: Long) {
        putLong("KEY_3", value)
    }

    fun getUser(): User {
        return currentUser ?: (getJsonObject("KEY_1", User::class.java) ?: User()).also {
            currentUser = it
        }
    }

    fun getUserAddress(): Address = getUser().address

    fun clearUserAddress() {
        setUserAddress(Address())
    }

    fun setUserAddress(value: Address) {
        val user = getUser()
        user.address = value
        setUser(user)
    }

    fun setUser(value: User) {
        currentUser = value
        putString("KEY_1", toJson(value))
    }

    /**
     * A stored client is ignored while hasClientId is false for the current zone.
     */
    fun getClient(): Client? {
        if (!hasClientId()) return null
        return currentClient ?: getJsonObject("KEY_5", Client::class.java).apply {
            currentClient = this
        }
    }

    fun setClient(value: Client?) {
        currentClient = value
        putString("KEY_5", toJson(value))
    }

    fun clearUserPhone() {
        val user = getUser()
        user.phone = null
        user.senderPhoneFormatId = null
        setUser(user)
    }

    /**
     * Keeps the per-zone map across the wipe, then calls clear on the user held in memory.
     */
    override fun clear() {
        val savedValues = getStringMap("KEY_4")
        super.clear()
        putStringMap("KEY_4", savedValues)
        getUser().clear()
    }
}
