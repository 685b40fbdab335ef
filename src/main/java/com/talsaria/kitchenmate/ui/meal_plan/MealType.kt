/*
 * Fixed set of meal categories, each holding a private display label string.
 */
package com.talsaria.kitchenmate.ui.meal_plan

enum class MealType(private val label: String) {
    BREAKFAST("Breakfast"),
    LUNCH("Lunch"),
    DINNER("Dinner"),
    APPETIZER("Appetizer"),
    SNACK("Snack"),
    NONE("None")
}
