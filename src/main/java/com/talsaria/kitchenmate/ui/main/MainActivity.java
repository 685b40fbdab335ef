/*
 * Runs the home screen: a ten-tab pager of recipe categories, a navigation drawer that opens the
 * other screens, a banner ad and the purchase that removes ads. onCreate injects dependencies,
 * starts crash and analytics reporting, sets up ads, restores the last viewed tab from shared
 * preferences, builds the drawer, and finally creates the BillingHelper. onResume asks that helper
 * for purchases each time the screen becomes active. When the helper reports updated purchases and
 * ads are marked removed, hideAds hides the banner and drops the drawer's remove-ads entry. Drawer
 * clicks are shifted down by one and passed to openSection, whose indexes follow the order of the
 * drawer items.
 */
package com.talsaria.kitchenmate.ui.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.BaseApplication;
import base.BaseActivity;
import billing.BillingHelper;
import billing.PurchaseStatus;
import logging.Logger;

import com.talsaria.kitchenmate.spoonapi.SpoonApi;
import com.talsaria.kitchenmate.ui.activities.HistoryActivity;
import com.talsaria.kitchenmate.ui.activities.MyRecipesActivity;
import com.talsaria.kitchenmate.ui.activities.ShoppingListActivity;
import com.talsaria.kitchenmate.ui.meal_plan.MealPlannerActivity;
import com.talsaria.kitchenmate.ui.settings.SettingsActivity;
import com.talsaria.kitchenmate_paleo.R;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import com.microsoft.appcenter.AppCenter;

import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;

import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;

public class MainActivity extends BaseActivity implements BillingHelper.Listener {

    /**
     * Package-private so the Dagger members injector in this package can assign it before
     * super.onCreate runs.
     */
    SpoonApi spoonApi;

    /**
     * Set to this in onCreate and used as the Intent context when the profile header is clicked.
     */
    private Context activityContext;

    private AdView adView;
    private Drawer drawer;

    /**
     * Pager tab index, 0 to 9. It is read from preferences at startup and rewritten on every
     * scroll callback.
     */
    private int currentPage;

    /**
     * Created last in onCreate, so it is non-null in onResume and the menu handlers. It is
     * released in onDestroy.
     */
    private BillingHelper billingHelper;

    /**
     * Throws an unchecked RuntimeException that nothing in this class catches. It is reached only
     * from the test-crash menu item.
     */
    private void crashForTesting() {
        throw new RuntimeException("This is a crash");
    }

    /**
     * Only a ProfileDrawerItem opens settings, and one is added only when a username was saved in
     * preferences. Returning false reports the event as not consumed.
     */
    private boolean onProfileClick(View view, IProfile profile, boolean current) {
        if (profile instanceof ProfileDrawerItem) {
            Intent intent = new Intent(activityContext, SettingsActivity.class);
            startActivity(intent);
        }
        return false;
    }

    /**
     * Drawer positions run one above the section indexes, so position 1 (Settings) becomes section
     * 0 and position 9 (Remove ads) becomes section 8. Only Nameable items are routed.
     */
    private boolean onDrawerItemClick(View view, int position, IDrawerItem drawerItem) {
        if (drawerItem instanceof Nameable) {
            openSection(position - 1);
        }
        // return false allows automatic dismiss
        return false;
    }

