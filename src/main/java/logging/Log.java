/*
 * Sends warnings and errors through android.util.Log under one fixed tag, so all of the app's
 * messages can be filtered together.
 */
package logging;

/** The app's log, under one tag. */
public final class Log {
    private static final String TAG = "Obrirel";

    private Log() {
    }

    public static void warn(String message) {
        android.util.Log.w(TAG, message);
    }

    public static void error(String message) {
        android.util.Log.e(TAG, message);
    }
}
