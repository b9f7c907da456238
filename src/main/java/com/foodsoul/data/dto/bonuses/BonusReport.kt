package com.foodsoul.data.dto.bonuses

/** One line of the client's bonus history (shown by BonusItemView). */
class BonusReport
