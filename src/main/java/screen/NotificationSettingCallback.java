/*
 * On return from the notification settings screen, reads the callback name the screen kept as its
 * pending push message. It answers that callback with 'Y' or 'N' according to whether
 * notifications are now enabled.
 */
package screen;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.app.NotificationManagerCompat;

import kr.co.gallavex.preorder.view.main.MainActivity;

/**
 * Back from the notification settings: answers the page's callback with 'Y' or 'N'.
 */
public class NotificationSettingCallback implements ActivityResultCallback<ActivityResult> {

    private final MainActivity activity;

    public NotificationSettingCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        String callback = activity.getPendingPushMessage();
        // With no pending name, nothing runs in the page.
        if (callback != null && !callback.isEmpty()) {
            // The result code is ignored; only the current system setting decides the answer.
            boolean enabled = NotificationManagerCompat.from(activity).areNotificationsEnabled();
            activity.runJavaScript(callback + "('" + (enabled ? "Y" : "N") + "')");
        }
    }
}
