/*
 * Holds the title text view and the delete button of one list_item_single row, both looked up once
 * when the holder is created.
 */
package app.mealplan

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talsaria.kitchenmate_paleo.R

public class MealPlanViewHolder(item: View) : RecyclerView.ViewHolder(item) {

    val titleView: TextView = item.findViewById(R.id.textView_single_item)
    val deleteButton: ImageButton = item.findViewById(R.id.clearButton)
}
