// Stand-in for the push vendor SDK (not available here): its logger.
package com.belnovex.android;

import android.util.Log;

public final class FPLogger {

    private FPLogger() {
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
