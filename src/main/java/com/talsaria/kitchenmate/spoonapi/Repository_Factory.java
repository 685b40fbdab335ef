/*
 * Builds Repository instances for the injection framework from three providers kept since
 * construction. Each get() call asks every provider for its current value and passes the results,
 * in the order API service, context, analytics tracker, to a new Repository, so nothing is cached
 * here and whether the arguments are shared depends on the providers. The static create method
 * only wraps the constructor.
 */
package com.talsaria.kitchenmate.spoonapi;

import android.content.Context;

import analytics.AnalyticsTracker;

import app.inject.Factory;

import javax.inject.Provider;

public final class Repository_Factory implements Factory<Repository> {
  private final Provider<SpoonApi> spoonApiProvider;
  private final Provider<Context> contextProvider;
  private final Provider<AnalyticsTracker> analyticsHelperProvider;

  public Repository_Factory(
      Provider<SpoonApi> spoonApiProvider,
      Provider<Context> contextProvider,
      Provider<AnalyticsTracker> analyticsHelperProvider) {
    this.spoonApiProvider = spoonApiProvider;
    this.contextProvider = contextProvider;
    this.analyticsHelperProvider = analyticsHelperProvider;
  }

  @Override
  public Repository get() {
    return new Repository(spoonApiProvider.get(), contextProvider.get(), analyticsHelperProvider.get());
  }

  public static Factory<Repository> create(
      Provider<SpoonApi> spoonApiProvider,
      Provider<Context> contextProvider,
      Provider<AnalyticsTracker> analyticsHelperProvider) {
    return new Repository_Factory(spoonApiProvider, contextProvider, analyticsHelperProvider);
  }
}
