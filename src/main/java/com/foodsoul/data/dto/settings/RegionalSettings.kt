/*
 * Maps the branch's regional settings from the server's JSON through Gson's field names. Every
 * value defaults to null, so callers must treat a missing block and a missing flag the same way.
 * The nested classes mirror the JSON's nesting (info, then options, then special-offer options).
 * The payment list is the only value here that can be replaced after parsing; every other value is
 * read-only.
 */
package com.foodsoul.data.dto.settings

import com.foodsoul.data.dto.TextData
import com.foodsoul.data.dto.bonuses.BonusesSettings
import com.foodsoul.data.dto.payment.Payment
import com.google.gson.annotations.SerializedName

/** The branch's settings: options, order form fields, payments, pre-orders, bonuses and chat. */
class RegionalSettings(
    @SerializedName("info")
    val info: Info? = null,
    /** Present when the support chat is on. */
    @SerializedName("chat")
    val chat: Chat? = null,
    @SerializedName("fields")
    val fields: List<TextData>? = null,
    @SerializedName("pre_order_settings")
    val preOrderSettings: PreOrderSettings? = null,
    @SerializedName("bonuses_settings")
    val bonusesSettings: BonusesSettings? = null
) {

    /**
     * Kept private and mutable, unlike the other fields, so the list can be swapped through
     * setPayments after Gson has filled it.
     */
    @SerializedName("payments")
    private var payments: List<Payment>? = null

    /**
     * Returns the current list: the parsed one, or whatever setPayments stored last. It may be
     * null.
     */
    fun getPayments(): List<Payment>? = payments

    /**
     * Replaces the whole list; passing null clears it.
     */
    fun setPayments(value: List<Payment>?) {
        payments = value
    }

    /**
     * The info block: option flags, the one-time notice text and the social links. Each part is
     * null when the server omits it.
     */
    class Info(
        @SerializedName("options")
        val options: Options? = null,
        /** Shown once when the menu opens. */
        @SerializedName("notice")
        val notice: String? = null,
        @SerializedName("social_network")
        val socialNetwork: SocialNetwork? = null
    )

    /**
     * The branch's option switches. Each is a nullable Boolean, so there are three states: true,
     * false, or absent (null).
     */
    class Options(
        /** Ordering is closed. */
        @SerializedName("block_app")
        val isBlockApp: Boolean? = null,
        @SerializedName("support_feedback")
        val isSupportFeedback: Boolean? = null,
        @SerializedName("vacancies_enabled")
        val vacanciesEnabled: Boolean? = null,
        @SerializedName("phone_mask")
        val phoneMask: Boolean? = null,
        @SerializedName("order_countdown")
        val orderCountdown: Boolean? = null,
        @SerializedName("special_offer_options")
        val specialOfferOptions: SpecialOfferOptions? = null
    )

    /**
     * Controls how special offers appear in the menu: the title in the menu, or the offers as a
     * section of their own.
     */
    class SpecialOfferOptions(
        @SerializedName("show_title_menu")
        val showTitleMenu: Boolean? = null,
        @SerializedName("offers_as_separate_section")
        val offersAsSeparateSection: Boolean? = null
    )

    /**
     * Wraps the map of social networks; the map itself and any of its urls may be null.
     */
    class SocialNetwork(
        /** Network name ("instagram" ...) to the page's url. */
        @SerializedName("social_networks")
        val socialNetworks: Map<String, String?>? = null
    ) {
        /**
         * True once any url is non-null and non-blank. A null map, an empty map, or one like
         * {"instagram": " ", "vk": null} all give false.
         */
        fun isHaveSomeSocial(): Boolean = socialNetworks?.values?.any { !it.isNullOrBlank() } == true
    }

    /**
     * The support chat's abilities, file upload and message-status updates, as nullable flags.
     */
    class Chat(
        @SerializedName("upload_files")
        val uploadFiles: Boolean? = null,
        @SerializedName("update_message_statuses")
        val updateMessageStatuses: Boolean? = null
    )
}
