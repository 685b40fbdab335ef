/*
 * Shows the shopping list table from the content provider and lets the user add, tick off and
 * delete ingredients. A CursorLoader feeds an adapter whose rows keep each item's _id in view
 * tags; the check box and delete button handlers use that id to update or delete the row through
 * the ContentResolver. Every change sends the shopping-list-updated broadcast, and tick and delete
 * actions are also logged to analytics. New ingredients come from a dialog opened by the floating
 * button and are inserted only when the same text is not already listed.
 */
package com.talsaria.kitchenmate.ui.activities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import base.BaseActivity;
import app.kitchen.provider.KitchenContract;
import com.talsaria.kitchenmate_paleo.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ShoppingListActivity extends BaseActivity implements
        LoaderManager.LoaderCallbacks<Cursor> {

    private ShoppingListCursorAdapter adapter;

    /**
     * Has the DialogInterface.OnClickListener shape so it can serve as the cancel button's
     * handler; it only closes the dialog.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Static and public so any context can announce a change; the intent sets only this action, so
     * the receivers registered for it decide what reacts.
     */
    public static void notifyShoppingListUpdated(Context context) {
        context.sendBroadcast(new Intent("com.talsaria.kitchenmate.ACTION_SHOPPING_LIST_UPDATED"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ListView listView = findViewById(R.id.shopping_list_recycler_view);
        adapter = new ShoppingListCursorAdapter(this);
        listView.setAdapter(adapter);
        FloatingActionButton actionButton = findViewById(R.id.fab);
        // The method reference fits View.OnClickListener, so each tap builds and shows a new add
        // dialog.
        actionButton.setOnClickListener(this::showAddIngredientDialog);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Id 1 names this loader in the activity's LoaderManager; onCreateLoader ignores both the
        // id and the args.
        getSupportLoaderManager().initLoader(1, null, this);

    }

    private void showAddIngredientDialog(View view) {
        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a root because the dialog supplies the container; the EditText found
        // here is captured by the OK handler and read only when OK is tapped.
        View dialogView = inflater.inflate(R.layout.dialog_ingredient_addition_dialog, null);
        EditText editText = dialogView.findViewById(R.id.edit_text_ingredient_shopping_list);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setView(dialogView)
                .setTitle(R.string.add_ingredient_to_shopping_list)
                .setPositiveButton(R.string.ok, (dialog, which) -> addIngredient(editText, dialog, which))
                .setNegativeButton(R.string.cancel, ShoppingListActivity::dismissDialog);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void addIngredient(EditText editText, DialogInterface dialog, int which) {
        // Empty input adds nothing; non-empty text is first looked up by exact match on the
        // ingredient column.
        if (!TextUtils.isEmpty(editText.getText())) {
            ContentResolver resolver = getContentResolver();
            Uri uri = KitchenContract.ShoppingListTable.contentUri;
            String[] columns = {"ingredient"};
            String selection = "ingredient =?";
            String[] selectionArgs = {editText.getText().toString()};
            Cursor checkCursor = resolver.query(uri, columns, selection, selectionArgs, null);

            // A match, such as entering eggs while eggs is already listed, only shows the warning;
            // a null cursor counts as no match, so the insert goes ahead.
            if (checkCursor != null && checkCursor.getCount() != 0) {
                Toast.makeText(this, getString(R.string.warn_ingredient_in_list), Toast.LENGTH_LONG).show();
            } else {
                ContentValues contentValues = new ContentValues();
                contentValues.put("ingredient", editText.getText().toString());
                getContentResolver().insert(uri, contentValues);
                notifyShoppingListUpdated(this);
            }
            // Closed after either branch, since the cursor served only for its row count.
            if (checkCursor != null) checkCursor.close();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = KitchenContract.ShoppingListTable.contentUri;
        // Null projection, selection and sort load all columns of all rows; bindView reads columns
        // 0, 1 and 3 by index.
        return new CursorLoader(this, uri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The loader owns this cursor, and swapCursor hands it over without closing the previous
        // one.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Clears the adapter's reference so it never reads a cursor the loader is about to close.
        adapter.swapCursor(null);
    }

    private class ShoppingListCursorAdapter extends CursorAdapter {

        ShoppingListCursorAdapter(Context context) {
            super(context, null, false);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Create a new view
            View view = LayoutInflater.from(context).inflate(
                    R.layout.list_item_shopping_list,
                    parent,
                    false);
            view.setTag(new ShoppingListViewHolder(view));
            return view;
        }

        private void setItemPurchased(Context context, CompoundButton buttonView, boolean isChecked) {
            // The tag is the row's _id, stored by bindView before this listener is set; the cast
            // unboxes that Integer.
            int id = (int) buttonView.getTag();
            ContentValues values = new ContentValues();
            // Stores 1 for checked and 0 for unchecked, the values bindView compares against 1
            // when restoring the box.
            values.put("isPurchased", isChecked ? 1 : 0);
            String selection = "_id=?";
            String[] selectionArgs = {String.valueOf(id)};
            context.getContentResolver().update(KitchenContract.ShoppingListTable.contentUri, values, selection, selectionArgs);
            notifyShoppingListUpdated(ShoppingListActivity.this);
            // Logs the new state as the text true or false.
            analyticsHelper.logSelectContent("shopping_list_item_checked", Boolean.toString(isChecked), analyticsHelper.getButtonType());
        }

        private void deleteItem(Context context, View view) {
            // Reads the _id that bindView stored on this button, so the delete removes only that
            // row.
            int id = (int) view.getTag();
            String selection = "_id=?";
            String[] selectionArgs = {String.valueOf(id)};
            context.getContentResolver()
                    .delete(KitchenContract.ShoppingListTable.contentUri, selection, selectionArgs);
            notifyShoppingListUpdated(ShoppingListActivity.this);
            analyticsHelper.logSelectContent("delete_shopping_item", String.valueOf(id), analyticsHelper.getButtonType());
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final ShoppingListViewHolder holder = (ShoppingListViewHolder) view.getTag();

            // Column 1 is the ingredient name, column 3 the purchased flag and column 0 the _id.
            String itemName = cursor.getString(1);
            holder.nameView.setText(itemName);

            int purchasedFlag = cursor.getInt(3);
            // Rows are recycled: the previous row's listener is dropped before the box shows this
            // row's state, then tags and listeners are reset to point at this row's _id.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(purchasedFlag == 1);
            holder.checkBox.setTag(cursor.getInt(0));
            holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                    setItemPurchased(context, buttonView, isChecked));

            // Binding raises no click, so unlike the check box this listener can be replaced
            // without clearing it first.
            holder.deleteButton.setTag(cursor.getInt(0));
            holder.deleteButton.setOnClickListener(button ->
                    deleteItem(context, button)
            );
        }

        /**
         * Plain holder kept in the row view's tag by newView, so bindView reuses the looked-up
         * views.
         */
        class ShoppingListViewHolder {
            final TextView nameView;
            final CheckBox checkBox;
            final ImageButton deleteButton;

            ShoppingListViewHolder(View itemView) {
                nameView = itemView.findViewById(R.id.text_view_shopping_list);
                checkBox = itemView.findViewById(R.id.checkbox_shopping_list);
                deleteButton = itemView.findViewById(R.id.delete_button_shopping_list);
            }
        }
    }
}
