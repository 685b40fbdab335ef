/*
 * Round-trips a Recipe: it is filled from Gson-parsed API models, saved through the content
 * provider and read back from a cursor of the myRecipes table. It also checks populate's diet-flag
 * string and which fields keep their earlier values when the API leaves them out.
 */
package app.recipe;

import static org.junit.Assert.assertEquals;
import android.content.Context;
import android.database.Cursor;
import com.google.gson.Gson;
import com.talsaria.kitchenmate.AppRule;
import com.talsaria.kitchenmate.spoonapi.kotlinmodel.AnalyzedInstructionsItem;
import com.talsaria.kitchenmate.spoonapi.kotlinmodel.RecipeInformation;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import app.kitchen.provider.KitchenContract;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecipeTest {
    @Rule public final AppRule rule = new AppRule();
    /**
     * Gson's fromJson(String, ...) reads leniently, so the unquoted names and single-quoted
     * strings below are accepted.
     */
    private static final Gson GSON = new Gson();

    @Test
    public void saveAndReadFromCursorKeepFieldsInstructionSetsNutrients() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // 7 becomes the apiRecipeId that the query below selects with "apiRecipeId=7".
        Recipe saved = new Recipe(7);
        saved.populate(GSON.fromJson("{title:'Stew', readyInMinutes:40, servings:2, aggregateLikes:5,"
                + " spoonacularScore:61.9, healthScore:12, weightWatcherSmartPoints:9, image:'stew.jpg',"
                + " sourceUrl:'https://recipes.example/stew', creditText:'Kitchen', glutenFree:true,"
                + " extendedIngredients:[{original:'1 lb beef'}, {original:'2 carrots'}], nutrition:{nutrients:["
                + "{name:'Calories', amount:510}, {name:'Carbohydrates', amount:20.5}, {name:'Protein', amount:40},"
                + " {name:'Fat', amount:25}]}}", RecipeInformation.class));
        // The first instruction set has an empty name and the second is named. Both come back
        // keyed by those names.
        saved.populateInstructions(Arrays.asList(GSON.fromJson(
                "[{name:'', steps:[{number:1, step:'Brown the beef.', ingredients:[{id:1, name:'beef', image:'b.jpg'}]}]},"
                + " {name:'For the sauce', steps:[{number:1, step:'Reduce the stock.', ingredients:[]}]}]",
                AnalyzedInstructionsItem[].class)));
        saved.setFavorite(true);
        // Writes through the content provider, so the read below goes through the same provider.
        saved.save(context);

        // Built empty, so every field checked comes from the cursor alone.
        Recipe read = new Recipe();
        try (Cursor cursor = context.getContentResolver().query(KitchenContract.MyRecipesTable.contentUri,
                Recipe.COLUMN_NAMES, "apiRecipeId=7", null, null)) {
            read.readFromCursor(cursor);
        }
        // readyInMinutes comes back as the string "40". A score of 61.9 becomes 61, so it is
        // truncated. Each diet flag is followed by ", ", including the last one.
        assertEquals(Arrays.asList("Stew", true, "40", 2, 5, 61, 12, 9, "stew.jpg", "https://recipes.example/stew",
                "Kitchen", "glutenFree, ", Arrays.asList("1 lb beef", "2 carrots"), 510.0, 20.5, 40.0, 25.0),
                Arrays.asList(read.getTitle(), read.isFavorite(), read.getReadyInMinutes(), read.getServings(),
                        read.getAggregateLikes(), read.getSpoonacularScore(), read.getHealthScore(),
                        read.getWeightWatcherSmartPoints(), read.getImageUrl(), read.getSourceUrl(),
                        read.getCreditText(), read.getSpecialQualities(), read.getExtendedIngredients(),
                        read.getCalories(), read.getCarbohydrates(), read.getProtein(), read.getFat()));
        // A TreeMap sorts the names, so the empty name comes first and the string is stable.
        Map<String, String> steps = new TreeMap<>();
        // Only the first step of each set is compared.
        read.getAnalyzedInstructions().forEach((name, list) -> steps.put(name, list.get(0).getStep()));
        assertEquals("{=Brown the beef., For the sauce=Reduce the stock.}", steps.toString());
    }

    @Test
    public void populateBuildsDietFlagsAndFallsBack() {
        Recipe recipe = new Recipe(8);
        // The string 'YES' counts as a set gaps flag while vegan:false does not. With no
        // creditText, sourceName fills the credit.
        recipe.populate(GSON.fromJson("{title:'A', readyInMinutes:20, spoonacularScore:87.6, sourceName:'Source',"
                + " vegetarian:true, vegan:false, cheap:true, gaps:'YES', whole30:true,"
                + " extendedIngredients:[{original:'1 egg'}]}", RecipeInformation.class));
        // 87.6 becomes 87, so the score is again truncated rather than rounded.
        assertEquals(Arrays.asList("vegetarian, cheap, gaps, whole30, ", "Source", "20", 87),
                Arrays.asList(recipe.getSpecialQualities(), recipe.getCreditText(), recipe.getReadyInMinutes(),
                        recipe.getSpoonacularScore()));
        // Missing time, score and ingredients keep the earlier values; a credit text wins over the source.
        recipe.populate(GSON.fromJson("{title:'B', creditText:'Credit', sourceName:'Source', gaps:'no'}",
                RecipeInformation.class));
        // The title is replaced and the flags are rebuilt as "". A gaps value of 'no' adds
        // nothing.
        assertEquals(Arrays.asList("B", "", "Credit", "20", 87, Arrays.asList("1 egg")),
                Arrays.asList(recipe.getTitle(), recipe.getSpecialQualities(), recipe.getCreditText(),
                        recipe.getReadyInMinutes(), recipe.getSpoonacularScore(), recipe.getExtendedIngredients()));
    }
}
