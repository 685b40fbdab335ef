/*
 * Turns the app's usage events into App Center Analytics events. Each public log method fills a
 * fresh string map of properties and hands it to track, which logs the event and sends it. The
 * getters return the same type strings this class uses, so callers can tag events consistently.
 * track is the only place where events leave the class, and because it is protected, it can be
 * overridden.
 */
package analytics;

import android.app.Activity;

import com.microsoft.appcenter.analytics.Analytics;

import java.util.HashMap;
import java.util.Map;

import logging.Logger;

/**
 * Sends the app's usage events to App Center Analytics (which the app starts itself; before that,
 * App Center drops them). Each log call makes one event with its arguments as string properties;
 * a null argument is left out.
 */
public class AnalyticsTracker {

    private static final String BUTTON_TYPE = "button";
    private static final String CARD_TYPE = "card";
    private static final String LABEL = "label";

    /** A recipe search and how many results it cached. */
    public void logSearch(String query, String diet, String cuisine, String excluded,
                          String intolerances, int count, String type) {
        // The count is always sent, since String.valueOf of an int is never null. A null text
        // filter is left out, so a search with no diet has no diet key at all.
        Map<String, String> properties = new HashMap<>();
        put(properties, "query", query);
        put(properties, "diet", diet);
        put(properties, "cuisine", cuisine);
        put(properties, "excluded_ingredients", excluded);
        put(properties, "intolerances", intolerances);
        put(properties, "result_count", String.valueOf(count));
        put(properties, "type", type);
        track("search", properties);
    }

    /**
     * The user chose something: contentType names it (e.g. "diet_card"), itemId tells which
     * (or "none"), type is the kind of control ({@link #getCardType()}, {@link #getButtonType()}).
     */
    public void logSelectContent(String contentType, String itemId, String type) {
        Map<String, String> properties = new HashMap<>();
        put(properties, "content_type", contentType);
        put(properties, "item_id", itemId);
        put(properties, "type", type);
        track("select_content", properties);
    }

    /** An event of its own name whose value goes under the property named key (e.g. {@link #getLabel()}). */
    public void logEvent(String name, String value, String key) {
        Map<String, String> properties = new HashMap<>();
        // A null value leaves the map empty, so the event is sent with its name alone.
        put(properties, key, value);
        track(name, properties);
    }

    /** A click on the named button; value is what it was clicked with (or "none"). */
    public void logButtonClick(String buttonName, String value) {
        Map<String, String> properties = new HashMap<>();
        put(properties, "button", buttonName);
        put(properties, "value", value);
        put(properties, "type", BUTTON_TYPE);
        track("button_click", properties);
    }

    /** A screen was shown: its name, and the activity showing it. */
    public void logScreenView(Activity activity, String screenName) {
        Map<String, String> properties = new HashMap<>();
        put(properties, "screen_name", screenName);
        // This is the simple class name without its package, for example MainActivity.
        put(properties, "screen_class", activity.getClass().getSimpleName());
        track("screen_view", properties);
    }

    public String getButtonType() {
        return BUTTON_TYPE;
    }

    public String getCardType() {
        return CARD_TYPE;
    }

    public String getLabel() {
        return LABEL;
    }

    /** Hands one event to App Center. */
    protected void track(String name, Map<String, String> properties) {
        Logger.log("Analytics event %s %s", name, properties);
        // The event is logged before it is sent, so the log shows every event, including ones App
        // Center drops because it has not been started.
        Analytics.trackEvent(name, properties);
    }

    private static void put(Map<String, String> properties, String key, String value) {
        // Skipping nulls means no property ever holds null. An empty string is still sent.
        if (value != null) {
            properties.put(key, value);
        }
    }
}
