/*
 * Checks that FingerMessagingService posts a separate notification for every message and sends a
 * local broadcast with the package-prefixed ".pushReceive" action each time. The static
 * notificationCounter is shared by all instances, so expected ids are derived from its value at
 * the start. Each message uses two counter values: the first message uses count+1 and count+2, the
 * second uses count+3 and count+4.
 */
package kr.co.gallavex.preorder.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import broadcast.LocalBroadcastManager;
import kr.co.gallavex.preorder.PushSupport;
import kr.co.gallavex.preorder.view.IntentActivity;

@RunWith(RobolectricTestRunner.class)
public class FingerMessagingServiceTest {

    @Test
    public void eachMessagePostsItsOwnNotificationAndAnnouncesItself() {
        // The counter is static and may have advanced in other tests, so every expectation is
        // relative to this value.
        int count = FingerMessagingService.notificationCounter.get();
        FingerMessagingService service = Robolectric.setupService(FingerMessagingService.class);
        List<String> heard = new ArrayList<>();
        // The receiver listens on the local broadcast manager for the package-prefixed action
        // only, so it collects only the service's announcements.
        LocalBroadcastManager.getInstance(service).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter(service.getPackageName() + ".pushReceive"));

        service.onMessageReceived(PushSupport.message("data.msgTag", "t1", "data.labelCode", "L1", "data.mode", "STOS",
                "data.weblink", "/e/1", "data.title", "Sale", "data.message", "a%20b"));
        service.onMessageReceived(PushSupport.message("data.msgTag", "t2", "data.title", "Next"));
        // Idling the main looper lets the local broadcasts reach the receiver before heard is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = service.getSystemService(NotificationManager.class);
        Notification first = shadowOf(manager).getNotification(count + 2);
        Notification second = shadowOf(manager).getNotification(count + 4);
        assertEquals("a b", first.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(2131165366, first.getSmallIcon().getResId());
        // The first message has request code count+1 and id count+2, and the second shifts both by
        // two, so each tap intent stays distinct.
        assertEquals(count + 1, shadowOf(first.contentIntent).getRequestCode());
        assertEquals(count + 3, shadowOf(second.contentIntent).getRequestCode());
        Intent opens = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals(IntentActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(opens.getBooleanExtra("push", false));
        // The extras pushUrl, msgTag, labelCode and pushMode carry data.weblink, data.msgTag,
        // data.labelCode and data.mode.
        assertEquals("/e/1", opens.getStringExtra("pushUrl"));
        assertEquals("t1", opens.getStringExtra("msgTag"));
        assertEquals("L1", opens.getStringExtra("labelCode"));
        assertEquals("STOS", opens.getStringExtra("pushMode"));
        assertEquals(List.of(service.getPackageName() + ".pushReceive", service.getPackageName() + ".pushReceive"), heard);

        // a recreated service goes on counting: the earlier notifications stay
        Robolectric.setupService(FingerMessagingService.class).onMessageReceived(PushSupport.message("data.msgTag", "t3", "data.title", "Third"));
        assertEquals("a b", shadowOf(manager).getNotification(count + 2).extras.getString(Notification.EXTRA_TEXT));
        // The third message, from a fresh instance, lands at count+6 because the static counter
        // carries on. The first notification is still present.
        assertEquals("Third", shadowOf(manager).getNotification(count + 6).extras.getString(Notification.EXTRA_TITLE));
    }
}
