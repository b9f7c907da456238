package com.foodsoul.data.dto.foods

/** The menu as shown: top-level categories with their foods and subcategories. */
class MenuFood(val categories: List<CategoryFood>)
