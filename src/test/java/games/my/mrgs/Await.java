/*
 * Blocks a test until a condition holds, idling the Robolectric main looper between 10 ms sleeps
 * so that callbacks posted by background work can run. It fails after ten seconds.
 */
package games.my.mrgs;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits for the SDK's background work, running the main looper meanwhile. */
public final class Await {

    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Idles the looper once more so that main-thread work posted just before the condition
        // turned true also runs.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
