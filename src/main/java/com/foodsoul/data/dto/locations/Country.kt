package com.foodsoul.data.dto.locations

import com.google.gson.annotations.SerializedName

/** A country of the chain with its cities, money and formats; [zone] names its server. */
class Country {

    /**
     * An empty string when the answer has no name.
     */
    @SerializedName("name")
    val name: String = ""

    /** Flag emoji. */
    @SerializedName("flag")
    val flag: String? = null

    @SerializedName("zone")
    val zone: String? = null

    @SerializedName("phone_format_id")
    val phoneFormatId: String? = null

    @SerializedName("city_list")
    val cityList: List<City>? = null

    @SerializedName("format")
    val format: Format? = null

    @SerializedName("currency")
    val currency: Currency? = null

    @SerializedName("bonus_currency")
    val bonusCurrency: BonusCurrency? = null

    /**
     * For example, the pattern "p c" with price 150 and sign "$" gives "150 $".
     */
    class Format(
        /** Money pattern, 'p' standing for the price and 'c' for the currency sign. */
        @SerializedName("cost")
        val cost: String? = null,
        /** Date pattern of SimpleDateFormat. */
        @SerializedName("date")
        val date: String? = null
    )

    /**
     * symbol sits one level down, in currencyText.
     */
    class Currency(
        /** ISO 4217 code. */
        @SerializedName("code")
        val code: String? = null,
        @SerializedName("currency_text")
        val currencyText: CurrencyText? = null
    )

    class CurrencyText(
        @SerializedName("symbol")
        val symbol: String? = null
    )

    /**
     * The symbol used for bonus amounts, kept apart from the money currency.
     */
    class BonusCurrency(
        @SerializedName("symbol")
        val symbol: String? = null
    )
}
