/*
 * Checks that an interrupt ends LatchValue.get on the waiting thread and leaves that thread's
 * interrupt flag set. It also checks that isDone neither blocks nor clears the caller's flag.
 */
package app.async;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

public class LatchValueTest {
    @Test
    public void anInterruptEndsTheWaitAndStaysSetForTheCaller() throws Exception {
        LatchValue<String> value = new LatchValue<>();
        AtomicBoolean stillInterrupted = new AtomicBoolean();
        Thread waiter = new Thread(() -> {
            value.get();
            stillInterrupted.set(Thread.currentThread().isInterrupted());
        });
        // Daemon, so a waiter that never returns cannot keep the JVM running.
        waiter.setDaemon(true);
        waiter.start();
        waiter.interrupt();
        waiter.join(2000);
        assertFalse(waiter.isAlive());
        assertTrue(stillInterrupted.get());

        Thread.currentThread().interrupt();
        assertFalse(value.isDone());
        // Thread.interrupted also clears the flag, so later tests on this thread start
        // uninterrupted.
        assertTrue(Thread.interrupted());
    }
}
