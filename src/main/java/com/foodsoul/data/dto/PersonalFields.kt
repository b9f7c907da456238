/*
 * Gson maps each form group name onto a constant that holds a string resource. getDescription
 * returns that resource, except for SENDER with senderIsRecipient true, which gets the combined
 * sender-recipient text. Every other constant ignores the flag.
 */
package com.foodsoul.data.dto

import androidx.annotation.StringRes
import com.google.gson.annotations.SerializedName
import kz.FoodSoul.AtyrauHutorok.R

/**
 * descriptionRes is private, so callers reach it only through getDescription.
 */
enum class PersonalFields(@StringRes private val descriptionRes: Int) {
    @SerializedName("common_information")
    COMMON_INFORMATION(R.string.personal_fields_common_information),

    @SerializedName("sender")
    SENDER(R.string.personal_fields_sender),

    @SerializedName("recipient")
    RECIPIENT(R.string.personal_fields_recipient),

    @SerializedName("address")
    ADDRESS(R.string.personal_fields_address),

    @SerializedName("basket")
    BASKET(R.string.personal_fields_basket),

    @SerializedName("history_operation")
    HISTORY_OPERATION(R.string.personal_fields_history_operation);

    /** [senderIsRecipient]: the sender section also stands for the recipient (no recipient given). */
    @StringRes
    fun getDescription(senderIsRecipient: Boolean = false): Int =
        if (this == SENDER && senderIsRecipient) R.string.personal_fields_sender_recipient else descriptionRes
}
