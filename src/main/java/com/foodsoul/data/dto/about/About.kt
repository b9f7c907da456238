package com.foodsoul.data.dto.about

/** The branch's "about" page (shown by PickupView). */
class About
