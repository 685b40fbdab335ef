package app.inject;

import javax.inject.Provider;

/** Generates instances of type T. */
public interface Factory<T> extends Provider<T> {}
