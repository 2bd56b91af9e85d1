/*
 * Routes every call through debug or e, which check enabled and then format the tag and message;
 * the other names are aliases.
 */
package logging;

import android.util.Log;

/**
 * The app's one logger. Every version of the app logs through it, under the names that version
 * calls; nothing is written while {@link #enabled} is false.
 */
public final class AppLogger {

    public static boolean enabled = true;

    private AppLogger() {
    }

    public static String formatTag(String tag) {
        // A null tag becomes "AppLogger"; any other tag is used as given.
        return tag == null ? "AppLogger" : tag;
    }

    public static String formatMessage(String message) {
        // String.valueOf turns a null message into the text "null" so it can still be logged.
        return String.valueOf(message);
    }

    public static String buildTag(String tag) {
        return formatTag(tag);
    }

    public static String buildMessage(String message) {
        return formatMessage(message);
    }

    public static void debug(String tag, String message) {
        if (enabled) {
            Log.d(formatTag(tag), formatMessage(message));
        }
    }

    public static void d(String tag, String message) {
        debug(tag, message);
    }

    public static void log(String tag, String message) {
        debug(tag, message);
    }

    public static void logPayload(String tag, String payload) {
        // Prefixes "payload : ", so a payload "{}" is logged as "payload : {}".
        debug(tag, "payload : " + payload);
    }

    public static void e(String tag, String message) {
        if (enabled) {
            Log.e(formatTag(tag), formatMessage(message));
        }
    }
}
