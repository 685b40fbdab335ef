/*
 * Turns the rows of a meal-plan cursor into MealPlan values, each with a row id, a date in
 * milliseconds, a title, a recipe id and a meal type. Columns are read by position, so the cursor
 * must list id, date, title, recipe id and meal name in that order.
 */
package app.mealplan

import android.database.Cursor
import com.talsaria.kitchenmate.ui.meal_plan.MealType

public data class MealPlan(
    public val id: Long,
    public val date: Long,
    public val title: String,
    public val recipeId: Long,
    public val meal: MealType
) {

    companion object {
        public fun parseCursor(cursor: Cursor): List<MealPlan> {
            val items = mutableListOf<MealPlan>()
            while (cursor.moveToNext()) {
                val mealString = cursor.getString(4)
                // The match is exact and case-sensitive; any other string, including a null
                // column, becomes MealType.NONE.
                val meal = when (mealString) {
                    "Breakfast" -> MealType.BREAKFAST
                    "Lunch" -> MealType.LUNCH
                    "Dinner" -> MealType.DINNER
                    "Snack" -> MealType.SNACK
                    "Appetizer" -> MealType.APPETIZER
                    else -> MealType.NONE
                }
                val item = MealPlan(
                    id = cursor.getLong(0),
                    date = cursor.getLong(1),
                    title = cursor.getString(2),
                    recipeId = cursor.getLong(3),
                    meal = meal
                )
                items.add(item)
            }
            return items
        }
    }
}
