/*
 * Holds one recipe and moves it between three forms: the API model objects, org.json trees, and a
 * row of the recipes table reached through a content resolver. populate and populateInstructions
 * fill the fields from API data and keep JSON copies in recipeJson and instructionsJson, while
 * readFromCursor rebuilds the same state from a stored row. save turns the in-memory lists back
 * into JSON, then inserts the row or updates the one with the same apiRecipeId. Calorie and
 * macronutrient values are derived from recipeJson by extractNutrients, so they exist only after
 * populate or readFromCursor has set it.
 */
package app.recipe;

import com.google.gson.Gson;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;

import app.kitchen.provider.KitchenContract;

import com.talsaria.kitchenmate.spoonapi.kotlinmodel.AnalyzedInstructionsItem;
import com.talsaria.kitchenmate.spoonapi.kotlinmodel.ExtendedIngredientsItem;
import com.talsaria.kitchenmate.spoonapi.kotlinmodel.NutrientsItem;
import com.talsaria.kitchenmate.spoonapi.kotlinmodel.RecipeInformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Recipe {
    /**
     * Order matters because readFromCursor reads by index: position 0 is title, 6 and 7 are the
     * two JSON texts and 17 is healthScore, so a cursor built from this projection lines up with
     * those indices.
     */
    public final static String COLUMN_NAMES[] = {"title", "apiRecipeId", "isRecipeFavorite", "readyInMinutes", "imageUrl", "imageType",
            "ingredientsJsonText", "instructionsJsonText", "simpleInstructions", "sourceUrl", "creditText", "specialQualities",
            "veryPopular", "weightWatcherSmartPoints", "servings", "aggregateLikes", "spoonacularScore", "healthScore"};

    private String title;
    private String readyInMinutes;
    private ArrayList<String> extendedIngredients;
    /**
     * Maps each instruction group's name to its ordered steps; a repeated name keeps only the last
     * group, and as a HashMap it does not keep the groups' input order.
     */
    private Map<String, ArrayList<InstructionStep> > analyzedInstructions;

    private String instructions;

    private String imageUrl;
    private String imageType;

    private String sourceUrl;

    private String creditText;

    /**
     * JSON form of the whole recipe; save stores all of it in the ingredientsJsonText column, not
     * only the ingredients.
     */
    private JSONObject recipeJson;
    /**
     * save calls toString on this array, so it must be set before save runs.
     */
    private JSONArray instructionsJson;

    private String specialQualities;

    private boolean veryPopular;

    /**
     * Boxed so populate can store null when the API gives no value.
     */
    private Integer weightWatcherSmartPoints;
    private Integer servings;
    private Integer aggregateLikes;
    private Integer spoonacularScore;
    private Integer healthScore;

    private List<NutrientsItem> nutrients;

    /**
     * Set only by extractNutrients; each stays null when no nutrient with the matching label is
     * found.
     */
    private Double calories;
    private Double carbohydrates;
    private Double protein;
    private Double fat;

    private long apiRecipeId;

    private boolean favorite;

    public Recipe() {
    }

    /**
     * Replaces the map with one entry per array element, keyed by its "name" and holding its
     * "steps" in array order; a missing key throws to the caller and leaves the map partly filled.
     */
    private void parseAnalyzedInstructions(JSONArray instructions) throws JSONException {
        analyzedInstructions = new HashMap<>();
        for (int i = 0; i < instructions.length(); i++) {
            JSONObject jsonInstruction = instructions.getJSONObject(i);
            ArrayList<InstructionStep> instructionSteps = new ArrayList<>();
            JSONArray jsonSteps = jsonInstruction.getJSONArray("steps");
            for (int j = 0; j < jsonSteps.length(); j++) {
                JSONObject jsonStep = jsonSteps.getJSONObject(j);
                InstructionStep instructionStep = new InstructionStep();
                instructionStep.setNumber(jsonStep.getInt("number"));
                instructionStep.setStep(jsonStep.getString("step"));
                // Each step reads its own "ingredients" array, and a failure there is caught
                // inside the step, so it does not stop this loop.
                instructionStep.loadIngredients(jsonStep);
                instructionSteps.add(instructionStep);
            }
            analyzedInstructions.put(jsonInstruction.getString("name"), instructionSteps);
        }
    }

    @SneakyThrows
    private void writeExtendedIngredients() {
        JSONArray jsonIngredients = new JSONArray();
        if (extendedIngredients != null) {
            for (String extendedIngredient : extendedIngredients) {
                JSONObject jsonIngredient = new JSONObject();
                jsonIngredient.put("originalString", extendedIngredient);
                jsonIngredients.put(jsonIngredient);
            }
            recipeJson.put("extendedIngredients", jsonIngredients);
        }
    }

    /**
     * Rebuilds instructionsJson from the map as an array of {name, steps: [{number, step,
     * ingredients}]}, the shape parseAnalyzedInstructions reads; when the map is null the existing
     * instructionsJson is kept.
     */
    @SneakyThrows
    private void writeAnalyzedInstructions() {
        JSONArray jsonRecipeInstructions = new JSONArray();
        if (analyzedInstructions != null) {
            for (Map.Entry<String, ArrayList<InstructionStep> > pair : analyzedInstructions.entrySet()) {
                ArrayList<InstructionStep> steps = pair.getValue();

                JSONObject jsonInstructions = new JSONObject();
                jsonInstructions.put("name", pair.getKey());
                JSONArray jsonSteps = new JSONArray();
                for (InstructionStep step : steps) {
                    JSONObject jsonStep = new JSONObject();
                    jsonStep.put("number", step.getNumber());
                    jsonStep.put("step", step.getStep());
                    jsonStep.put("ingredients", step.ingredientsToJson());
                    jsonSteps.put(jsonStep);
                }
                jsonInstructions.put("steps", jsonSteps);
                jsonRecipeInstructions.put(jsonInstructions);
            }
            instructionsJson = jsonRecipeInstructions;
        }
    }

    /**
     * A null flag counts as false, so only a true value adds the label.
     */
    private void appendFlag(StringBuilder sb, Boolean flag, String label, String separator) {
        if (flag != null && flag) {
            sb.append(label).append(separator);
        }
    }

    /**
     * For a flag given as text: only "yes", in any letter case, adds the label.
     */
    private void appendYesFlag(StringBuilder sb, String value, String label, String separator) {
        if (value != null && value.equalsIgnoreCase("yes")) {
            sb.append(label).append(separator);
        }
    }

    /**
     * Each label keeps its trailing separator, so vegan and glutenFree give "vegan, glutenFree, ",
     * and no flags give an empty string.
     */
    private String buildDietFlags(RecipeInformation recipeInfo) {
        StringBuilder sb = new StringBuilder();
        appendFlag(sb, recipeInfo.getVegetarian(), "vegetarian", ", ");
        appendFlag(sb, recipeInfo.getVegan(), "vegan", ", ");
        appendFlag(sb, recipeInfo.getGlutenFree(), "glutenFree", ", ");
        appendFlag(sb, recipeInfo.getDairyFree(), "dairyFree", ", ");
        appendFlag(sb, recipeInfo.getVeryHealthy(), "veryHealthy", ", ");
        appendFlag(sb, recipeInfo.getCheap(), "cheap", ", ");
        appendFlag(sb, recipeInfo.getSustainable(), "sustainable", ", ");
        appendYesFlag(sb, recipeInfo.getGaps(), "gaps", ", ");
        appendFlag(sb, recipeInfo.getLowFodmap(), "lowFodmap", ", ");
        appendFlag(sb, recipeInfo.getKetogenic(), "ketogenic", ", ");
        appendFlag(sb, recipeInfo.getWhole30(), "whole30", ", ");

        return sb.toString();
    }

    /**
     * Round-trips recipeJson through Gson into the API model to reach its nutrient list. Labels
     * must match exactly, a repeated label keeps its last amount, and a label that is absent
     * leaves its field as it was.
     */
    private void extractNutrients() {
        try {
            // Any failure, including a null recipeJson or a switch on a null label, is caught
            // below, so the nutrient fields may end up only partly set.
            RecipeInformation recipeInfo = new Gson().fromJson(recipeJson.toString(), RecipeInformation.class);
            // The assignment inside the condition also stores the list in the nutrients field.
            if (recipeInfo.getNutrition() != null && (nutrients = recipeInfo.getNutrition().getNutrients()) != null) {
                for (int i = 0; i < nutrients.size(); i++) {
                    NutrientsItem nutrient = nutrients.get(i);
                    switch (nutrient.getLabel()) {
                        case "Calories":
                            calories = nutrient.getAmount();
                            break;
                        case "Carbohydrates":
                            carbohydrates = nutrient.getAmount();
                            break;
                        case "Protein":
                            protein = nutrient.getAmount();
                            break;
                        case "Fat":
                            fat = nutrient.getAmount();
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads "originalString" from each element of "extendedIngredients" and skips elements without
     * it, so the result can be shorter than the array; returns null if the array is missing or an
     * element is not an object.
     */
    private static ArrayList<String> parseExtendedIngredients(JSONObject recipeJson)  {
        JSONArray jsonIngredients = null;
        try {
            jsonIngredients = recipeJson.getJSONArray("extendedIngredients");
            ArrayList<String> extendedIngredients = new ArrayList<>();
            for (int i = 0; i < jsonIngredients.length(); i++) {
                JSONObject jsonIngredient = jsonIngredients.getJSONObject(i);
                if (jsonIngredient.has("originalString")) {
                    String currentIngredient = jsonIngredient.getString("originalString");
                    extendedIngredients.add(currentIngredient);
                }
            }

            return extendedIngredients;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Keeps input order with one entry per item, and a null original stays as a null entry;
     * populate checks the list for null before calling.
     */
    private static ArrayList<String> toOriginalStrings(List<ExtendedIngredientsItem> ingredients) {
        ArrayList<String> extendedIngredients = new ArrayList<>();
        for (ExtendedIngredientsItem ingredient : ingredients) {
            extendedIngredients.add(ingredient.getOriginal());
        }
        return extendedIngredients;
    }

    public String getReadyInMinutes() {
        return readyInMinutes;
    }

    public String getTitle() {
        return title;
    }

    public Integer getWeightWatcherSmartPoints() {
        return weightWatcherSmartPoints;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * Writes the in-memory lists back to JSON first so the stored texts match them; recipeJson and
     * instructionsJson must already be set, either by populate plus populateInstructions or by
     * readFromCursor.
     */
    public void save(Context context) throws JSONException {
        writeExtendedIngredients();
        writeAnalyzedInstructions();

        ContentValues cv = new ContentValues();
        cv.put("title", title);
        cv.put("apiRecipeId", apiRecipeId);
        // Stored as a boolean; readFromCursor treats the value 1 as true.
        cv.put("isRecipeFavorite", favorite);
        cv.put("readyInMinutes", readyInMinutes);
        cv.put("imageUrl", imageUrl);
        cv.put("imageType", imageType);
        cv.put("simpleInstructions", instructions);
        cv.put("sourceUrl", sourceUrl);
        cv.put("creditText", creditText);
        cv.put("specialQualities", specialQualities);
        cv.put("veryPopular", veryPopular);
        cv.put("weightWatcherSmartPoints", weightWatcherSmartPoints);
        cv.put("servings", servings);
        cv.put("aggregateLikes", aggregateLikes);
        cv.put("spoonacularScore", spoonacularScore);
        cv.put("healthScore", healthScore);

        // readFromCursor derives both the ingredient strings and the nutrients from this one
        // column.
        cv.put("ingredientsJsonText", recipeJson.toString());
        cv.put("instructionsJsonText", instructionsJson.toString());

        try {
            context.getContentResolver().insert(KitchenContract.MyRecipesTable.contentUri, cv);
        } catch (SQLiteConstraintException e) {
            // The recipe is already stored, so update the existing row instead
            String apiRecipeIdArg = String.valueOf(apiRecipeId);
            // The placeholder is bound to the id as text, so the rows with this apiRecipeId are
            // the ones updated.
            String selection = "apiRecipeId=?";
            context.getContentResolver().update(
                    KitchenContract.MyRecipesTable.contentUri, cv, selection, new String[]{apiRecipeIdArg});
        }
    }

    /**
     * Copies API data into the fields and keeps a JSON copy of the whole object for saving and for
     * nutrient extraction. Guarded fields keep their current values when the source is null, and
     * unguarded ones become null.
     */
    public void populate(RecipeInformation recipeData) {
        try {
            // If the conversion fails, recipeJson keeps its earlier value, which may be null, and
            // the copying below still runs.
            String recipeJsonText = new Gson().toJson(recipeData);
            recipeJson = new JSONObject(recipeJsonText);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        title = recipeData.getTitle();
        if (recipeData.getReadyInMinutes() != null) {
            // Stored as text, so 45 becomes "45", matching the string column that readFromCursor
            // reads back.
            readyInMinutes = recipeData.getReadyInMinutes().toString();
        }
        if (recipeData.getExtendedIngredients() != null) {
            extendedIngredients = toOriginalStrings(recipeData.getExtendedIngredients());
        }
        instructions = recipeData.getInstructions();
        imageUrl = recipeData.getImage();
        imageType = recipeData.getImageType();
        sourceUrl = recipeData.getSourceUrl();
        creditText = recipeData.getCreditText();
        // Falls back to the source name when no credit text is given.
        if (creditText == null) {
            creditText = recipeData.getSourceName();
        }
        specialQualities = buildDietFlags(recipeData);
        if (recipeData.getVeryPopular() != null) {
            veryPopular = recipeData.getVeryPopular();
        }
        weightWatcherSmartPoints = recipeData.getWeightWatcherSmartPoints();
        servings = recipeData.getServings();
        aggregateLikes = recipeData.getAggregateLikes();
        if (recipeData.getSpoonacularScore() != null) {
            // intValue drops any fractional part, so a score of 87.6 is stored as 87.
            spoonacularScore = recipeData.getSpoonacularScore().intValue();
        }
        if (recipeData.getHealthScore() != null) {
            healthScore = recipeData.getHealthScore().intValue();
        }

        // Runs last because it reads the recipeJson built at the top.
        extractNutrients();
    }

    /**
     * Converts the API items to JSON with Gson, keeps that array for saving, and parses it into
     * the step map; on a JSON error the map may be left partial or unchanged.
     */
    public void populateInstructions(List<AnalyzedInstructionsItem> instructionItems) {
        try {
            String instructionsJsonText = new Gson().toJson(instructionItems);
            instructionsJson = new JSONArray(instructionsJsonText);
            parseAnalyzedInstructions(instructionsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads only the first row, and an empty cursor leaves the object unchanged. Scalar columns
     * are read before the JSON ones, so a JSON error still leaves them set but skips the JSON
     * steps after it.
     */
    public void readFromCursor(Cursor cursor) {
        if (cursor.moveToFirst()) {
            // Column positions follow the order of COLUMN_NAMES
            title = cursor.getString(0);
            apiRecipeId = cursor.getLong(1);
            // Booleans come back as integers, and only 1 means true.
            favorite = cursor.getInt(2) == 1;
            readyInMinutes = cursor.getString(3);
            imageUrl = cursor.getString(4);
            imageType = cursor.getString(5);
            instructions = cursor.getString(8);
            sourceUrl = cursor.getString(9);
            creditText = cursor.getString(10);
            specialQualities = cursor.getString(11);
            veryPopular = cursor.getInt(12) == 1;
            // These boxed fields are never null after this, because getInt returns a primitive,
            // whereas populate can leave them null.
            weightWatcherSmartPoints = cursor.getInt(13);
            servings = cursor.getInt(14);
            aggregateLikes = cursor.getInt(15);
            spoonacularScore = cursor.getInt(16);
            healthScore = cursor.getInt(17);
            try {
                // Column 6 holds the whole recipe JSON, and both the ingredient strings and the
                // nutrients are derived from it.
                recipeJson = new JSONObject(cursor.getString(6));
                instructionsJson = new JSONArray(cursor.getString(7));
                // Returns null when the stored JSON lacks the ingredient array.
                extendedIngredients = parseExtendedIngredients(recipeJson);
                parseAnalyzedInstructions(instructionsJson);
                extractNutrients();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public Integer getAggregateLikes() {
        return aggregateLikes;
    }

    public long getApiRecipeId() {
        return apiRecipeId;
    }

    public Double getCalories() {
        return calories;
    }

    public Double getCarbohydrates() {
        return carbohydrates;
    }

    public String getCreditText() {
        return creditText;
    }

    public Double getFat() {
        return fat;
    }

    public Integer getHealthScore() {
        return healthScore;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ArrayList<String> getExtendedIngredients() {
        return extendedIngredients;
    }

    public Map<String, ArrayList<InstructionStep>> getAnalyzedInstructions() {
        return analyzedInstructions;
    }

    /**
     * Reads straight from recipeJson rather than from the extracted fields, so it gives every
     * nutrient; returns null when "nutrition" or its "nutrients" array is missing.
     */
    public JSONArray getNutrientsArray() {
        try {
            JSONObject jsonNutritionInfo = recipeJson.getJSONObject("nutrition");
            return jsonNutritionInfo.getJSONArray("nutrients");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Double getProtein() {
        return protein;
    }

    public Integer getServings() {
        return servings;
    }

    public String getInstructions() {
        return instructions;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getSpecialQualities() {
        return specialQualities;
    }

    public Integer getSpoonacularScore() {
        return spoonacularScore;
    }

    /**
     * Starts a recipe known only by its API id and not marked as a favorite; populate or
     * readFromCursor fill the other fields later.
     */
    public Recipe(long apiRecipeId) {
        this.apiRecipeId = apiRecipeId;
        this.favorite = false;
    }

}
