/*
 * Memoizing wrapper around a provider. The first get() computes the value under a lock and stores
 * it, and later calls read the volatile field without locking.
 */
package app.inject;

import javax.inject.Provider;

/** Wraps a provider so that its value is computed once and then reused. */
public final class ScopedProvider<T> implements Provider<T> {
    private static final Object UNINITIALIZED = new Object();

    private volatile Object instance = UNINITIALIZED;

    private volatile Provider<T> provider;

    private ScopedProvider(Provider<T> provider) {
        this.provider = provider;
    }

    public static <P extends Provider<T>, T> Provider<T> create(P provider) {
        Preconditions.requireNonNull(provider);
        // Wrapping an already scoped provider would only add a second cache layer, so it is
        // returned unchanged.
        if (provider instanceof ScopedProvider) {
            return provider;
        }
        return new ScopedProvider<T>(provider);
    }

    public static Object checkRecursion(Object expected, Object actual) {
        if (expected != UNINITIALIZED && expected != actual) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning "
            + "different results: " + expected + " & " + actual + ". This is likely due "
            + "to a circular dependency.");
        }
        return actual;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
        Object result = this.instance;
        // Double-checked locking: the volatile read skips the lock once a value exists, and the
        // second read inside the lock stops two threads from both calling the provider.
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = this.instance;
                if (result == UNINITIALIZED) {
                    result = provider.get();
                    // If provider.get() re-entered this get() and already stored a value,
                    // checkRecursion throws unless both results are the same object. The provider
                    // is then released because it is never called again.
                    this.instance = checkRecursion(this.instance, result);
                    provider = null;
                }
                return (T) result;
            }
        }
        return (T) result;
    }

}
