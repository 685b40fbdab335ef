/*
 * Sets the analytics tracker and Picasso fields of a MyRecipesActivity from two providers kept
 * since construction. injectMembers throws NullPointerException with the given message for a null
 * activity, then calls get on each provider once per injection, so instance sharing across
 * activities is decided by the providers. The static create method only wraps the constructor.
 */
package com.talsaria.kitchenmate.ui.activities;

import analytics.AnalyticsTracker;

import dagger.MembersInjector;

import com.squareup.picasso.Picasso;

import java.util.Objects;

import javax.inject.Provider;

@SuppressWarnings("ALL")
public final class MyRecipesActivityMembersInjector implements MembersInjector<MyRecipesActivity> {
  private final Provider<AnalyticsTracker> analyticsHelperProvider;
  private final Provider<Picasso> picassoProvider;

  public MyRecipesActivityMembersInjector(
      Provider<AnalyticsTracker> analyticsHelperProvider,
      Provider<Picasso> picassoProvider) {
    this.analyticsHelperProvider = analyticsHelperProvider;
    this.picassoProvider = picassoProvider;
  }

  public static MembersInjector<MyRecipesActivity> create(
      Provider<AnalyticsTracker> analyticsHelperProvider,
      Provider<Picasso> picassoProvider) {
    return new MyRecipesActivityMembersInjector(analyticsHelperProvider, picassoProvider);
  }

  @Override
  public void injectMembers(MyRecipesActivity instance) {
    Objects.requireNonNull(instance, "Cannot inject members into a null reference");
    instance.analyticsHelper = analyticsHelperProvider.get();
    instance.picasso = picassoProvider.get();
  }
}
