/*
 * Dagger members injector that fills CookingActivity's analytics and picasso fields from the two
 * providers it holds. Each injectMembers call fetches a value from both providers and assigns it
 * to the activity's non-private fields.
 */
package com.talsaria.kitchenmate.ui.cooking;

import com.squareup.picasso.Picasso;

import java.util.Objects;

import analytics.AnalyticsTracker;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class CookingActivityMembersInjector implements MembersInjector<CookingActivity> {

    private final Provider<AnalyticsTracker> analyticsProvider;
    private final Provider<Picasso> picassoProvider;

    public CookingActivityMembersInjector(Provider<AnalyticsTracker> analyticsProvider,
                                          Provider<Picasso> picassoProvider) {
        this.analyticsProvider = analyticsProvider;
        this.picassoProvider = picassoProvider;
    }

    public static MembersInjector<CookingActivity> create(Provider<AnalyticsTracker> analyticsProvider,
                                             Provider<Picasso> picassoProvider) {
        return new CookingActivityMembersInjector(analyticsProvider, picassoProvider);
    }

    @Override
    public void injectMembers(CookingActivity instance) {
        // A null activity throws NullPointerException with this message before either provider is
        // called.
        Objects.requireNonNull(instance, "Cannot inject members into a null reference");
        instance.analytics = analyticsProvider.get();
        instance.picasso = picassoProvider.get();

    }
}
