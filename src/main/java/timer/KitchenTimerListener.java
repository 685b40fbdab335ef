package timer;

/**
 * Receives a KitchenTimer's progress on the thread that runs its countdown.
 */
public interface KitchenTimerListener {
    /** Called about once a second with the milliseconds left. */
    void onTimerTick(long millisUntilFinished);

    /** Called once when the countdown reaches its end time. */
    void onTimerFinished();

    /** Called when the timer is stopped before its end. */
    void onTimerStopped();
}