    /**
     * Called from setupAds and from onPurchasesUpdated. Each target is null-checked because
     * setupAds runs before the drawer is built.
     */
    private void hideAds() {
        if (drawer != null) {
            // Position 9 is the Remove ads entry under the numbering onDrawerItemClick uses, where
            // position minus one gives section 8.
            drawer.removeItemByPosition(9); // remove ads
        }
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Indexes follow the drawer item order: 0 Settings, 1 My recipes, 2 Favorites, 3 History, 4
     * Shopping list, 5 Meal planner, 6 divider, 7 email, 8 remove ads. Any other value does
     * nothing.
     */
    private void openSection(int position) {
        Intent intent;
        switch (position) {
            case 0:
                intent = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(intent);
                break;
            case 1:
                intent = new Intent(MainActivity.this, MyRecipesActivity.class);
                // Cases 1 and 2 open the same activity and differ only in this boolean extra.
                intent.putExtra("com.talsaria.kitchenmate.is_favorites_list", false);
                startActivity(intent);
                break;
            case 2:
                intent = new Intent(MainActivity.this, MyRecipesActivity.class);
                intent.putExtra("com.talsaria.kitchenmate.is_favorites_list", true);
                startActivity(intent);
                break;
            case 3:
                intent = new Intent(this, HistoryActivity.class);
                startActivity(intent);
                break;
            case 4:
                intent = new Intent(this, ShoppingListActivity.class);
                startActivity(intent);
                break;
            case 5:
                intent = new Intent(this, MealPlannerActivity.class);
                startActivity(intent);
                break;
            case 6:
                // Index 6 is the divider, so there is nothing to open.
                break;
            case 7:
                // create email intent and check if there is a supported email application;
                String[] to = {"support@mail.example"};
                try {
                    // ACTION_SENDTO with a bare mailto: URI matches only apps that handle mailto
                    // links. The recipients and the app name (as the subject) go in as extras.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.parse("mailto:"));
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));

                    // resolveActivity returns null when no installed app handles the intent.
                    // Starting it anyway would throw ActivityNotFoundException, so a snackbar is
                    // shown instead.
                    if (emailIntent.resolveActivity(getPackageManager()) != null) {
                        startActivity(emailIntent);
                    } else {
                        // Show a snackbar if there is no email application!
                        View view = findViewById(R.id.container);
                        // R.id.container is the category ViewPager from onCreate, used here as the
                        // snackbar anchor.
                        if (view != null) {
                            Snackbar.make(view, getString(R.string.email_error), Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                        }
                    }
                } catch (Exception e) {
                    // Any failure while building or starting the intent lands here and shows the
                    // same message as the no-app case.
                    e.printStackTrace();
                    // Show a Snackbar if there's an exception
                    View view = findViewById(R.id.container);
                    if (view != null) {
                        Snackbar.make(view, getString(R.string.email_error), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                }
                break;
            case 8:
                launchPurchaseFlow();
                break;
        }
    }

    /**
     * Runs in onCreate before the toolbar and drawer exist, so when ads are marked removed only
     * the banner can be hidden at this point. Otherwise the ad SDK is initialised and a banner
     * loaded, unless the app id resource is empty. In that case nothing is loaded and the banner
     * keeps its layout state.
     */
    private void setupAds() {
        // Determine if ads should be shown or not
        Logger.log("Ads purchase status %s", PurchaseStatus.INSTANCE.isAdsRemoved(this));
        if (PurchaseStatus.INSTANCE.isAdsRemoved(this)) {
            hideAds();
        } else {
            // Setup admob instance
            String adMobId = getString(R.string.admob_app_id);
            if (!adMobId.isEmpty()) {
                MobileAds.initialize(getApplicationContext(), adMobId);

                adView.loadAd(buildAdRequest());
                adView.setAdListener(getAdListener());
            }
        }
    }

    public void launchPurchaseFlow() {
        billingHelper.initiatePurchaseFlow();
    }

    /**
     * Re-reads the stored purchase status instead of inspecting the purchases. It acts only when
     * ads are now removed and never shows them again.
     */
    @Override
    public void onPurchasesUpdated() {
        boolean adsRemoved = PurchaseStatus.INSTANCE.isAdsRemoved(this);
        if (adsRemoved) {
            Logger.log("onPurchasesUpdated - got a valid purchase");
            hideAds();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection happens before super.onCreate so spoonApi and the inherited analytics field
        // are set before the base class's onCreate runs.
        BaseApplication.Companion.from(this).getAppComponent().inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        AppCenter.start(getApplication(), "APP_CENTER_APP_SECRET", Analytics.class, Crashes.class);

        activityContext = this;

        // Enable Vector Images
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Must be looked up before setupAds, which loads into it.
        adView = findViewById(R.id.adView);

        setupAds();

        // Set the action bar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // Same preferences file SettingsActivity uses. This one editor is shared by the page
        // listener below.
        SharedPreferences prefs = getSharedPreferences(getString(R.string.shared_preference_key), Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();

        // Defaults to tab 0, the first category, on first launch.
        currentPage = prefs.getInt("com.talsaria.kitchenmate.view_page", 0);

        // Setup Pager for Main Course, Side Dish, etc.
        CategoryPagerAdapter mCategoryPagerAdapter =
                new CategoryPagerAdapter(getSupportFragmentManager());
        ViewPager mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mCategoryPagerAdapter);
        mViewPager.setCurrentItem(currentPage);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled fires repeatedly during a swipe with position set to the leftmost
                // visible page. The last callback, once the swipe settles, carries the page landed
                // on; for example, swiping from tab 2 to 3 reports 2 first and ends with 3.
                currentPage = position;

                editor.putInt("com.talsaria.kitchenmate.view_page", currentPage);
                editor.apply();

                Logger.log("View Pager Scrolled: %s", currentPage);

                // getScrollPositionKey takes no page argument, so one stored grid position is
                // shared. Zeroing it on every scroll callback discards that position whenever the
                // pager moves.
                String key = RecipeGridFragment.Companion.getScrollPositionKey();
                editor.putInt(key, 0);
                editor.apply();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {

            }
        });

        // Give the TabLayout the ViewPager
        TabLayout tabLayout = findViewById(R.id.tabs);
        // Tab labels come from CategoryPagerAdapter.getPageTitle.
        tabLayout.setupWithViewPager(mViewPager);

        // Setup Navigation Drawer
        // Create the AccountHeader
        AccountHeaderBuilder headerBuilder = new AccountHeaderBuilder().withActivity(this)
                .withHeaderBackground(R.drawable.kitchen_cooking_interior_decor_cropped_scaled_downsampled);
        // With no saved username the header has no profile, so onProfileClick has nothing to open
        // settings from.
        String username = getSharedPreferences(getString(R.string.shared_preference_key), Context.MODE_PRIVATE).getString("com.talsaria.kitchenmate.username", null);
        if (username != null) {
            headerBuilder.addProfiles(
                    new ProfileDrawerItem().withName(username).withIcon(R.drawable.ic_profile)
            );
        }
        headerBuilder.withOnAccountHeaderListener(this::onProfileClick);

        AccountHeader header = headerBuilder.build();

        //Create the drawer
        DrawerBuilder drawerBuilder = new DrawerBuilder()
                .withAccountHeader(header)
                .withActivity(this)
                .withSavedInstance(savedInstanceState)
                .withTranslucentStatusBar(true)
                .withDisplayBelowStatusBar(false)
                .withActionBarDrawerToggle(true)
                .withToolbar(toolbar)
                .withDrawerLayout(R.layout.material_drawer_fits_not)
                .withSelectedItem(-1) // -1 doesn't select anything by default
                .addDrawerItems(
                        new PrimaryDrawerItem().withName(R.string.settings).withIcon(R.drawable.ic_settings),
                        new PrimaryDrawerItem().withName(R.string.my_recipes).withIcon(R.drawable.ic_my_recipes),
                        new PrimaryDrawerItem().withName(R.string.favorite_recipes).withIcon(R.drawable.ic_favorite_black_24dp),
                        new PrimaryDrawerItem().withName(R.string.history).withIcon(R.drawable.ic_history),
                        new PrimaryDrawerItem().withName(R.string.shopping_list).withIcon(R.drawable.ic_local_grocery_store_black_24dp),
                        new PrimaryDrawerItem().withName(R.string.meal_planner).withIcon(R.drawable.ic_meal_plan),
                        new DividerDrawerItem(),
                        new PrimaryDrawerItem().withName(R.string.nav_email).withIcon(R.drawable.nav_email),
                        new PrimaryDrawerItem().withName(R.string.remove_ads).withIcon(R.drawable.ic_purchase)
                )
                .withOnDrawerItemClickListener(this::onDrawerItemClick);
        // The item order above must stay in step with openSection's indexes and the hard-coded
        // position in hideAds.
        drawer = drawerBuilder.build();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            // The toggle exists because withActionBarDrawerToggle(true) and withToolbar were set
            // on the builder.
            drawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true); // Show or hide the hamburger navigation button
        }

