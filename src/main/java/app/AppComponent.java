/*
 * Wires the app's shared objects by hand. Each singleton is held by a scoped provider, and the
 * Repository factory and the members injectors take those providers rather than instances.
 * Screens, view models and adapters call the inject overloads during their own setup. Some are
 * filled by members injectors, others by direct field or setter assignment. Every view model and
 * adapter injected here gets its Repository or MealPlanRepository from the same scoped provider.
 */
package app;

import android.content.Context;

import com.squareup.picasso.Picasso;
import com.talsaria.kitchenmate.spoonapi.Repository;
import com.talsaria.kitchenmate.spoonapi.Repository_Factory;
import com.talsaria.kitchenmate.spoonapi.SpoonApi;
import com.talsaria.kitchenmate.ui.activities.HistoryActivity;
import com.talsaria.kitchenmate.ui.activities.HistoryActivityMembersInjector;
import com.talsaria.kitchenmate.ui.activities.MyRecipesActivity;
import com.talsaria.kitchenmate.ui.activities.MyRecipesActivityMembersInjector;
import com.talsaria.kitchenmate.ui.cooking.CookingActivity;
import com.talsaria.kitchenmate.ui.cooking.CookingActivityMembersInjector;
import com.talsaria.kitchenmate.ui.main.MainActivity;
import com.talsaria.kitchenmate.ui.main.MainActivity_MembersInjector;
import com.talsaria.kitchenmate.ui.main.RecipeGridFragment;
import com.talsaria.kitchenmate.ui.meal_plan.MealPlannerActivity;

import analytics.AnalyticsTracker;
import app.inject.ScopedProvider;
import app.mealplan.MealPlanRepository;
import app.mealplan.MealPlanViewModel;
import app.recipe2.RecipeInfoViewModel;
import app.ui.adapters.IngredientCompleteAdapter;
import app.ui.main.RecipeGridViewModel;
import dagger.MembersInjector;
import javax.inject.Provider;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's object graph, in the form of the generated DI code beside it: scoped providers hold
 * the singletons, a factory builds the Repository, and members injectors fill the screens' fields.
 * Built once by BaseApplication.onCreate.
 */
public final class AppComponent {
  /** The one setting for the recipe API's base URL: a system property, read when the API is first used. */
  public static final String BASE_URL_PROPERTY = "kitchenmate.api.baseUrl";

  /**
   * This is the fallback for System.getProperty when the property is unset. Retrofit requires a
   * base URL that ends in a slash, which this one does.
   */
  public static final String DEFAULT_BASE_URL = "https://api.spoonacular.com/";

  private final Provider<AnalyticsTracker> analyticsTrackerProvider;

  private final Provider<SpoonApi> spoonApiProvider;

  private final Provider<Picasso> picassoProvider;

  private final Provider<Repository> repositoryProvider;

  private final Provider<MealPlanRepository> mealPlanRepositoryProvider;

  private final MembersInjector<MainActivity> mainActivityMembersInjector;

  private final MembersInjector<HistoryActivity> historyActivityMembersInjector;

  private final MembersInjector<MyRecipesActivity> myRecipesActivityMembersInjector;

  private final MembersInjector<CookingActivity> cookingActivityMembersInjector;

  AppComponent(Context context) {
    // A provider over the one application context, because the Repository factory takes providers
    // rather than values.
    Provider<Context> contextProvider = () -> context;
    this.analyticsTrackerProvider = scoped(AnalyticsTracker::new);
    // The system property is read only inside the lambda, so it can still be set after this
    // constructor runs, as long as the API has not yet been requested.
    this.spoonApiProvider = scoped(() -> new Retrofit.Builder()
        .baseUrl(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL))
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(SpoonApi.class));
    // Built here rather than with Picasso.get(), which needs Picasso's own ContentProvider.
    this.picassoProvider = scoped(() -> new Picasso.Builder(context).build());
    // The Repository is built from the same scoped providers, so it shares the SpoonApi and
    // tracker that the screens receive.
    this.repositoryProvider = scoped(
        Repository_Factory.create(spoonApiProvider, contextProvider, analyticsTrackerProvider));
    this.mealPlanRepositoryProvider = scoped(() -> new MealPlanRepository(context));
    this.mainActivityMembersInjector =
        MainActivity_MembersInjector.create(analyticsTrackerProvider, spoonApiProvider);
    this.historyActivityMembersInjector =
        HistoryActivityMembersInjector.create(analyticsTrackerProvider, picassoProvider);
    this.myRecipesActivityMembersInjector =
        MyRecipesActivityMembersInjector.create(analyticsTrackerProvider, picassoProvider);
    this.cookingActivityMembersInjector =
        CookingActivityMembersInjector.create(analyticsTrackerProvider, picassoProvider);
  }

  /**
   * Every singleton goes through this one wrapper, so a change to the scoping affects all of them.
   */
  private static <T> Provider<T> scoped(Provider<T> provider) {
    return ScopedProvider.create(provider);
  }

  public AnalyticsTracker getAnalyticsTracker() {
    return analyticsTrackerProvider.get();
  }

  public Picasso getPicasso() {
    return picassoProvider.get();
  }

  public void inject(MainActivity activity) {
    mainActivityMembersInjector.injectMembers(activity);
  }

  public void injectHistoryActivity(HistoryActivity activity) {
    historyActivityMembersInjector.injectMembers(activity);
  }

  public void injectMyRecipesActivity(MyRecipesActivity activity) {
    myRecipesActivityMembersInjector.injectMembers(activity);
  }

  public void inject(CookingActivity activity) {
    cookingActivityMembersInjector.injectMembers(activity);
  }

  public void inject(MealPlannerActivity activity) {
    // Both fields get the same tracker, which is how BaseActivity fills them as well.
    activity.analytics = analyticsTrackerProvider.get();
    activity.analyticsHelper = analyticsTrackerProvider.get();
  }

  public void inject(RecipeGridFragment fragment) {
    // The fragment takes its tracker through a setter rather than a members injector.
    fragment.setAnalyticsHelper(analyticsTrackerProvider.get());
  }

  public void inject(RecipeGridViewModel viewModel) {
    viewModel.setRepository(repositoryProvider.get());
  }

  public void inject(RecipeInfoViewModel viewModel) {
    viewModel.setRepository(repositoryProvider.get());
  }

  public void inject(IngredientCompleteAdapter adapter) {
    adapter.setRepository(repositoryProvider.get());
  }

  public void inject(MealPlanViewModel viewModel) {
    viewModel.setRepository(mealPlanRepositoryProvider.get());
  }
}
