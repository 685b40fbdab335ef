package app.callback;

/**
 * Shared callback types.
 */
public interface Callbacks {
  /**
   * It has a single method, so a lambda can supply it.
   */
  interface StringCallback {
    void onResult(String value);
  }
}
