package games.my.mrgs;

import android.util.Log;

public final class MRGSLog {

    private static final String TAG = "MRGS";

    private MRGSLog() {
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    /**
     * Logs the name of the method that calls it.
     */
    public static void function() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // 0 is getStackTrace, 1 is this method, 2 is its caller.
        if (trace.length > 2) {
            Log.v(TAG, trace[2].getClassName() + "." + trace[2].getMethodName());
        }
    }
}
