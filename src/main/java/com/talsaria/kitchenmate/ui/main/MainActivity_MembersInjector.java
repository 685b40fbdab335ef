/*
 * Dagger members injector that fills two fields of a MainActivity, calling each provider's get
 * once per injectMembers call.
 */
package com.talsaria.kitchenmate.ui.main;

import analytics.AnalyticsTracker;
import com.talsaria.kitchenmate.spoonapi.SpoonApi;
import dagger.MembersInjector;
import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<AnalyticsTracker> analyticsProvider;

  private final Provider<SpoonApi> spoonApiProvider;

  public MainActivity_MembersInjector(Provider<AnalyticsTracker> analyticsProvider,
      Provider<SpoonApi> spoonApiProvider) {
    this.analyticsProvider = analyticsProvider;
    this.spoonApiProvider = spoonApiProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<AnalyticsTracker> analyticsProvider, Provider<SpoonApi> spoonApiProvider) {
    return new MainActivity_MembersInjector(analyticsProvider, spoonApiProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Fails with a clear message instead of a bare NullPointerException on the first assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Assigns the fields directly, so they must stay visible to this package rather than private.
    instance.analytics = analyticsProvider.get();
    instance.spoonApi = spoonApiProvider.get();
  }
}
