/*
 * Wraps Log.getStackTraceString, which gives an empty string for a null throwable.
 */
package errors;

import android.util.Log;

public final class ExceptionUtil {

    private ExceptionUtil() {
    }

    /** The throwable's class, message and stack trace as one text. */
    public static String getStackTrace(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }
}
