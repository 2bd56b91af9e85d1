/*
 * Checks FcmMessageReceiver. A data message becomes one notification on the "default" channel
 * whose tap intent opens MainActivity with the push flag, the decoded web link and the message
 * tag. A new token is saved in AppPrefs. only() asserts exactly one notification was posted before
 * returning it.
 */
package kr.co.gallavex.preorder.common.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.co.gallavex.preorder.PushSupport;
import kr.co.gallavex.preorder.ScreenTest;
import kr.co.gallavex.preorder.activity.MainActivity;
import prefs.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class FcmMessageReceiverTest {

    /**
     * Field initialisers run for each test instance, so every test starts with a fresh service and
     * its NotificationManager.
     */
    private final FcmMessageReceiver receiver = Robolectric.setupService(FcmMessageReceiver.class);
    private final NotificationManager notifications = receiver.getSystemService(NotificationManager.class);

    private Notification only() {
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    @Test
    public void dataMessagePostsANotificationThatOpensTheLauncherWithItsUrl() throws Exception {
        HttpServer images = ScreenTest.serveImage(4, 4);
        try {
            // message and weblink are percent-encoded. "%25" decodes to "%", and weblink becomes
            // "/event/3", as checked on the tap intent.
            receiver.onMessageReceived(PushSupport.message("data.title", "Sale", "data.message", "50%25%20off",
                    "data.weblink", "%2Fevent%2F3", "data.msgTag", "t1",
                    "data.imgLink", "http://127.0.0.1:" + images.getAddress().getPort() + "/i.png"));
        } finally {
            // The server is stopped before the picture is checked, so the image must already be
            // fetched when onMessageReceived returns.
            images.stop(0);
        }
        Notification notification = only();
        assertEquals("default", notification.getChannelId());
        assertEquals("프리오더", notifications.getNotificationChannel("default").getName().toString());
        assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.getBooleanExtra("push", false));
        assertEquals("/event/3", opens.getStringExtra("pushURL"));
        assertEquals("t1", opens.getStringExtra("messageId"));
    }

    @Test
    public void aMessageWithoutBodyShowsTheTitleAndTokensAreStored() {
        // Without data.message, the big text falls back to the title. The image link points at a
        // closed loopback port, yet the notification is still posted.
        receiver.onMessageReceived(PushSupport.message("data.title", "Hello", "data.imgLink", "http://127.0.0.1:1/none.png"));
        assertEquals("Hello", only().extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        receiver.onNewToken("token-1");
        assertEquals("token-1", AppPrefs.getPushToken(receiver));
    }
}
