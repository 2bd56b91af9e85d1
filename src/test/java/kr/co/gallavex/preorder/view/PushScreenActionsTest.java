/*
 * Drives the view.main MainActivity through its JavaScript bridge, its WebViewClient, back key
 * presses, lifecycle and new intents. Each test instance sets up a new activity and takes the
 * Bridge registered under "android". It calls bridge methods or overrides URLs, then uses loaded()
 * to idle the main looper and read the last loaded URL, which is where the screen's javascript:
 * callbacks to the page appear. Push state is read back from the manager through
 * PushSupport.answer, and tags() lists the device's topics.
 */
package kr.co.gallavex.preorder.view;

import static kr.co.gallavex.preorder.ScreenTest.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.webkit.WebResourceRequest;


import com.belnovex.android.BelnoVexManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import kr.co.gallavex.preorder.PushSupport;
import kr.co.gallavex.preorder.ScreenTest;
import kr.co.gallavex.preorder.activity.AlertBoxActivity;
import kr.co.gallavex.preorder.push.FingerMessagingService;
import kr.co.gallavex.preorder.view.main.MainActivity;
import kr.co.gallavex.preorder.widget.web.Bridge;
import kr.co.gallavex.preorder.widget.web.PopupFragment;
import prefs.PrefsHelper;
import update.UpdateDialog;

public class PushScreenActionsTest extends ScreenTest {

    /**
     * Built and set up per test instance; the later pause, resume and newIntent calls go through
     * this same controller.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity screen = controller.get();
    /**
     * The bridge is taken from the web view's registered interfaces, so calls reach the same
     * object the page uses.
     */
    private final Bridge bridge = (Bridge) shadowOf(screen.binding.web).getJavascriptInterface("android");

    private String loaded() {
        // Bridge calls are not reflected right away; idling first makes the last loaded URL
        // include their effect.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(screen.binding.web).getLastLoadedUrl();
    }

    private String tags() throws Exception {
        return PushSupport.answer(BelnoVexManager.getInstance(app)::getDeviceTag).getJSONArray("tags").toString();
    }

    @Test
    public void pushActionsAnswerThePageCallbackThroughTheSdk() throws Exception {
        // One unchecked push makes checkPushList answer 'Y'. The argument names the JavaScript
        // function that is called back.
        PushSupport.receive("data.msgTag", "t1");
        bridge.checkPushList("onList");
        assertEquals("javascript:onList('Y')", loaded());
        bridge.checkSystemPush("onSystem");
        assertEquals("javascript:onSystem('Y')", loaded());
        bridge.initPushSetting("onInit");
        assertEquals("javascript:onInit('Y')", loaded());
        // The params use single quotes and still must parse. registerPush sets m9 as the identity
        // and answers 'Y'.
        bridge.registerPush("{'mbrIdx':'m9','callback':'onRegister'}");
        assertEquals("javascript:onRegister('Y')", loaded());
        assertEquals("m9", PushSupport.answer(BelnoVexManager.getInstance(app)::getDeviceInfo).getString("identity"));
        // Subscribing to news and sale, then unsubscribing from news, leaves only sale in the
        // device tags.
        bridge.subscribeTopic("news");
        bridge.subscribeTopic("sale");
        bridge.unsubscribeTopic("news");
        loaded();
        assertEquals("[\"sale\"]", tags());
        bridge.toggleMarketingPush("{'toggleType':'ON'}");
        loaded();
        assertEquals("A", PushSupport.answer(BelnoVexManager.getInstance(app)::getDeviceInfo).getString("ad_activity"));

        bridge.toggleSystemPush("{'callback':'onToggle'}");
        loaded();
        Intent settings;
        // Permission requests may be started first, so intents are skipped until the notification
        // settings one appears. Returning OK from it makes the callback answer 'Y'.
        do { // past the permission requests
            settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        } while (!Settings.ACTION_APP_NOTIFICATION_SETTINGS.equals(settings.getAction()));
        shadowOf(screen).receiveResult(settings, MainActivity.RESULT_OK, null);
        assertEquals("javascript:onToggle('Y')", loaded());
    }

