/*
 * Listener for the push SDK's device registration. Success logs the package name with the result
 * code, failure logs the code and description as an error, and the data object is never read.
 */
package push;

import android.content.Context;

import com.belnovex.android.NetworkUtility;

import org.json.JSONObject;

import logging.AppLogger;

/**
 * Logs the outcome of the device's registration with the push SDK.
 */
public class DeviceCallback implements NetworkUtility.ObjectListener {

    private final Context context;

    public DeviceCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onComplete(String code, String message, JSONObject data) {
        AppLogger.d("DeviceCallback", context.getPackageName() + " registered: " + code);
    }

    @Override
    public void onError(String code, String message) {
        AppLogger.e("DeviceCallback", "(code : " + code + ", description : " + message + ")");
    }
}
