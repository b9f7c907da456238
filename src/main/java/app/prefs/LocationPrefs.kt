/*
 * Keeps the user's chosen country, city, district and pickup address, along with the country and
 * phone-format lists, both in a named preference store and in memory. The country and the lists
 * are saved as JSON. City, district and pickup address are saved only as ids and rebuilt on read
 * by matching them against the stored country's cities and the current city's branches. A country
 * must therefore be stored before a city resolves, and a city before its district or pickup
 * address. Currency, formats, zone, server addresses, chain and branch ids are all derived from
 * that resolved selection.
 */
package app.prefs

import com.foodsoul.data.dto.BaseBranch
import com.foodsoul.data.dto.delivery.DeliverySettings
import com.foodsoul.data.dto.locations.City
import com.foodsoul.data.dto.locations.PhoneFormat
import com.foodsoul.data.dto.pickup.PickupSettings
import kz.FoodSoul.AtyrauHutorok.R
import app.dialog.ResourceStrings
import app.cart.TranslatedStrings
import java.math.RoundingMode
import java.util.TimeZone

object LocationPrefs : BasePreferences() {

    /**
     * In-memory caches. A getter returns the field once it is non-null; while it is null, each
     * call reads storage again.
     */
    private var phoneFormatId: String? = null
    private var phoneFormats: List<PhoneFormat>? = null
    private var countries: List<com.foodsoul.data.dto.locations.Country>? = null
    private var country: com.foodsoul.data.dto.locations.Country? = null
    private var city: City? = null
    private var district: com.foodsoul.data.dto.locations.District? = null
    private var pickupAddress: com.foodsoul.data.dto.pickup.PickupAddress? = null

    val instance: LocationPrefs get() = this

    override fun getPreferencesName() = "location_pref"

    /**
     * Returns true when no country list is stored, when there is more than one country, or when
     * any country has more than one city. For example, one country with three cities gives true,
     * and an empty list gives false.
     */
    fun hasMultipleLocations(): Boolean {
        val countries = getCountries() ?: return true
        if (countries.isNotEmpty()) {
            if (countries.size > 1) return true
            countries.forEach { if ((it.cityList?.size ?: 0) > 1) return true }
        }
        return false
    }

    /**
     * The default zone and chain id are read before the store is wiped so they can be written back
     * afterwards.
     */
    override fun clear() {
        val zoneToSave = getDefaultZoneName()
        val chainIDToSave = getChainId(true)
        super.clear()
        // the zone and chain the developer settings chose outlast the location
        setDefaultZone(zoneToSave)
        setDefaultChainId(chainIDToSave)
        // These setters reset the in-memory fields and write each key again, so no cached
        // selection survives the clear.
        setCountries(null)
        setPhoneFormats(null)
        setCountry(null)
        setCity(null)
        setDistrict(null)
        setPickupAddress(null)
    }

    /**
     * The current zone is placed as the host prefix, and the test or production host is chosen by
     * the settings flag.
     */
    fun getBaseUrl(): String {
        val zone = getZone()
        return if (SettingsPreferences.isTestServer()) {
            "https://%1\$s.orders-platform-dev.example/api/shop/v29/".format(zone)
        } else {
            "https://%1\$s.orders-platform.example/api/shop/v29/".format(zone)
        }
    }

    /**
     * True only when a district is selected and its id appears among the current city's districts.
     * A missing city or an empty district list gives false.
     */
    private fun hasSelectedDistrictInCity(): Boolean {
        val districts = getCity()?.districts
        if (districts != null && districts.isNotEmpty()) {
            for (district in districts) {
                if (getDistrict() != null && district.id == getDistrict()!!.id) return true
            }
        }
        return false
    }

    private fun hasSelectedPickupInCity(): Boolean {
        val pickupAddresses = getCity()?.pickupAddresses
        if (pickupAddresses != null && pickupAddresses.isNotEmpty()) {
            for (pickupAddressEntry in pickupAddresses) {
                if (getPickupAddress() != null && pickupAddressEntry.id == getPickupAddress()!!.id) return true
            }
        }
        return false
    }

    /**
     * True when no pickup address is chosen, or when the chosen one belongs to the current city.
     */
    fun canUsePickup(): Boolean {
        val hasPickup = hasSelectedPickupInCity()
        return getPickupAddress() == null || hasPickup
    }

    /**
     * Only the id is stored, as text. A null city is written as the text "null", which matches no
     * city id on reload.
     */
    fun setCity(value: City?) {
        city = value
        putString("KEY_2", value?.id.toString())
    }

