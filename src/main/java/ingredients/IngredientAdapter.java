/*
 * Binds a list of ingredient strings to rows, each with a name and an add button. A click runs
 * addToShoppingList with that row's text. It asks the kitchen content provider whether the
 * shopping-list table already has exactly that text, and either warns with a toast or inserts the
 * text. After an insert it notifies listeners through ShoppingListActivity and logs to analytics
 * when a tracker was given. All provider calls run on the thread that handles the click.
 */
package ingredients;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.talsaria.kitchenmate.ui.activities.ShoppingListActivity;
import com.talsaria.kitchenmate_paleo.R;

import java.util.ArrayList;
import java.util.List;

import analytics.AnalyticsTracker;
import app.kitchen.provider.KitchenContract;
import logging.Logger;

/**
 * Lists a recipe's ingredient lines; each row's button puts its line on the shopping list.
 */
public class IngredientAdapter extends RecyclerView.Adapter<IngredientAdapter.IngredientViewHolder> {

    /**
     * This column is used both for the duplicate check and for the insert, so the two always agree
     * on the name.
     */
    private static final String INGREDIENT_COLUMN = "ingredient";

    private final Context context;
    private final List<String> ingredients;
    private final AnalyticsTracker analytics;

    /**
     * Keeps the given list itself; a null list shows no rows.
     */
    public IngredientAdapter(Context context, List<String> ingredients, AnalyticsTracker analytics) {
        this.context = context;
        // Later changes to the caller's list show up only after the caller notifies the adapter.
        this.ingredients = ingredients != null ? ingredients : new ArrayList<>();
        this.analytics = analytics;
    }

    /**
     * Inserts the line into the shopping list unless the list already holds that exact text, then
     * tells shopping-list listeners and logs the choice.
     */
    private void addToShoppingList(String ingredient) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = KitchenContract.ShoppingListTable.contentUri;
        String[] columns = {INGREDIENT_COLUMN};
        String selection = INGREDIENT_COLUMN + " = ?";
        String[] selectionArgs = {ingredient};
        boolean present = false;
        // The bound "?" argument matches the text exactly, so "2 eggs" and "2 Eggs" count as
        // different lines; a null cursor counts as not present.
        Cursor cursor = resolver.query(uri, columns, selection, selectionArgs, null);
        if (cursor != null) {
            try {
                present = cursor.getCount() > 0;
            } finally {
                cursor.close();
            }
        }
        if (present) {
            Toast.makeText(context, R.string.warn_ingredient_in_list, Toast.LENGTH_SHORT).show();
            return;
        }
        ContentValues values = new ContentValues();
        values.put(INGREDIENT_COLUMN, ingredient);
        resolver.insert(uri, values);
        Logger.log("Added to shopping list: %s", ingredient);
        ShoppingListActivity.notifyShoppingListUpdated(context);
        Toast.makeText(context, context.getString(R.string.cooking_ingredient_added, ingredient),
                Toast.LENGTH_SHORT).show();
        if (analytics != null) {
            // Analytics is logged only after a real insert, never for a duplicate.
            analytics.logSelectContent("add_to_shopping_list", ingredient, analytics.getButtonType());
        }
    }

    @Override
    public IngredientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_ingredient, parent, false);
        return new IngredientViewHolder(view);
    }

    @Override
    public void onBindViewHolder(IngredientViewHolder holder, int position) {
        String ingredient = ingredients.get(position);
        holder.nameView.setText(ingredient);
        // The listener captures this row's text, so a recycled holder gets a new listener with its
        // new text on every bind.
        holder.addButton.setOnClickListener(v -> {
            // A null or empty line does nothing when clicked.
            if (ingredient != null && !ingredient.isEmpty()) {
                addToShoppingList(ingredient);
            }
        });
    }

    @Override
    public int getItemCount() {
        return ingredients.size();
    }

    static class IngredientViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final Button addButton;

        IngredientViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.text_view_ingredient);
            addButton = itemView.findViewById(R.id.button_add_to_shopping_list);
        }
    }
}
