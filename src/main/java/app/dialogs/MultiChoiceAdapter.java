/*
 * Shows one checkbox per cursor row and writes each tick straight back to the content provider.
 * bindView labels the checkbox from column 1, checks it when column 2 equals 1, and attaches a
 * click listener. updateChecked then stores the new state in valueColumn for the rows whose
 * whereColumn equals the checkbox text. newView creates each row view and keeps a
 * MultiChoiceHolder in its tag for bindView to reuse.
 */
package app.dialogs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;

import com.talsaria.kitchenmate_paleo.R;

class MultiChoiceAdapter extends CursorAdapter {

    private final Uri contentUri;
    private final String whereColumn;
    private final String valueColumn;

    public MultiChoiceAdapter(Context context, Cursor cursor, boolean autoRequery, String whereColumn, String valueColumn, Uri contentUri) {
        super(context, cursor, autoRequery);
       this.whereColumn = whereColumn;
       this.valueColumn = valueColumn;
       this.contentUri = contentUri;
    }

    private static class MultiChoiceHolder {
        final CheckBox checkBox;
        MultiChoiceHolder(View view) {
            checkBox = view.findViewById(R.id.checkBox_multiChoice);
       }
  }

  /**
   * The row is found by its visible label rather than an id, so all rows sharing a name are
   * updated together. isChecked is read inside the click listener, after the CheckBox has already
   * toggled, so it gives the new state.
   */
  private void updateChecked(Context context, View view) {
        CheckBox checkBox = (CheckBox) view;
        String name = checkBox.getText().toString();

        String selection = whereColumn + "=?";
        String[] selectionArgs = {name};

        ContentValues values = new ContentValues();
        values.put(valueColumn, checkBox.isChecked());
        context.getContentResolver().update(contentUri, values, selection, selectionArgs);
  }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        MultiChoiceHolder holder = (MultiChoiceHolder) view.getTag();
        String name = cursor.getString(1);
        boolean isChecked = cursor.getInt(2) == 1;
        holder.checkBox.setText(name);
        holder.checkBox.setChecked(isChecked);
        holder.checkBox.setOnClickListener((clicked) -> {
            updateChecked(context, clicked);
        });
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_multi_choice, parent, false);
        MultiChoiceHolder holder = new MultiChoiceHolder(view);
        view.setTag(holder);
        return view;
    }
}