    /**
     * The stored id is looked up in the stored country's city list, so this returns null until a
     * country is available.
     */
    fun getCity(): City? {
        if (city != null) return city
        val value = getString("KEY_2", null) ?: return null
        city = getCountry()?.cityList?.firstOrNull { it.id.toString() == value }
        return city
    }

    fun getCityId() = getCity()?.id ?: 0

    val costFormat: String get() = getCountry()?.format?.cost ?: ""

    fun getCountries(): List<com.foodsoul.data.dto.locations.Country>? {
        if (countries != null) return countries
        countries = getJsonObject("KEY_9", DataListCountry::class.java)?.list
        return countries
    }

    val bonusSymbol: String get() = getCountry()?.bonusCurrency?.symbol ?: ""

    fun setCountries(value: List<com.foodsoul.data.dto.locations.Country>?) {
        countries = value
        putString("KEY_9", toJson(DataListCountry(value)))
    }

    fun getCountry(): com.foodsoul.data.dto.locations.Country? {
        if (country != null) return country
        country = getJsonObject("KEY_1", com.foodsoul.data.dto.locations.Country::class.java)
        return country
    }

    fun setCountry(value: com.foodsoul.data.dto.locations.Country?) {
        country = value
        putString("KEY_1", toJson(value))
    }

    private fun getCurrencySymbol(): String {
        return getCountry()?.currency?.currencyText?.symbol ?: ""
    }

    val currencyCode: String get() = getCountry()?.currency?.code ?: ""

    fun getDateFormat(): String {
        return getCountry()?.format?.date ?: "HH:mm dd/MM/yyyy"
    }

    /**
     * Strips the clock part from the date format. For example, the default "HH:mm dd/MM/yyyy"
     * becomes "dd/MM/yyyy".
     */
    fun getTimeFormat() = getDateFormat()
        .replace("HH:mm", "")
        .replace("a", "")
        .trim()

    fun getDistrict(): com.foodsoul.data.dto.locations.District? {
        if (district != null) return district
        // A missing key falls back to the same "null" text a cleared district is saved as, so the
        // lookup finds nothing.
        val value = getString("KEY_3", null) ?: "null"
        district = getCity()?.districts?.firstOrNull { it.id.toString() == value }
        return district
    }

    fun getDistrictId() = getDistrict()?.id ?: 0

    fun getFirstDistrict(): com.foodsoul.data.dto.locations.District? {
        return getCity()?.districts?.firstOrNull()
    }

    fun getFirstPickupAddress(): com.foodsoul.data.dto.pickup.PickupAddress? {
        return getCity()?.pickupAddresses?.firstOrNull()
    }

    /**
     * Falls back to the city's first district when none is chosen.
     */
    val deliverySettings: DeliverySettings? get() {
        return (getDistrict() ?: getFirstDistrict())?.deliveryInfo
    }

    fun findPhoneFormat(id: String?): PhoneFormat? = getPhoneFormats()?.firstOrNull { it.id == id }

    /**
     * Looks up the country's own format id, not the override returned by getPhoneFormatId.
     */
    val phoneFormat: PhoneFormat? get() = findPhoneFormat(getCountry()?.phoneFormatId)

    /**
     * Order of lookup is the in-memory value, then the stored id, then the country's format id.
     */
    fun getPhoneFormatId(): String? {
        phoneFormatId?.also { return it }
        return getString("KEY_11", null) ?: getCountry()?.phoneFormatId
    }

    fun setPhoneFormatId(value: String?) {
        phoneFormatId = value
        putString("KEY_11", value)
    }

    fun getPhoneFormats(): List<PhoneFormat>? {
        if (phoneFormats != null) return phoneFormats
        phoneFormats = getJsonObject("KEY_10", DataListPhoneFormats::class.java)?.list
        return phoneFormats
    }

    fun getPickupAddress(): com.foodsoul.data.dto.pickup.PickupAddress? {
        if (pickupAddress != null) return pickupAddress
        val value = getString("KEY_7", null) ?: "null"
        pickupAddress = getCity()?.pickupAddresses?.firstOrNull { it.id.toString() == value }
        return pickupAddress
    }

    fun getPickupAddresses() = getCity()?.pickupAddresses

    fun getPickupSettings(): PickupSettings? {
        return (getPickupAddress() ?: getFirstPickupAddress())?.settings
    }

