/*
 * Drives MainActivity and the IntentActivity relay under Robolectric to check push-driven
 * navigation, first-run tutorial routing, start-up side effects and the update prompt. Helpers
 * either create the screen or run it through resume, then idle the main looper so posted work
 * runs. Results are read from the web view's last loaded URL or its "android" JavaScript interface
 * through shadows. The controller field always holds the most recently built screen, so newIntent
 * calls reach that one. Version values put into server in one step stay in place for the next
 * screen built in the same test.
 */
package kr.co.gallavex.preorder.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.webkit.CookieManager;

import androidx.fragment.app.Fragment;

import com.belnovex.android.BelnoVexManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import dialog.LoadingDialog;
import dialog.UpdatePopupDialog;
import kr.co.gallavex.preorder.PushSupport;
import kr.co.gallavex.preorder.ScreenTest;
import kr.co.gallavex.preorder.activity.AlertBoxActivity;
import kr.co.gallavex.preorder.view.main.MainActivity;
import kr.co.gallavex.preorder.widget.web.Bridge;
import kr.co.gallavex.preorder.widget.web.PopupFragment;
import prefs.PrefsHelper;
import update.UpdateDialog;

public class PushScreenTest extends ScreenTest {

    static final String HOME = "https://web.store.example";

    private ActivityController<MainActivity> controller;

    /**
     * Only create runs here, so work tied to start or resume does not happen; idling the main
     * looper then runs anything create posted, such as the first page load.
     */
    private MainActivity open(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).create();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * The URL the screen's web view last loaded, read from the Robolectric shadow because no real
     * page is fetched.
     */
    private static String loaded(MainActivity activity) {
        return shadowOf(activity.binding.web).getLastLoadedUrl();
    }

    private static Bridge bridge(MainActivity activity) {
        return (Bridge) shadowOf(activity.binding.web).getJavascriptInterface("android");
    }

    /**
     * PushSupport.answer turns the callback-style getDeviceInfo into a JSONObject that assertions
     * can read.
     */
    private JSONObject device() {
        return PushSupport.answer(BelnoVexManager.getInstance(app)::getDeviceInfo);
    }

    @Test
    public void pushTapRelaysToTheScreenWhichConfirmsAndLoadsThePushUrl() {
        BelnoVexManager.getInstance(app).setDevice(null);
        // Records a received push tagged t1 so that opening it later can be checked against the
        // same tag.
        PushSupport.receive("data.msgTag", "t1", "data.mode", "STOS", "data.labelCode", "L1");
        Intent tap = new Intent(app, IntentActivity.class).putExtra("push", true).putExtra("pushUrl", "/event/1")
                .putExtra("msgTag", "t1").putExtra("labelCode", "L1").putExtra("pushMode", "STOS");
        // setup() runs the relay's whole lifecycle; it must forward the tap to MainActivity and
        // finish itself.
        IntentActivity relay = Robolectric.buildActivity(IntentActivity.class, tap).setup().get();
        assertTrue(relay.isFinishing());
        // The relay must set an enter transition; its resource id is compared as a fixed value.
        assertEquals(2130772013, shadowOf(relay).getPendingTransitionEnterAnimationResourceId());
        Intent next = shadowOf(relay).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("t1", next.getStringExtra("msgTag"));

        // The forwarded intent, which still carries the push extras, becomes the screen's launch
        // intent.
        MainActivity screen = open(next);
        // A pushUrl starting with a slash is joined to HOME, so "/event/1" loads HOME +
        // "/event/1".
        assertEquals(HOME + "/event/1", loaded(screen));
        // On a running screen a path without a leading slash still gets one, so "event/2" loads
        // HOME + "/event/2"; an absolute URL is loaded as given.
        controller.newIntent(new Intent().putExtra("pushUrl", "event/2"));
        assertEquals(HOME + "/event/2", loaded(screen));
        controller.newIntent(new Intent().putExtra("pushUrl", "https://a.kr/x"));
        assertEquals("https://a.kr/x", loaded(screen));
        // Opening the push marks it read: the stored content for tag t1 then reports opened as
        // "Y".
        assertEquals("Y", PushSupport.answer(l -> BelnoVexManager.getInstance(app).getPushContent("t1", null, l)).optString("opened"));
    }

    @Test
    public void withoutPushUrlTheTutorialThenTheHomePageLoads() {
        // With no pushUrl and no tutorialCheck preference the first launch shows the tutorial;
        // once tutorialCheck is 1 the home page loads instead.
        assertEquals(HOME + "/tutorial", loaded(open(new Intent())));
        PrefsHelper.getInstance().putInt("tutorialCheck", 1);
        assertEquals(HOME, loaded(open(new Intent())));
    }

    /**
     * Unlike open, setup() drives create, start and resume, which the start-up checks below depend
     * on.
     */
    private MainActivity resumed(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * Finds the update dialog fragment by its "UPDATE_POPUP" tag; null means it was never shown or
     * has no dialog yet.
     */
    private static AlertDialog updatePopup(MainActivity screen) {
        UpdatePopupDialog popup = (UpdatePopupDialog) screen.getSupportFragmentManager().findFragmentByTag("UPDATE_POPUP");
        return popup == null ? null : (AlertDialog) popup.getDialog();
    }

    @Test
    public void startSetsCookiesAsksForNotificationsRegistersAndShowsLoading() throws Exception {
        MainActivity screen = resumed(new Intent());
        // The app marks its web session with an isApp=Y cookie on the site's domain before loading
        // pages.
        assertTrue(CookieManager.getInstance().getCookie("web.store.example").contains("isApp=Y"));
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("A", device().getString("activity"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The sleep gives the background version check time to finish before idling delivers its
        // result; with the server's default version no update popup appears.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(updatePopup(screen));
    }

    @Test
    public void aNewerVersionOffersTheUpdateOptionallyOrForced() throws Exception {
        // A newer current version on the server triggers the popup; waitFor polls because the
        // check runs asynchronously.
        server.version.put("current", "1.0.1");
        MainActivity screen = resumed(new Intent());
        assertTrue(waitFor(() -> updatePopup(screen) != null));
        // The negative button dismisses the offer, loads home, and saves the dismissal time as a
        // millisecond string under updatePopupTime.
        updatePopup(screen).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HOME, loaded(screen));
        long after = Long.parseLong(PrefsHelper.getInstance().prefs.getString("updatePopupTime", "0"));
        assertTrue(System.currentTimeMillis() - after < 60_000);

        // A fresh screen right after a dismissal skips the popup because updatePopupTime is
        // recent, and goes straight to the home page.
        MainActivity again = resumed(new Intent());
        assertTrue(waitFor(() -> HOME.equals(loaded(again))));
        assertNull(updatePopup(again));

        // updateYn "Y" forces the update past the recent dismissal: the negative button is GONE
        // (visibility 8) and the positive one opens the store page for the app's package.
        server.version.put("updateYn", "Y");
        MainActivity forced = resumed(new Intent());
        assertTrue(waitFor(() -> updatePopup(forced) != null));
        assertEquals(8, updatePopup(forced).getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        updatePopup(forced).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=kr.co.gallavex.preorder", shadowOf(forced).getNextStartedActivity().getDataString());
    }
}
