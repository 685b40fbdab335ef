/*
 * Static null checks that throw on null input: requireSet throws IllegalStateException naming the
 * class, the other two throw NullPointerException and return the checked value so they can be used
 * inline.
 */
package app.inject;

public final class Preconditions {

    /** Checks that dependencies which must be set are set. */
    public static <T> void requireSet(T value, Class<T> clazz) {
        if (value == null) {
            throw new IllegalStateException(clazz.getCanonicalName() + " must be set");
        }
    }

    public static <T> T requireNonNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    public static  <T> T requireNonNullWithMessage(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
}
