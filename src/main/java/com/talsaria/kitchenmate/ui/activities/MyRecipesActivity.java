/*
 * Lists saved recipes from the my-recipes provider table, either all of them or only favorites
 * when the launching intent's is_favorites_list extra is true. onCreate reads that flag before
 * starting the loader, because onCreateLoader uses it to choose the query. Finished loads are
 * swapped into a CursorAdapter and, when they have rows, item clicks open RecipeActivity with the
 * recipe API id read from that cursor. Each row shows a name, a time text, a filled or outlined
 * heart and a Picasso thumbnail sized to the display width by a fixed item height.
 */
package com.talsaria.kitchenmate.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.BaseApplication;
import base.BaseActivity;
import app.kitchen.provider.KitchenContract;
import com.talsaria.kitchenmate.ui.recipeinfo.RecipeActivity;
import com.talsaria.kitchenmate_paleo.R;
import com.squareup.picasso.Picasso;

@SuppressWarnings("ConstantConditions")
public class MyRecipesActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    Picasso picasso;
    private ListView listView;
    private MyRecipesCursorAdapter adapter;
    private int imageHeight;
    private int imageWidth;
    /**
     * Stays false unless the intent sets the extra; it decides both the query and the toolbar
     * title.
     */
    private boolean favoritesOnly = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_recipes);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        BaseApplication.Companion.from(this).getAppComponent().injectMyRecipesActivity(this);

        Intent parentIntent = getIntent();
        // hasExtra guards the read, so an intent without the extra keeps the default title and the
        // unfiltered list.
        if (parentIntent != null && parentIntent.hasExtra("com.talsaria.kitchenmate.is_favorites_list")) {
            favoritesOnly = parentIntent.getBooleanExtra("com.talsaria.kitchenmate.is_favorites_list", false);
            if (favoritesOnly) {
                setTitle(R.string.favorite_recipes);
            }
        }

        listView = findViewById(R.id.list_view_my_recipes);
        adapter = new MyRecipesCursorAdapter(this, null, false);
        listView.setAdapter(adapter);
        // initLoader calls onCreateLoader when no loader with id 2 exists yet, and that call reads
        // favoritesOnly, so the flag must already be set here.
        getSupportLoaderManager().initLoader(2, null, this);

        Resources resources = getResources();
        imageHeight = (int) resources.getDimension(R.dimen.image_list_item_height);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        imageWidth = metrics.widthPixels;
    }

    private void openRecipe(
            Cursor cursor,
            AdapterView<?> parent,
            View view,
            int position,
            long rowId) {
        // Moves the shared cursor to the tapped row first; column 2 holds the recipe API id passed
        // to RecipeActivity.
        cursor.moveToPosition(position);
        long recipeApiId = cursor.getLong(2);
        Intent openRecipeIntent = new Intent(this, RecipeActivity.class);
        openRecipeIntent.putExtra("com.talsaria.kitchenmate.recipe_api_id", recipeApiId);
        startActivity(openRecipeIntent);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = KitchenContract.MyRecipesTable.contentUri;
        if (favoritesOnly) {
            // Binds the text 1 to the placeholder, so only rows whose isRecipeFavorite equals 1
            // load, the same value bindView draws as a filled heart.
            String[] query = new String[]{String.valueOf(1)};
            return new CursorLoader(this,
                    uri,
                    null,
                    "isRecipeFavorite=?",
                    query,
                    null);
        } else {
            return new CursorLoader(this,
                    uri,
                    null,
                    null,
                    null,
                    null);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
        // Click handling is attached only when the result has a row; the lambda keeps this cursor
        // for openRecipe.
        if (data.moveToFirst()) {
            listView.setOnItemClickListener((parent, view, position, id) ->
                    openRecipe(data, parent, view, position, id));
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clears the adapter's reference so it never reads a cursor the loader is about to close.
        adapter.swapCursor(null);
    }

    private class MyRecipesCursorAdapter extends CursorAdapter {
        MyRecipesCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
            super(context, cursor, autoRequery);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // attachToRoot is false because the ListView adds the row itself, while parent still
            // supplies layout parameters.
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_my_recipes, parent, false);
            view.setTag(new MyRecipesViewHolder(view));
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            MyRecipesViewHolder holder = (MyRecipesViewHolder) view.getTag();
            // Column 1 is the recipe name and column 4 a time text shown exactly as stored.
            holder.nameView.setText(cursor.getString(1));
            holder.timeView.setText(cursor.getString(4));
            int favorite = cursor.getInt(3);
            // Only the value 1 counts as favorite; 0 or any other value shows the outlined heart.
            if (favorite == 1) {
                holder.favoriteView.setImageResource(R.drawable.ic_favorite_white_24dp);
            } else {
                holder.favoriteView.setImageResource(R.drawable.ic_favorite_border_24dp);
            }
            // Column 5 holds an image URL: a null value shows the error icon, otherwise the URL is
            // resized to display width by item height and center-cropped, with a placeholder while
            // it loads.
            if (cursor.getString(5) != null) {
                String url = cursor.getString(5);
                picasso
                        .load(url)
                        .resize(imageWidth, imageHeight)
                        .placeholder(R.drawable.ic_image_placeholder_dark)
                        .centerCrop()
                        .into(holder.thumbnailView);
            } else {
                picasso
                        .load(R.drawable.ic_error_icon)
                        .into(holder.thumbnailView);
            }
        }

        /**
         * Plain holder kept in the row view's tag by newView, so bindView reuses the looked-up
         * views.
         */
        class MyRecipesViewHolder {
            final TextView nameView;
            final TextView timeView;
            final ImageView favoriteView;
            final ImageView thumbnailView;

            MyRecipesViewHolder(View itemView) {
                nameView = itemView.findViewById(R.id.text_view_my_recipe_name);
                timeView = itemView.findViewById(R.id.text_view_my_recipe_time);
                favoriteView = itemView.findViewById(R.id.image_view_view_my_recipe_favorite);
                thumbnailView = itemView.findViewById(R.id.image_view_recipe_list);
            }
        }
    }
}
