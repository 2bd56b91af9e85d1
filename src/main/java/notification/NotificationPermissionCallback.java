/*
 * Logs the map of permission names to grant results for the notification permission request; it
 * changes nothing and answers no page.
 */
package notification;

import androidx.activity.result.ActivityResultCallback;

import java.util.Map;

import logging.AppLogger;

/**
 * Logs the answer to the notification permission request.
 */
public class NotificationPermissionCallback implements ActivityResultCallback<Map<String, Boolean>> {

    @Override
    public void onActivityResult(Map<String, Boolean> result) {
        AppLogger.d("NotificationPermission", String.valueOf(result));
    }
}