    /**
     * Precedence is chosen district, then chosen pickup address, then the city's first district,
     * then its first pickup address. A city with no districts and two pickup points, and nothing
     * chosen, yields the first pickup point.
     */
    fun getSelectedBranch(): BaseBranch? {
        return getDistrict() ?: getPickupAddress()
        ?: if ((getCity()?.districts?.size ?: 0) > 0) getFirstDistrict()
        else if ((getCity()?.pickupAddresses?.size ?: 0) > 0) getFirstPickupAddress()
        else null
    }

    fun getBranchId() = getSelectedBranch()?.branchId ?: 0

    /**
     * With useDefault, the selected branch is ignored and only the stored default or the resource
     * value is returned. clear() relies on this to save the default chain.
     */
    fun getChainId(useDefault: Boolean = false): Int {
        return if (useDefault) getInt("KEY_12", ResourceStrings.getInteger(R.integer.point_chain_id))
        else getSelectedBranch()?.chainId ?: getInt("KEY_12", ResourceStrings.getInteger(R.integer.point_chain_id))
    }

    val currencySign get() = getCurrencySymbol()

    fun getDefaultZoneName() = getDefaultZone()

    fun getDocumentsUrl(): String {
        return "https://${getZone()}.orders-platform.example/documents/singleton?company_id=${getChainId()}&mode=chain"
    }

    /**
     * Zero places when no branch or rounding info exists. roundingMode below likewise falls back
     * to HALF_EVEN.
     */
    val precision get() = getSelectedBranch()?.cityCurrency?.round?.precision ?: 0

    val roundingMode: RoundingMode get() {
        return getSelectedBranch()?.cityCurrency?.round?.enumMode ?: RoundingMode.HALF_EVEN
    }

    /**
     * Uses the city's zone id when present, otherwise the device's default zone.
     */
    fun getTimeZone() = TimeZone.getTimeZone(getCity()?.timeZone ?: TimeZone.getDefault().id)

    /**
     * The country's zone wins. The fallback is the stored default zone, then the resource string.
     */
    fun getZone() = getCountry()?.zone ?: getDefaultZone()

    fun getDefaultZone() = getString("KEY_13", null) ?: TranslatedStrings.getString(R.string.point_zone)

    val roundingPrecision get() = precision

    /**
     * All three ids must be positive, so with no branch selected this is false.
     */
    fun isChainAndBranchValid() = getChainId() > 0 && getBranchId() > 0 && (getSelectedBranch()?.id ?: 0) > 0

    /**
     * Delivery-only means no pickup points and at least one district. With no city, both this and
     * isPickupOnly are false.
     */
    fun isDeliveryOnly(): Boolean {
        return (getCity()?.pickupAddresses?.size ?: 0) == 0 &&
                (getCity()?.districts?.size ?: 0) >= 1
    }

    fun isDistrictSelected() = getSelectedBranch() is com.foodsoul.data.dto.locations.District

    /**
     * Drops a district that is not part of the current city and returns false. A null district
     * counts as valid.
     */
    fun checkDistrict(): Boolean {
        val hasDistrict = hasSelectedDistrictInCity()
        if (getDistrict() != null && !hasDistrict) {
            setDistrict(null)
            return false
        }
        return true
    }

    fun isPhoneMaskEnabled() = SettingsPreferences.getRegionalSettings()?.info?.options?.phoneMask ?: false

    fun isPickupOnly(): Boolean {
        return (getCity()?.districts?.size ?: 0) == 0 &&
                (getCity()?.pickupAddresses?.size ?: 0) >= 1
    }

    fun setDistrict(value: com.foodsoul.data.dto.locations.District?) {
        district = value
        putString("KEY_3", value?.id.toString())
    }

    // The chain id the developer settings chose, read as the default chain
    fun setDefaultChainId(chainId: Int) = putInt("KEY_12", chainId)

    // The country zone the developer settings chose, read as the default zone
    fun setDefaultZone(zone: String?) = putString("KEY_13", zone)
    fun isPickupSelected() = getSelectedBranch() is com.foodsoul.data.dto.pickup.PickupAddress

    fun setPickupAddress(value: com.foodsoul.data.dto.pickup.PickupAddress?) {
        pickupAddress = value
        putString("KEY_7", value?.id.toString())
    }

    fun setPhoneFormats(value: List<PhoneFormat>?) {
        phoneFormats = value
        putString("KEY_10", toJson(DataListPhoneFormats(value)))
    }

    // Wrapper so the list can be stored as a JSON object.
    private data class DataListCountry(val list: List<com.foodsoul.data.dto.locations.Country>?)

    // Wrapper so the list can be stored as a JSON object.
    private data class DataListPhoneFormats(val list: List<PhoneFormat>?)
}
