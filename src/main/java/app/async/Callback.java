/*
 * Single-method listener that receives one value of type T.
 */
package app.async;

public interface Callback<T> {
    void accept(T value);
}
