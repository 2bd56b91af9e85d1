/*
 * Receives the boolean result of a cookie removal and only logs it.
 */
package screen;

import android.webkit.ValueCallback;

import logging.AppLogger;

/** Logs whether the session cookies were removed. */
public class CookieRemoveCallback implements ValueCallback<Boolean> {
    @Override
    public void onReceiveValue(Boolean removed) {
        AppLogger.d("CookieRemoveCallback", String.valueOf(removed));
    }
}
