/*
 * Checks MainActivity's launch flow against the harness's fake server. Startup stores the domains
 * and splash URL in AppPrefs, starts IntroActivity for a result and sets cookies on the web
 * domain. A failed startup shows an error alert instead. IntroActivity picks a video or image
 * child from the splash URL and finishes with RESULT_OK after its delay. A loginCompleted page
 * message leads through an agreement dialog, a tutorial dialog, a notification permission request
 * and device registration on the server, while without a member the tutorial registers nothing.
 */
package kr.co.gallavex.preorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.CookieManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import com.belnovex.android.BelnoVexManager;

import kr.co.gallavex.preorder.PushSupport;
import kr.co.gallavex.preorder.R;
import kr.co.gallavex.preorder.ScreenTest;
import kr.co.gallavex.preorder.common.ImageVideoView;
import media.VideoPlayer;
import prefs.AppPrefs;

public class LauncherTest extends ScreenTest {

    @Test
    public void startFetchesTheDomainsOpensTheIntroSetsCookiesAndLoadsTheSite() throws Exception {
        // The version answer gets a splash video URL and update fields. The web domain expected
        // below is the server URL plus "web", and the API domain is the bare server URL.
        server.version.put("splash", "http://x/s.mp4").put("updateYn", "Y").put("current", "2.0.0");
        MainActivity activity = launch();
        assertEquals(server.url() + "web", AppPrefs.getWebDomain(app));
        assertEquals(server.url(), AppPrefs.getApiDomain(app));
        assertEquals("http://x/s.mp4", AppPrefs.getSplashUrl(app));
        // IntroActivity is started for a result, so the launcher expects it to come back rather
        // than replace it.
        assertEquals(IntroActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        String cookies = CookieManager.getInstance().getCookie(server.url() + "web");
        // Both the isApp flag and the stored app UUID must be cookies on the web domain; the full
        // cookie string is the failure message.
        assertTrue(cookies, cookies.contains("isApp=Y") && cookies.contains("appUuid=" + AppPrefs.getAppUuid(app)));
    }

    @Test
    public void anEmptyDomainOrAFailedCallShowsTheErrorAlert() throws Exception {
        // The first case is an empty apiDomain in the version answer and the second is a stopped
        // server, so the call fails. Both must end in the same alert, which is dismissed in
        // between so that the second alert is the one read.
        server.version.put("apiDomain", "");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(waitFor(() -> "서버가 불안정합니다. 잠시후 다시 시도해주세요.".equals(dialogMessage())));
        click(DialogInterface.BUTTON_POSITIVE);
        server.stop();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(waitFor(() -> "서버가 불안정합니다. 잠시후 다시 시도해주세요.".equals(dialogMessage())));
    }

    @Test
    public void introShowsTheSplashForItsDurationAndReturns() {
        // Nothing is expected to answer on loopback port 1. Only the extension decides the child:
        // .mp4 gives a VideoPlayer and .png gives an ImageView.
        AppPrefs.setSplashUrl(app, "http://127.0.0.1:1/intro.mp4");
        IntroActivity video = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ImageVideoView media = video.findViewById(R.id.intro_media);
        assertTrue(media.getChildAt(0) instanceof VideoPlayer);
        assertTrue(!video.isFinishing());
        // Advancing the main looper by 2000 ms is enough for the intro to finish itself with
        // RESULT_OK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(video.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());

        AppPrefs.setSplashUrl(app, "http://127.0.0.1:1/intro.png");
        IntroActivity image = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertTrue(((ImageVideoView) image.findViewById(R.id.intro_media)).getChildAt(0) instanceof android.widget.ImageView);
    }

    @Test
    public void loginCompletedRunsTheFirstRunChainAndRegistersTheDevice() throws Exception {
        MainActivity activity = launch();
        page(activity, "{\"action\":\"loginCompleted\",\"params\":{\"memIdx\":\"77\"}}");
        // The agreement dialog may appear only after asynchronous work, so the test waits for it
        // before asserting.
        waitFor(() -> app.getString(R.string.agreement_message).equals(dialogMessage()));
        assertEquals(app.getString(R.string.agreement_message), dialogMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.tutorial_message), dialogMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        // Accepting the tutorial sends a "tutorial" action back to the page and sets order push to
        // "Y".
        assertEquals("tutorial", sent(activity).getString("action"));
        assertEquals("Y", AppPrefs.getOrdPushYn(app));
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is delivered with request code 1020. It must set ad_activity to "A" in the
        // device info and post a device whose mbrIdx is the 77 from the login message.
        activity.onRequestPermissionsResult(1020, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("A", PushSupport.answer(BelnoVexManager.getInstance(app)::getDeviceInfo).getString("ad_activity"));
        assertTrue(waitFor(() -> !server.devices.isEmpty()));
        assertEquals("77", server.devices.get(0).getString("mbrIdx"));
        assertEquals(AppPrefs.getAppUuid(app), server.devices.get(0).getString("uuid"));
    }

    @Test
    public void withoutAMemberTheTutorialRegistersNothingAndTheAppStays() {
        MainActivity activity = launch();
        // Calling showTutorialDialog directly skips login, so no member index exists. Two seconds
        // later there must be no dialog, no finish and no device post.
        activity.showTutorialDialog(false, false);
        click(DialogInterface.BUTTON_POSITIVE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(dialogMessage());
        assertFalse(activity.isFinishing());
        assertTrue(server.devices.isEmpty());
    }
}
