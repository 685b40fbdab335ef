package com.talsaria.kitchenmate.spoonapi;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.Gson;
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
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import recipeapi.RecipeApiStandIn;

/** The rules browsing and searching rest on, through the app's Repository against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RepositoryTest {
    private final RecipeApiStandIn api = new RecipeApiStandIn();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startApi() {
        api.start();
        // The database helper is a static singleton that outlives Robolectric's per-test application.
        for (Uri uri : asList(KitchenContract.RecipeCacheTable.contentUri, KitchenContract.AllergiesTable.contentUri,
                KitchenContract.DislikesTable.contentUri)) {
            app.getContentResolver().delete(uri, null, null);
        }
    }

    @After
    public void stopApi() {
        api.stop();
    }

    @Test
    public void searchMapAndBlacklist() {
        assertEquals("{cuisine=, diet=paleo, excludeIngredients=, instructionsRequired=true, intolerances=, "
                        + "limitLicense=false, number=100, offset=0, query=, type=soup}",
                new TreeMap<>(SpoonApiHelper.INSTANCE.buildSearchMap("paleo", "", "", true, "", false, 100, 0L, "", "soup")).toString());

        ResultsItem kept = new Gson().fromJson("{\"id\": 5}", ResultsItem.class);
        ResultsItem blacklisted = new Gson().fromJson("{\"id\": 77262}", ResultsItem.class);
        assertEquals(asList(kept, null), SpoonApiHelper.INSTANCE.filterSearchResults(asList(blacklisted, kept, null),
                SpoonApiHelper.INSTANCE.getPaleoBlacklist()));
        assertNull(SpoonApiHelper.INSTANCE.filterSearchResults(null, SpoonApiHelper.INSTANCE.getPaleoBlacklist()));
    }

    @Test
    public void dietAndFilterFlagsReachTheRequestAndAnEmptyResultStoresThePlaceholder() throws Exception {
        Repository repository = repository("");
        app.getSharedPreferences(app.getString(R.string.shared_preferenced_diet_key), 0).edit().clear().commit();
        assertEquals(asList(1001L, 1002L, 1003L), search(repository, "main course"));
        app.getSharedPreferences(app.getString(R.string.shared_preferenced_diet_key), 0).edit()
                .putInt("com.talsaria.kitchenmate.diet_selection", 1).commit();
        assertEquals(asList(1001L, 1002L, 1003L, 1004L), search(repository, "main course"));

        ContentValues row = new ContentValues();
        row.put("ingredient", "walnuts");
        app.getContentResolver().insert(KitchenContract.DislikesTable.contentUri, row);
        row.put("ingredient", "Tree Nut");
        row.put("isChecked", 0);
        app.getContentResolver().insert(KitchenContract.AllergiesTable.contentUri, row);
        row.put("ingredient", "Egg");
        row.put("isChecked", 1);
        app.getContentResolver().insert(KitchenContract.AllergiesTable.contentUri, row);
        assertEquals(asList(1007L, 1008L), search(repository, "desserts"));
        filters("Intolerances", true);
        assertEquals(asList(1007L), search(repository, "desserts"));
        filters("Intolerances", false);
        filters("Dislikes", true);
        assertEquals(asList(1008L), search(repository, "desserts"));
        filters("Intolerances", true);
        assertEquals(asList(-1L), search(repository, "desserts"));
    }

    @Test
    public void anUnsuccessfulResponseStoresNothing() throws Exception {
        assertEquals(asList(), search(repository("missing/"), "soup"));
    }

    private Repository repository(String path) {
        System.setProperty(AppComponent.BASE_URL_PROPERTY, api.baseUrl() + path);
        return new RecipeGridViewModel(app).getRepository();
    }

    /** Searches off the main thread (idling it meanwhile); gives the ids then cached. */
    private List<Long> search(Repository repository, String type) throws Exception {
        FutureTask<Object> task = new FutureTask<>(() -> BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, c) -> repository.insertQueryToRecipeCache(type, "", c)));
        new Thread(task).start();
        for (int i = 0; i < 100 && !task.isDone(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        task.get();
        List<Long> ids = new ArrayList<>();
        try (Cursor c = repository.fetchRecipes(type)) {
            while (c.moveToNext()) {
                ids.add(c.getLong(2));
            }
        }
        return ids;
    }

    private void filters(String name, boolean on) {
        app.getSharedPreferences(app.getString(R.string.shared_preference_key), 0).edit().putBoolean(name, on).commit();
    }
}