        // Created after the drawer is built, so drawer is non-null for any later hideAds call from
        // onPurchasesUpdated.
        billingHelper = new BillingHelper(this, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Null-checked in case onCreate ended before the helper was created.
        if (billingHelper != null) {
            billingHelper.destroy();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_test_crash) {
            // This throws, so nothing after it runs for that item.
            crashForTesting();
        }

        if (id == R.id.menu_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        } else if (id == R.id.menu_consume_purchase) {
            billingHelper.consumePurchase();
        }
        // Every item, including those handled above, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Queries purchases on every resume, the first time right after onCreate.
        billingHelper.queryPurchases();
    }

    /**
     * Required by BillingHelper.Listener; no work is needed here.
     */
    @Override
    public void onBillingClientSetupFinished() {

    }

    /**
     * getPageTitle and getItem both map a position through getCategoryName, so each tab label
     * matches the category string given to its fragment.
     */
    private class CategoryPagerAdapter extends FragmentPagerAdapter {
        CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Positions outside 0 to 9 return null, and getCount keeps the pager inside that range.
         */
        private String getCategoryName(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.main_course);
                case 1:
                    return getString(R.string.side_dish);
                case 2:
                    return getString(R.string.desserts);
                case 3:
                    return getString(R.string.appetizers);
                case 4:
                    return getString(R.string.salad);
                case 5:
                    return getString(R.string.soup);
                case 6:
                    return getString(R.string.drink);
                case 7:
                    return getString(R.string.breakfast);
                case 8:
                    return getString(R.string.sauce);
                case 9:
                    return getString(R.string.bread);
                default:
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getCategoryName(position);
        }

        @Override
        public Fragment getItem(int position) {
            String category = getCategoryName(position);

            // FragmentPagerAdapter calls this only when no fragment exists yet for that position.
            return RecipeGridFragment.Companion.newInstance(category);
        }

        @Override
        public int getCount() {
            // Must equal the number of cases in getCategoryName.
            return 10;
        }


    }
}
