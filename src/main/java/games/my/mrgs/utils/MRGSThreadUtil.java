/*
 * Moves work between threads. invokeInBackground queues runnables on one shared cached pool, which
 * reuses idle threads and adds new ones as needed. runOnUiThread targets the Android main looper
 * through a Handler that is built the first time it is needed.
 */
package games.my.mrgs.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MRGSThreadUtil {

    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool();
    private static volatile Handler mainHandler;

    private MRGSThreadUtil() {
    }

    public static void invokeInBackground(Runnable runnable) {
        BACKGROUND.execute(runnable);
    }

    /**
     * Runs at once when called on the main thread, else posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    private static Handler getMainHandler() {
        // Racing callers may each build a Handler; both post to the main looper, so either one
        // works.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