    @Test
    public void navigationActionsGoThroughTheScreen() {
        bridge.openPopup("https://a.kr/p");
        loaded();
        // The popup is added as the only fragment and hosts its own web view.
        PopupFragment popup = (PopupFragment) screen.getSupportFragmentManager().getFragments().get(0);
        assertEquals("https://a.kr/p", shadowOf(popup.getWebview()).getLastLoadedUrl());
        bridge.redirectExternal("https://b.kr");
        loaded();
        assertEquals("https://b.kr", shadowOf(screen).getNextStartedActivity().getDataString());
        bridge.goPushList();
        loaded();
        assertEquals(AlertBoxActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // A goBack message to the main page becomes history.back() in the web view.
        bridge.bridge("{\"action\":\"goBack\",\"params\":{}}");
        assertEquals("javascript:history.back()", loaded());

        // checkPermission allows everything, while checkExit turns the exit call into an exception
        // carrying its status, which the test catches. The manager is cleared in finally so later
        // tests can run normally.
        System.setSecurityManager(new SecurityManager() { // "exit" ends the process: stop it there
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        String exit = null;
        try {
            bridge.bridge("{\"action\":\"exit\",\"params\":{}}");
            loaded();
        } catch (SecurityException e) {
            exit = e.getMessage();
        } finally {
            System.setSecurityManager(null);
        }
        assertEquals("exit 0", exit);
        // The screen must also be finishing after the exit action.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void appLinksRedirectClearCacheDisableTutorialAndSaveReceipts() throws Exception {
        android.webkit.WebViewClient client = shadowOf(screen.binding.web).getWebViewClient();
        client.shouldOverrideUrlLoading(screen.binding.web, request("subway://redirect?url=https%3A%2F%2Fc.kr"));
        assertEquals("https://c.kr", loaded());
        client.shouldOverrideUrlLoading(screen.binding.web, request("subway://clearCache"));
        assertEquals(app.getString(kr.co.gallavex.preorder.R.string.dialog_title_clear_cache), titleOfLatest());
        client.shouldOverrideUrlLoading(screen.binding.web, request("subway://disableTutorial"));
        assertEquals(1, PrefsHelper.getInstance().prefs.getInt("tutorialCheck", 0));

        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        client.shouldOverrideUrlLoading(screen.binding.web, request("subway://receiptSave?imgUrl=https://d.kr/r.png"));
        loaded();
        // Answering the permission request with empty results must enqueue no download. Once
        // READ_MEDIA_IMAGES is granted, the same link enqueues the image URL.
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        assertEquals(0, shadowOf(downloads).getRequestCount());
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        client.shouldOverrideUrlLoading(screen.binding.web, request("subway://receiptSave?imgUrl=https://d.kr/r.png"));
        loaded();
        assertEquals("https://d.kr/r.png", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    /**
     * Reads the title from the latest AppCompat dialog's alertTitle view, since these checks
     * compare titles.
     */
    private static String titleOfLatest() {
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return ((android.widget.TextView) dialog.findViewById(kr.co.gallavex.preorder.R.id.alertTitle)).getText().toString();
    }


    /**
     * Event and down time are both downTime, so callers set the gap between presses.
     */
    private boolean back(long downTime) {
        return screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(downTime, downTime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
    }

    @Test
    public void backGoesBackInPopupsAndPagesAndExitsOnASecondPressAtHome() {
        bridge.openPopup("https://a.kr/p");
        loaded();
        PopupFragment popup = (PopupFragment) screen.getSupportFragmentManager().getFragments().get(0);
        shadowOf(popup.getWebview()).setCanGoBack(true);
        // Back first goes back inside the popup's web view. When that view cannot go back, back
        // removes the popup fragment.
        assertTrue(back(1000));
        assertEquals(1, shadowOf(popup.getWebview()).getGoBackInvocations());
        shadowOf(popup.getWebview()).setCanGoBack(false);
        back(1000);
        loaded();
        assertTrue(screen.getSupportFragmentManager().getFragments().isEmpty());

        screen.loadUrl("https://web.store.example/menu");
        shadowOf(screen.binding.web).setCanGoBack(true);
        // On a page with history, back goes back in the main web view.
        back(1000);
        assertEquals(1, shadowOf(screen.binding.web).getGoBackInvocations());
        screen.loadUrl("https://web.store.example/");
        // At the site root, the first press only shows the quit toast. A second press 1000 ms
        // later finishes the screen.
        back(10_000);
        assertEquals(app.getString(kr.co.gallavex.preorder.R.string.toast_message_quit_app), ShadowToast.getTextOfLatestToast());
        assertTrue(!screen.isFinishing());
        back(11_000);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void resumeAndPushBroadcastsTellThePageTheAlarmStateUntilPause() throws Exception {
        // Resume tells the page the alarm state, 'N' before any push. A message from the service
        // makes it 'Y' while the screen is resumed.
        assertEquals("javascript:callbackPushAlarmProc('N')", loaded());
        FingerMessagingService service = Robolectric.setupService(FingerMessagingService.class);
        service.onMessageReceived(PushSupport.message("data.msgTag", "t1", "data.title", "New"));
        assertEquals("javascript:callbackPushAlarmProc('Y')", loaded());
        controller.pause().resume();
        assertEquals("javascript:callbackPushAlarmProc('Y')", loaded());

        // A download-complete broadcast shows a dialog whose title is the download-complete
        // string.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        loaded();
        assertEquals(app.getString(kr.co.gallavex.preorder.R.string.dialog_title_download_complete), titleOfLatest());

        // After pause, a new push must not reach the page, so about:blank stays the last URL.
        controller.pause();
        screen.loadUrl("about:blank");
        service.onMessageReceived(PushSupport.message("data.msgTag", "t2", "data.title", "Later"));
        assertEquals("about:blank", loaded());
    }

    @Test
    public void shakeAndNewPushIntentsReachThePage() {
        SensorManager sensors = (SensorManager) app.getSystemService(android.content.Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        controller.pause().resume();
        // The pause and resume above let the screen listen to the added accelerometer. A reading
        // of 30 on the x axis counts as a shake and calls deviceShake.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{30f, 0f, 0f}).setTimestamp(1).build());
        assertEquals("javascript:deviceShake()", loaded());

        // A new intent with a push URL dismisses the showing update dialog and loads that path
        // under the web domain.
        screen.showDialog();
        UpdateDialog dialog = (UpdateDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        controller.pause().newIntent(new Intent().putExtra("push", true).putExtra("pushUrl", "/event/5"));
        assertTrue(!dialog.isShowing());
        assertEquals("https://web.store.example/event/5", loaded());
    }
}
