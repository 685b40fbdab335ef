/*
 * Formats history durations at the coarsest fitting unit and builds recipe image URIs from an id
 * and a size. A system property can override the base address the URIs use.
 */
package utils;

import android.net.Uri;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.AppComponent;

/**
 * Helpers for showing stored recipes: durations in history rows and recipe image addresses.
 */
public final class RecipeUtils {

    private static final String IMAGE_BASE = "https://spoonacular.com/";
    private static final String IMAGE_PATH = "recipeImages";

    private RecipeUtils() {
    }

    /**
     * A duration for a history row: "1 h 05 min" from an hour on, "12 min" from a minute on,
     * otherwise "40 s". Negative durations show as "0 s".
     */
    public static String formatTime(long millis) {
        // Seconds are truncated, so 59,999 ms shows as "59 s" and 3,659,000 ms as "1 h 00 min".
        long totalSeconds = TimeUnit.MILLISECONDS.toSeconds(Math.max(0L, millis));
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d h %02d min", hours, minutes);
        }
        if (minutes > 0) {
            return String.format(Locale.US, "%d min", minutes);
        }
        // Only reached under a minute, so totalSeconds is 0 to 59 here.
        return String.format(Locale.US, "%d s", totalSeconds);
    }

    /**
     * The recipe API's image of the given size (e.g. "480x360"):
     * https://spoonacular.com/recipeImages/{id}-{size}.jpg, or under the recipe API's base-URL
     * setting when it is set (the stand-in serves recipeImages/ too). Null when the id is not
     * positive or the size is null or empty.
     */
    public static Uri buildImageUri(int recipeId, String size) {
        if (recipeId <= 0 || size == null || size.trim().isEmpty()) {
            return null;
        }
        // appendPath adds each piece as an encoded segment after any path the base already has.
        // The file name therefore stays one segment, e.g. 7 and "480x360" give
        // recipeImages/7-480x360.jpg.
        return Uri.parse(System.getProperty(AppComponent.BASE_URL_PROPERTY, IMAGE_BASE)).buildUpon()
                .appendPath(IMAGE_PATH)
                .appendPath(recipeId + "-" + size.trim() + ".jpg")
                .build();
    }
}
