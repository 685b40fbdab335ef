package app.async;

/**
 * A value that may not be ready yet.
 *
 * @param <T> type of the value
 */
public interface ValueFuture<T> {
    /** Waits until the value is ready and returns it. */
    T get();
}
