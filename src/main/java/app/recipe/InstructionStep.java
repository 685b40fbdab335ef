/*
 * Holds one numbered instruction step with its text and the ingredients it uses, moving those
 * ingredients between org.json and Ingredient objects. loadIngredients fills the list from a step
 * object's "ingredients" array, and ingredientsToJson writes it back in the same id, name and
 * image shape, so the two round-trip.
 */
package app.recipe;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstructionStep {
    private int number;
    private String step;
    private ArrayList<Ingredient> ingredients;

    public String getStep() {
        return step;
    }

    /**
     * Expects loadIngredients to have run, since it is the only code here that creates the list.
     */
    public JSONArray ingredientsToJson() throws JSONException {
        JSONArray jsonIngredients = new JSONArray();
        for (Ingredient ingredient : ingredients) {
            JSONObject jsonIngredient = new JSONObject();
            jsonIngredient.put("id", ingredient.getId());
            jsonIngredient.put("name", ingredient.getName());
            jsonIngredient.put("image", ingredient.getImage());
            jsonIngredients.put(jsonIngredient);
        }

        return jsonIngredients;
    }

    public int getNumber() {
        return number;
    }

    public void setStep(String step) {
        this.step = step;
    }

    /**
     * Starts from a new list on each call; if a field is missing or of the wrong type, the error
     * is printed and the ingredients read before it are kept.
     */
    public void loadIngredients(JSONObject jsonStep) {
        try {
            ingredients = new ArrayList<>();
            JSONArray jsonIngredients = jsonStep.getJSONArray("ingredients");
            for (int i = 0; i < jsonIngredients.length(); i++) {
                JSONObject jsonIngredient = jsonIngredients.getJSONObject(i);
                Ingredient ingredient = new Ingredient();
                // The id is read as an int and then widened to the long field.
                ingredient.setId(jsonIngredient.getInt("id"));
                ingredient.setName(jsonIngredient.getString("name"));
                ingredient.setImage(jsonIngredient.getString("image"));
                ingredients.add(ingredient);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
