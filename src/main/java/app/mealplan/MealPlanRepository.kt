/*
 * Reads and deletes meal-plan rows through the content resolver at the meal-plan table's URI.
 * Loading queries every row and column and parses them with MealPlan.parseCursor. Deleting matches
 * the row id and calls back only when at least one row was removed.
 */
package app.mealplan

import android.content.Context
import app.kitchen.provider.KitchenContract

public class MealPlanRepository(val context: Context) {

    private val contentUri = KitchenContract.MealPlanTable.contentUri

    public fun deleteItem(item: MealPlan, onItemDeleted: () -> Unit) {
        val numberDeleted = context.contentResolver.delete(
            contentUri,
            "_id = ?",
            arrayOf(item.id.toString())
        )
        // When nothing matched, the callback is skipped, so no reload follows.
        if (numberDeleted > 0) {
            onItemDeleted()
        }
    }

    public suspend fun loadMealPlans(): List<MealPlan> {
        val cursor = context.contentResolver.query(
            contentUri,
            null,
            null,
            null,
            null,
            null
        )
        val plan = mutableListOf<MealPlan>()
        // A null cursor gives an empty list.
        cursor?.let {
            plan.addAll(MealPlan.parseCursor(it))
            cursor.close()
        }
        return plan
    }

}
