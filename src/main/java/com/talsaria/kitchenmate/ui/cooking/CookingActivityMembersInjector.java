package com.talsaria.kitchenmate.ui.cooking;

import com.squareup.picasso.Picasso;

import java.util.Objects;

import analytics.AnalyticsTracker;

/**
 * Sets the injected analytics and Picasso fields on a CookingActivity. Both fields must be
 * non-private for this class to assign them.
 */
public final class CookingActivityMembersInjector implements b9.a_2<CookingActivity> {

    private final t9.a_2<AnalyticsTracker> analyticsProvider;
    private final t9.a_2<Picasso> picassoProvider;

    public CookingActivityMembersInjector(t9.a_2<AnalyticsTracker> analyticsProvider,
                                          t9.a_2<Picasso> picassoProvider) {
        this.analyticsProvider = analyticsProvider;
        this.picassoProvider = picassoProvider;
    }

    public static b9.a_2<CookingActivity> create(t9.a_2<AnalyticsTracker> analyticsProvider,
                                             t9.a_2<Picasso> picassoProvider) {
        return new CookingActivityMembersInjector(analyticsProvider, picassoProvider);
    }

    @Override
    public void a(CookingActivity instance) {
        // Throws NullPointerException with this message on a null instance.
        Objects.requireNonNull(instance, "Cannot inject members into a null reference");
        instance.analytics = analyticsProvider.get();
        instance.picasso = picassoProvider.get();

    }
}
