/*
 * Launches MainActivity from the package's launch intent against a local BackendServer and prints
 * what it did. The output covers the stored domains, the activities it opened, the cookies for the
 * web domain and the last URL loaded.
 */
package kr.co.gallavex.preorder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import kr.co.gallavex.preorder.activity.MainActivity;
import prefs.AppPrefs;

/**
 * The program's start (README): the launcher screen under Robolectric, against the back-end
 * stand-in on 127.0.0.1, printing what the screen did. Run by `mvn test -Dtest=Start`, not by `mvn test`.
 */
public class Start extends ScreenTest {

    @Test
    public void start() {
        System.out.println("back-end stand-in: " + server.url());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        System.out.println("started: " + activity.getClass().getName());
        // Any loaded URL means startup got far enough to print; the wait lasts at most about five
        // seconds.
        assertTrue(waitFor(() -> lastUrl(activity) != null));
        System.out.println("domains: web " + AppPrefs.getWebDomain(app) + ", api " + AppPrefs.getApiDomain(app));
        // Drains the started activities in order until the shadow queue is empty.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("opened: " + started.getComponent().getClassName());
        }
        // Cookies set for the stored web domain, or null if there are none.
        System.out.println("cookies: " + CookieManager.getInstance().getCookie(AppPrefs.getWebDomain(app)));
        System.out.println("loaded: " + lastUrl(activity));
    }
}
