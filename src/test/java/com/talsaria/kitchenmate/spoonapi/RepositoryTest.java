/*
 * Checks the rules that recipe browsing and searching depend on. First it tests SpoonApiHelper's
 * search map and blacklist filter as plain functions. Then it runs Repository end to end, where
 * the diet preference and the Intolerances and Dislikes filter flags change what a search caches.
 * Each repository comes from RecipeGridViewModel after the base URL system property is pointed at
 * the AppRule's api server plus a path. The search helper runs the suspending cache insert on a
 * worker thread, waits for it, then reads back the cached ids with fetchRecipes.
 */
package com.talsaria.kitchenmate.spoonapi;

import static com.talsaria.kitchenmate.AppRule.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.Cursor;

import com.google.gson.Gson;
import com.talsaria.kitchenmate.AppRule;
import com.talsaria.kitchenmate.spoonapi.kotlinmodel.ResultsItem;
import com.talsaria.kitchenmate_paleo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.FutureTask;

import app.AppComponent;
import app.kitchen.provider.KitchenContract;
import app.ui.main.RecipeGridViewModel;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules browsing and searching rest on, through the app's Repository against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RepositoryTest {
    @Rule public final AppRule rule = new AppRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void searchMapAndBlacklist() {
        // The TreeMap sorts the keys, so the string compared does not depend on the map's own
        // iteration order. Empty arguments still appear as keys with empty values.
        assertEquals("{cuisine=, diet=paleo, excludeIngredients=, instructionsRequired=true, intolerances=, "
                        + "limitLicense=false, number=100, offset=0, query=, type=soup}",
                new TreeMap<>(SpoonApiHelper.INSTANCE.buildSearchMap("paleo", "", "", true, "", false, 100, 0L, "", "soup")).toString());

        ResultsItem kept = new Gson().fromJson("{\"id\": 5}", ResultsItem.class);
        // This id is one the test expects getPaleoBlacklist to contain.
        ResultsItem blacklisted = new Gson().fromJson("{\"id\": 77262}", ResultsItem.class);
        // The blacklisted item is dropped and the order of the rest is kept. A null element passes
        // through untouched, and a null list gives null rather than an empty list.
        assertEquals(asList(kept, null), SpoonApiHelper.INSTANCE.filterSearchResults(asList(blacklisted, kept, null),
                SpoonApiHelper.INSTANCE.getPaleoBlacklist()));
        assertNull(SpoonApiHelper.INSTANCE.filterSearchResults(null, SpoonApiHelper.INSTANCE.getPaleoBlacklist()));
    }

    @Test
    public void dietAndFilterFlagsReachTheRequestAndAnEmptyResultStoresThePlaceholder() throws Exception {
        Repository repository = repository("");
        // With the diet preferences cleared, main course gives three ids. Selecting diet 1 adds
        // 1004, which shows the stored diet reaches the request.
        prefs(R.string.shared_preferenced_diet_key).edit().clear().commit();
        assertEquals(asList(1001L, 1002L, 1003L), search(repository, "main course"));
        prefs(R.string.shared_preferenced_diet_key).edit()
                .putInt("com.talsaria.kitchenmate.diet_selection", 1).commit();
        assertEquals(asList(1001L, 1002L, 1003L, 1004L), search(repository, "main course"));

        // One dislike and two allergies are stored, but only Egg is checked.
        app.getContentResolver().insert(KitchenContract.DislikesTable.contentUri, row("ingredient", "walnuts"));
        app.getContentResolver().insert(KitchenContract.AllergiesTable.contentUri, row("ingredient", "Tree Nut", "isChecked", 0));
        app.getContentResolver().insert(KitchenContract.AllergiesTable.contentUri, row("ingredient", "Egg", "isChecked", 1));
        // With neither filter flag set, the stored dislikes and allergies leave the desserts
        // search at both ids.
        assertEquals(asList(1007L, 1008L), search(repository, "desserts"));
        filters("Intolerances", true);
        assertEquals(asList(1007L), search(repository, "desserts"));
        filters("Intolerances", false);
        filters("Dislikes", true);
        assertEquals(asList(1008L), search(repository, "desserts"));
        filters("Intolerances", true);
        // With both flags on nothing matches, and the cache then holds one placeholder row with id
        // -1 instead of staying empty.
        assertEquals(asList(-1L), search(repository, "desserts"));
    }

    @Test
    public void anUnsuccessfulResponseStoresNothing() throws Exception {
        // The missing/ path gives an unsuccessful response. Unlike an empty result, this stores no
        // placeholder, so no ids come back.
        assertEquals(asList(), search(repository("missing/"), "soup"));
    }

    private Repository repository(String path) {
        // The property is set before the view model is created, so the repository it builds uses
        // this base URL.
        System.setProperty(AppComponent.BASE_URL_PROPERTY, rule.api.baseUrl() + path);
        return new RecipeGridViewModel(app).getRepository();
    }

    /** Searches off the main thread (idling it meanwhile); gives the ids then cached. */
    private List<Long> search(Repository repository, String type) throws Exception {
        // runBlocking runs the suspending insertQueryToRecipeCache on the worker thread, with c
        // passed on as its continuation.
        FutureTask<Object> task = new FutureTask<>(() -> BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, c) -> repository.insertQueryToRecipeCache(type, "", c)));
        new Thread(task).start();
        // This polls through waitFor instead of blocking on get, so the test thread keeps idling
        // the main looper while the search runs.
        waitFor(task::isDone);
        // get rethrows any exception the search threw, so a failed insert fails the test here.
        task.get();
        List<Long> ids = new ArrayList<>();
        try (Cursor c = repository.fetchRecipes(type)) {
            while (c.moveToNext()) {
                // Column 2 of the fetched cursor is read as the recipe id.
                ids.add(c.getLong(2));
            }
        }
        return ids;
    }

    private void filters(String name, boolean on) {
        prefs(R.string.shared_preference_key).edit().putBoolean(name, on).commit();
    }
}
