package app.async;

import java.util.Collection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import executor.BackgroundExecutor;

/**
 * Single-assignment value: only the first complete() stores a value, and get() blocks until then.
 */
public class LatchValue<T> implements ValueFuture<T> {

    private final CountDownLatch latch = new CountDownLatch(1);
    private Collection<Callback<T>> listeners;
    private T value;

    public synchronized void complete(final T value) {
        if (!isDone()) {
            this.value = value;
            // Count down only after storing the value, so a get() woken by the latch sees it.
            latch.countDown();
            if (listeners != null) {
                // Notify the listeners from a separate task
                BackgroundExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        for (Callback<T> listener : listeners) {
                            listener.accept(value);
                        }
                        listeners = null;
                    }
                });
            }
        }
    }

    /**
     * Polls the latch without waiting; an interrupt is swallowed and the poll is retried.
     */
    public boolean isDone() {
        boolean done = false;
        while (true) {
            try {
                done = latch.await(0, TimeUnit.MILLISECONDS);
                break;
            } catch (InterruptedException e) {
                // Ignore
            }
        }
        return done;
    }

    @Override
    public T get() {
        while (true) {
            try {
                // Waits for complete(); interrupts are swallowed and the wait resumes.
                latch.await();
                break;
            } catch (InterruptedException e) {
                // Ignore
            }
        }
        return value;
    }
}
