/*
 * Shows the steps of one instruction set in a RecyclerView. Each row is inflated from
 * list_item_step and bound with the step's number, formatted through the cooking_step_number
 * string, and the step's text. The adapter keeps the list it is given as its own reference, so
 * later changes by the caller show only after the adapter is notified.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talsaria.kitchenmate_paleo.R;

import java.util.ArrayList;

import app.recipe.InstructionStep;

/**
 * Lists the steps of one instruction set, each with its number and text.
 */
public class StepAdapter extends RecyclerView.Adapter<StepAdapter.StepViewHolder> {

    private final Context context;
    private final ArrayList<InstructionStep> steps;

    /**
     * Keeps the given list itself; a null list shows no rows.
     */
    public StepAdapter(Context context, ArrayList<InstructionStep> steps) {
        this.context = context;
        // Using an empty list instead of null lets getItemCount and onBindViewHolder skip null
        // checks.
        this.steps = steps != null ? steps : new ArrayList<>();
    }

    @Override
    public StepViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_step, parent, false);
        return new StepViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StepViewHolder holder, int position) {
        InstructionStep step = steps.get(position);
        // The number comes from the step itself, not from the row position, so a list whose first
        // step is numbered 2 shows 2 on its first row.
        holder.numberView.setText(context.getString(R.string.cooking_step_number, step.getNumber()));
        holder.textView.setText(step.getStep());
    }

    @Override
    public int getItemCount() {
        return steps.size();
    }

    static class StepViewHolder extends RecyclerView.ViewHolder {
        final TextView numberView;
        final TextView textView;

        StepViewHolder(View itemView) {
            super(itemView);
            // Both views are looked up once per holder, so binding a recycled row does no further
            // searching.
            numberView = itemView.findViewById(R.id.text_view_step_number);
            textView = itemView.findViewById(R.id.text_view_step_text);
        }
    }
}
