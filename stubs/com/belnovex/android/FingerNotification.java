// Stand-in for the push vendor SDK (not available here): builds and posts the notification of a
// received message (title "data.title", text "data.message", URL-decoded).
package com.belnovex.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * The setters only store values. createChannel registers a high-importance channel using the
 * vibrate pattern and sound set before it is called. showNotification posts under the latest
 * channel id ("default" until createChannel runs) and the identifier, and the notification is
 * cancelled on tap.
 */
public class FingerNotification {

    private final Context context;
    private int identifier;
    private int icon;
    private Bitmap largeIcon;
    private long[] vibrate;
    private Uri sound;
    private String group;
    private int color;
    private String channelId = "default";

    public FingerNotification(Context context) {
        this.context = context;
    }

    public void setNotificationIdentifier(int identifier) {
        this.identifier = identifier;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setLargeIcon(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
    }

    public void setVibrate(long[] vibrate) {
        this.vibrate = vibrate;
    }

    public void setSound(Uri sound) {
        this.sound = sound;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void createChannel(String id, String name) {
        channelId = id;
        NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
        channel.setVibrationPattern(vibrate);
        channel.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
        context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }

    public void showNotification(Bundle data, PendingIntent intent) {
        String message = URLDecoder.decode(String.valueOf(data.getString("data.message", "")), StandardCharsets.UTF_8);
        Notification notification = new Notification.Builder(context, channelId)
                .setSmallIcon(icon)
                .setLargeIcon(largeIcon)
                .setColor(color)
                .setGroup(group)
                .setContentTitle(data.getString("data.title"))
                .setContentText(message)
                .setStyle(new Notification.BigTextStyle().bigText(message))
                .setContentIntent(intent)
                .setAutoCancel(true)
                .build();
        context.getSystemService(NotificationManager.class).notify(identifier, notification);
    }
}
