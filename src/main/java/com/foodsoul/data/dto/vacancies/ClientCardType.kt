package com.foodsoul.data.dto.vacancies

/** Which client card ClientCardFragment shows. */
enum class ClientCardType
