/*
 * Sends every message to Logcat under one tag. log and d format their arguments in the US locale,
 * so numbers print the same on every device; debug and e pass their text unformatted.
 */
package logging;

import android.util.Log;

import java.util.Locale;

/**
 * The app's one logger, over android.util.Log. Messages with arguments are formatted with
 * String.format; a message without arguments is logged as it is.
 */
public final class Logger {
    private static final String TAG = "KitchenMate";

    private Logger() {
    }

    private static String format(String message, Object... args) {
        // Skipping format when there are no arguments keeps a literal "%" in a plain message from
        // throwing.
        return args == null || args.length == 0 ? message : String.format(Locale.US, message, args);
    }

    public static void log(String message, Object... args) {
        Log.i(TAG, format(message, args));
    }

    public static void d(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
