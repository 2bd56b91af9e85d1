/*
 * Registers the app's default notification channel on each process start, before any screen runs.
 */
package kr.co.gallavex.preorder;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * The application: creates the notification channel that the push code posts to.
 */
public class Subway extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Recreating an existing channel id keeps the user's settings for that channel.
        NotificationChannel channel = new NotificationChannel(getString(R.string.push_default_channel),
                getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
        getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }
}
