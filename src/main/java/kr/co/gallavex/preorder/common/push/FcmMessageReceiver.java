/*
 * Turns each incoming Firebase data message into a system notification and stores refreshed push
 * tokens. onMessageReceived reads the "data.*" keys and URL-decodes the message, link and image
 * values. It then asks BelnoVexManager for the message id, label and push mode, and packs these as
 * extras into an Intent for MainActivity behind a one-shot PendingIntent. The notification shows a
 * downloaded picture when one decodes and the message text otherwise. Any exception along the way
 * ends the call with only a log line.
 */
package kr.co.gallavex.preorder.common.push;

import logging.AppLogger;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.belnovex.android.BelnoVexManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import kr.co.gallavex.preorder.R;
import kr.co.gallavex.preorder.activity.MainActivity;

import prefs.AppPrefs;

public class FcmMessageReceiver extends FirebaseMessagingService {

    /**
     * Builds the id from the clock. At 14:30:05.123 the pattern "HHmmssS" yields "143005123",
     * which parses to 143005123. The largest possible value, 235959999, still fits in an int, and
     * a parse failure yields 0.
     */
    private int nextNotificationId() {
        Date date = new Date();
        int id;
        try {
            String dateStr = new SimpleDateFormat("HHmmssS").format(date);
            id = Integer.parseInt(dateStr);
        } catch (Exception e) {
            id = 0;
        }
        return id;
    }

    /**
     * Fetches and decodes on the calling thread. Returns null on an IOException or when
     * BitmapFactory cannot decode the bytes, and the caller treats null as having no picture.
     */
    private Bitmap downloadBitmap(String src) {
        try {
            URL url = new URL(src);
            URLConnection connection = url.openConnection();
            connection.connect();
            BufferedInputStream bis = new BufferedInputStream(connection.getInputStream());
            Bitmap bitmap = BitmapFactory.decodeStream(bis, null, new BitmapFactory.Options());
            bis.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Every field starts as "", so a key that is absent from the map leaves an empty value
        // rather than null.
        Map<String, String> data = remoteMessage.getData();
        String title = "";
        String message = "";
        String imgUrl = "";
        String pushMode = "";
        String pushUrl = "";
        String messageId = "";
        String labelCode = "";

        AppLogger.log("onMessageReceived",remoteMessage.getData().toString());

        try {
            if(data.containsKey("data.loc")) {
                URLDecoder.decode(data.get("data.loc"), "EUC-KR");
            }

            if(data.containsKey("data.title")) {
                // The title is used exactly as sent, while message, weblink and imgLink all go
                // through URL decoding.
                title = data.get("data.title");
            }

            if(data.containsKey("data.message")) {
                message = data.get("data.message");
                // Decoding turns %XX escapes and '+' into characters, so "Sale%2050%25+off"
                // becomes "Sale 50% off". A malformed escape throws, and the outer catch then
                // drops the notification.
                message = URLDecoder.decode(message, "UTF-8");
            }

            if(data.containsKey("data.weblink")) {
                pushUrl = data.get("data.weblink");
                pushUrl = URLDecoder.decode(pushUrl, "UTF-8");
            }

            if(data.containsKey("data.imgLink")) {
                imgUrl = data.get("data.imgLink");
                imgUrl = URLDecoder.decode(imgUrl, "UTF-8");
            }

            if(data.containsKey("data.badge")) {
                URLDecoder.decode(data.get("data.badge"), "UTF-8");
            }

            // These three values come from the whole RemoteMessage rather than from the data keys
            // above, and they travel on as Intent extras.
            messageId = BelnoVexManager.getMessageId(remoteMessage);
            labelCode = BelnoVexManager.getMessageLabel(remoteMessage);
            pushMode = BelnoVexManager.getPushMode(remoteMessage);

            if(message != null && !message.isEmpty()) {
                AppLogger.log("onMessageReceived_message",message);
                AppLogger.log("onMessageReceived_imgae",imgUrl);

            } else {
                // Without a message body the title is shown as the text
                if(title != null || !title.isEmpty()) {
                    message = title;
                }
            }
            // One timestamp serves as the displayed time through setWhen and, cast to int, as the
            // PendingIntent request code.
            long uniqueId = System.currentTimeMillis();
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("push", true);
            intent.putExtra("pushURL", pushUrl);
            intent.putExtra("messageId", messageId);
            intent.putExtra("labelCode", labelCode);
            intent.putExtra("pushMode", pushMode);

            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);

            Bitmap iconLarge = BitmapFactory.decodeResource(getResources(), R.drawable.ic_icon);

            PendingIntent pendingIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Distinct request codes keep each notification's PendingIntent separate, so a
                // later push does not overwrite the extras of an earlier one. Android 12 and up
                // require an explicit mutability flag, which is why the version branch exists.
                pendingIntent = PendingIntent.getActivity(getApplicationContext(), (int) uniqueId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(getApplicationContext(), (int) uniqueId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            }

            // On Android 8 and up, the channel named by push_default_channel must already exist
            // for the notification to be shown.
            Notification.Builder builder = new Notification.Builder(getApplicationContext(), getString(R.string.push_default_channel))
                    .setSmallIcon(R.drawable.ic_icon)
                    .setLargeIcon(iconLarge)
                    .setWhen(uniqueId)
                    .setShowWhen(true)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    ;
            // With imgLink set and the download decoding, the big picture style is used. With an
            // empty imgLink or a null bitmap, the message text fills a big text style instead.
            if (imgUrl != null && !imgUrl.isEmpty()) {
                Bitmap bitImage = downloadBitmap(imgUrl);
                if (bitImage != null) {
                    Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle()
                            .bigPicture(bitImage);
                    builder.setStyle(bigPictureStyle);

                } else {
                    Notification.BigTextStyle style = new Notification.BigTextStyle().bigText(message);
                    builder.setStyle(style);
                }

            } else {
                Notification.BigTextStyle style = new Notification.BigTextStyle().bigText(message);
                builder.setStyle(style);
            }

            builder.setContentIntent(pendingIntent);

            if (notificationManager != null) {
                // A new id on each call means notifications stack instead of replacing each other,
                // unless two arrive with the same time-derived id.
                notificationManager.notify(nextNotificationId(), builder.build());
            }

        } catch (Exception e) {
            AppLogger.log("push_exp", e.getMessage());
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // Each refreshed token is handed to AppPrefs.saveToken together with the application
        // context.
        AppPrefs.saveToken(getApplicationContext(), token);
    }
}
