/*
 * Lists past cooking sessions from the recipe history provider table and opens the chosen recipe
 * in RecipeActivity. onCreate attaches an initially empty CursorAdapter and starts a CursorLoader;
 * each finished load swaps the new cursor into the adapter and, when it has rows, routes item
 * clicks to read the recipe id from that same cursor. Rows show a name, the time elapsed between
 * two stored timestamps, the start date and a thumbnail resized to the display width by a fixed
 * item height.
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
import utils.RecipeUtils;
import com.talsaria.kitchenmate.ui.recipeinfo.RecipeActivity;
import com.talsaria.kitchenmate_paleo.R;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;

public class HistoryActivity extends BaseActivity implements
        LoaderManager.LoaderCallbacks<Cursor> {

    Picasso picasso;
    private ListView listView;
    private HistoryCursorAdapter adapter;
    private int imageHeight;
    private int imageWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // picasso is never assigned in this class, so it relies on this injection, and bindView
        // uses it for every row.
        BaseApplication.Companion.from(this).getAppComponent().injectHistoryActivity(this);

        listView = findViewById(R.id.list_view_history);
        adapter = new HistoryCursorAdapter(this, null, false);
        listView.setAdapter(adapter);

        // Id 3 names this loader in the activity's LoaderManager; onCreateLoader ignores both the
        // id and the args.
        getSupportLoaderManager().initLoader(3, null, this);

        Resources resources = getResources();
        // imageHeight and imageWidth are the pixel size Picasso resizes every thumbnail to.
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
        // The cursor is shared with the adapter, so it is first moved to the tapped row; column 1
        // holds the recipe API id.
        cursor.moveToPosition(position);
        long recipeApiId = cursor.getLong(1);
        Intent openRecipeIntent = new Intent(this, RecipeActivity.class);
        openRecipeIntent.putExtra("com.talsaria.kitchenmate.recipe_api_id", recipeApiId);
        startActivity(openRecipeIntent);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = KitchenContract.RecipeHistoryTable.contentUri;
        // Null projection, selection and sort load every column of every row, and the fixed column
        // indexes used below depend on that column order.
        return new CursorLoader(this,
                uri,
                null,
                null,
                null,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor leaves the previous cursor open, since the loader owns and closes the cursors
        // it delivers.
        adapter.swapCursor(data);
        // Only a result with at least one row sets the click listener; the lambda keeps this
        // cursor for openRecipe to reposition on each tap.
        if (data.moveToFirst()) {
            listView.setOnItemClickListener((parent, view, position, rowId) ->
                    openRecipe(data, parent, view, position, rowId));
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes the cursor, so no later bind
        // reads a closed cursor.
        adapter.swapCursor(null);
    }

    private class HistoryCursorAdapter extends CursorAdapter {

        HistoryCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
            super(context, cursor, autoRequery);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Create a new view
            View view = LayoutInflater.from(context).inflate(
                    R.layout.list_item_recipe_history,
                    null);
            view.setTag(new HistoryViewHolder(view));
            return view;
        }

        private String formatDuration(long startTime, long endTime) {
            // Elapsed time is end minus start: start 1000 and end 61000 pass 60000 to
            // RecipeUtils.formatTime.
            return RecipeUtils.formatTime(endTime - startTime);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            HistoryViewHolder holder = (HistoryViewHolder) view.getTag();
            holder.nameView.setText(cursor.getString(2));
            holder.timeView.setText(formatDuration(cursor.getLong(3), cursor.getLong(4)));
            // Column 3 is the start time, which DateFormat reads as epoch milliseconds and shows
            // in the default locale's date style.
            holder.dateView.setText(
                    DateFormat.getDateInstance().format(cursor.getLong(3)));

            // Column 1 again supplies the recipe id, here combined with the size text; a null URI
            // falls through to the error icon.
            Uri imageUri = RecipeUtils.buildImageUri(cursor.getInt(1), "480x360");

            if (imageUri != null) {
                // Resizes to display width by item height and center-crops to fill it, showing the
                // placeholder until the image arrives.
                picasso
                        .load(imageUri)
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
        class HistoryViewHolder {
            final TextView nameView;
            final TextView timeView;
            final TextView dateView;
            final ImageView thumbnailView;

            HistoryViewHolder(View itemView) {
                nameView = itemView.findViewById(R.id.text_view_history_name);
                timeView = itemView.findViewById(R.id.text_view_history_time);
                dateView = itemView.findViewById(R.id.text_view_history_date);
                thumbnailView = itemView.findViewById(R.id.image_view_recipe_list);
            }
        }
    }
}
