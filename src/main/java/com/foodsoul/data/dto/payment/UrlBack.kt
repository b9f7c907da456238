package com.foodsoul.data.dto.payment

import java.io.Serializable

/** Where the payment page returns to (read by FoodSoulWebView). */
class UrlBack : Serializable
