/*
 * Shows MealPlanItems in a RecyclerView, one row each with a title and a delete button. Tapping
 * the title starts RecipeActivity with the recipe id and title as extras. Tapping delete passes
 * the MealPlan to the listener given at construction, which owns the removal. setItems replaces
 * the whole list and redraws every row.
 */
package app.mealplan

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talsaria.kitchenmate.ui.recipeinfo.RecipeActivity
import com.talsaria.kitchenmate_paleo.R

public class MealPlanAdapter(
    private val itemDeletedListener: (MealPlan) -> Unit
) : RecyclerView.Adapter<MealPlanViewHolder>() {

    /**
     * The adapter's own list, so later changes to the list passed to setItems do not show up here.
     */
    private val items = mutableListOf<MealPlanItem>()

    private fun openRecipe(item: MealPlan, view: View) {
        val intent = Intent(view.context, RecipeActivity::class.java)
        // Both extras use fixed string keys, and any reader has to use the same keys.
        intent.putExtra("com.talsaria.kitchenmate.recipe_api_id", item.recipeId)
        intent.putExtra("com.talsaria.kitchenmate.recipe_title", item.title)
        view.context.startActivity(intent)
    }

    private fun onDeleteClicked(item: MealPlan, view: View) {
        // The row is not removed here; the list changes only when setItems is called again.
        itemDeletedListener.invoke(item)
    }

    override fun onBindViewHolder(holder: MealPlanViewHolder, position: Int) {
        holder.titleView.text = items[position].mealPlan.title
        // Captured at bind time, so each listener acts on the item shown when the row was bound.
        val clickedItem = items[position].mealPlan
        holder.titleView.setOnClickListener { openRecipe(clickedItem, it) }
        holder.deleteButton.setOnClickListener { onDeleteClicked(clickedItem, it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MealPlanViewHolder {
        return MealPlanViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_single, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setItems(list: List<MealPlanItem>?) {
        items.clear()
        // A null list clears all rows rather than leaving the old ones.
        if (list == null) {
            notifyDataSetChanged()
            return
        }
        items.addAll(list)
        notifyDataSetChanged()
    }
}
