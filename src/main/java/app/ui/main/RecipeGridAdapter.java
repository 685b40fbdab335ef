/*
 * Fills recipe grid cells from a cursor over the cached recipes. newView inflates a cell and
 * stores a ViewHolder in its tag. bindView reads the title and imageUrl columns by name and loads
 * the image through the component's Picasso. CursorAdapter reuses cells, so bindView sets both
 * views every time.
 */
package app.ui.main;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.talsaria.kitchenmate_paleo.R;

import app.BaseApplication;

/**
 * Grid cells for the joined recipe cache (columns as RecipeCacheComplexTable.projection): the
 * recipe's image and its title.
 */
public class RecipeGridAdapter extends CursorAdapter {

    public RecipeGridAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
    }

    private static class ViewHolder {
        final ImageView imageView;
        final TextView titleView;

        ViewHolder(View view) {
            imageView = view.findViewById(R.id.image_view_grid_item);
            titleView = view.findViewById(R.id.text_view_grid_item_title);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_item_recipe, parent, false);
        // The tagged holder saves bindView from calling findViewById for every cell.
        view.setTag(new ViewHolder(view));
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // getColumnIndexOrThrow throws if the cursor lacks the title or imageUrl column.
        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        String imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("imageUrl"));
        holder.titleView.setText(title);

        // The Picasso instance is taken from the app component on every bind.
        Picasso picasso = BaseApplication.Companion.from(view.getContext())
                .getAppComponent().getPicasso();
        if (TextUtils.isEmpty(imageUrl)) {
            // A recycled cell may still have a request running for its previous recipe.
            picasso.cancelRequest(holder.imageView);
            holder.imageView.setImageResource(R.drawable.ic_image_placeholder_dark);
        } else {
            // Loading into the view replaces any earlier request for it. The same placeholder
            // covers both loading and failure.
            picasso.load(imageUrl)
                    .placeholder(R.drawable.ic_image_placeholder_dark)
                    .error(R.drawable.ic_image_placeholder_dark)
                    .fit()
                    .centerCrop()
                    .into(holder.imageView);
        }
    }
}
