/*
 * Shows a scrolling list of diets, each row pairing a title from ApiConstants.PossibleDiets with
 * an HTML description taken from string resources. onCreate builds the two lists in matching order
 * and hands both to an inner RecyclerView adapter, which binds the title and the description found
 * at the same position.
 */
package com.talsaria.kitchenmate.ui.activities;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talsaria.kitchenmate.spoonapi.ApiConstants;
import com.talsaria.kitchenmate_paleo.R;

import java.util.ArrayList;
import java.util.Collections;

public class DietaryDetailsActivity extends AppCompatActivity {

    /**
     * Html.fromHtml turns the resource's markup into styled text, so the TextView shows its
     * formatting instead of raw tags.
     */
    private void addDescription(ArrayList<Spanned> descriptions, int resId) {
        descriptions.add(Html.fromHtml(getString(resId)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dietary_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        RecyclerView recyclerView = findViewById(R.id.listView_dietary_details);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ArrayList<String> dietDescriptionTitleList = new ArrayList<>();
        ArrayList<Spanned> dietDescriptionList = new ArrayList<>();
        // Titles are copied in array order, and index 0 is shown with paleo_desc and index 1 with
        // primal_desc, so these add calls must follow the order of PossibleDiets.
        Collections.addAll(dietDescriptionTitleList, ApiConstants.PossibleDiets);

        addDescription(dietDescriptionList, R.string.paleo_desc);
        addDescription(dietDescriptionList, R.string.primal_desc);
        recyclerView.setAdapter(new DietaryDetailsAdapter(dietDescriptionTitleList, dietDescriptionList));
    }

    private class DietaryDetailsAdapter extends RecyclerView.Adapter<DietaryDetailsAdapter.DietaryDetailViewHolder> {
        private final ArrayList<String> titles;
        private final ArrayList<Spanned> descriptions;

        DietaryDetailsAdapter(ArrayList<String> titles, ArrayList<Spanned> descriptions) {
            this.titles = titles;
            this.descriptions = descriptions;
        }

        @Override
        public int getItemCount() {
            // The count comes from titles alone, so descriptions must hold at least as many
            // entries; a third title with only two descriptions would make onBindViewHolder throw
            // IndexOutOfBoundsException at position 2.
            return titles.size();
        }

        @Override
        public void onBindViewHolder(DietaryDetailViewHolder holder, int position) {
            holder.titleView.setText(titles.get(position));
            holder.descriptionView.setText(descriptions.get(position));
        }

        @Override
        public DietaryDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row view itself; parent is still
            // passed so the layout's own parameters apply.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_diet_details, parent, false);
            return new DietaryDetailViewHolder(view);
        }

        /**
         * Looks up the two text views once per inflated row, so rebinding a recycled row skips
         * searching the view tree.
         */
        class DietaryDetailViewHolder extends RecyclerView.ViewHolder {
            final TextView titleView;
            final TextView descriptionView;

            DietaryDetailViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.textView_diet_title);
                descriptionView = itemView.findViewById(R.id.textView_diet_description);

            }
        }
    }
}
