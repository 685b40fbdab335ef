package app.inject;

import t9.a_2;

/** Generates instances of type T. */
public interface Factory<T> extends a_2<T> {}
