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
     * Polls the latch without waiting; on an interrupt the poll is retried, and the interrupt is
     * set again before returning.
     */
    public boolean isDone() {
        boolean done = false;
        boolean interrupted = false;
        while (true) {
            try {
                done = latch.await(0, TimeUnit.MILLISECONDS);
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
        return done;
    }

    /**
     * Waits for complete(). An interrupt ends the wait and stays set for the caller; the value is
     * then null if none was completed.
     */
    @Override
    public T get() {
        while (true) {
            try {
                latch.await();
                break;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return value;
    }
}
