/*
 * Runs launcher screen flows against the local BackendServer: Kakao and Naver login, the push
 * list, push and deep-link intents, file upload, web permission requests, and sensor, back and
 * page-start events. Page messages go in through ScreenTest.page, and answers come out as
 * appJsInterface commands in the last loaded URL. Activities started for a result are built and
 * their result handed back by hand.
 */
package kr.co.gallavex.preorder.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.widget.ListView;

import com.jalbetro.framework.naver.NaverActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kr.co.gallavex.preorder.PushSupport;
import kr.co.gallavex.preorder.R;
import kr.co.gallavex.preorder.ScreenTest;
import kr.co.gallavex.preorder.widget.web.Web;
import prefs.AppPrefs;

public class LauncherFlowsTest extends ScreenTest {

    private JSONObject loginResult(MainActivity activity) throws Exception {
        // The screen answers a login by loading a loginResult command; waitFor gives it about five
        // seconds.
        assertTrue(waitFor(() -> lastUrl(activity).contains("loginResult")));
        return sent(activity).getJSONObject("params");
    }

    /** Runs the activity that the screen started for a result and hands its result back. */
    private <T extends Activity> T answer(MainActivity activity, Class<T> type) {
        // The next activity started for a result must be of the given type. It is built with that
        // same intent so it sees the screen's extras, and its result goes back to the screen.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        T other = Robolectric.buildActivity(type, started.intent).setup().get();
        shadowOf(activity).receiveResult(started.intent, shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
        return other;
    }

    @Test
    public void kakaoLoginSendsTheAccountAndItsTerms() throws Exception {
        MainActivity activity = launch();
        // A Kakao join; the result holds the account the server returns, with its terms as
        // agreeItem.
        page(activity, "{\"action\":\"login\",\"params\":{\"snsChannel\":\"kakao\",\"fnType\":\"join\"}}");
        JSONObject result = loginResult(activity);
        assertEquals("{\"result\":\"success\",\"snsChannel\":\"kakao\",\"snsId\":\"4000000001\",\"ci\":\"CI-4000000001\","
                + "\"fnType\":\"join\",\"agreeItem\":[\"TERMS_SERVICE\",\"TERMS_PRIVACY\"]}", result.toString());

        AppPrefs.setKakaoFnType(app, "link");
        // The kakaostoreapp redirect with a code finishes a login using the fnType stored in
        // AppPrefs, "link" here.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("kakaostoreapp://oauth?code=c1")));
        // The last URL still holds the first loginResult, so it is replaced first; otherwise the
        // wait below would pass at once on the old answer.
        activity.loadUrl("about:blank");
        assertEquals("link", loginResult(activity).getString("fnType"));
        // The stored fnType is cleared once used.
        assertEquals("", AppPrefs.getKakaoFnType(app));

        AppPrefs.setSetting(app, "login_account", "");
        page(activity, "{\"action\":\"login\",\"params\":{\"snsChannel\":\"kakao\",\"fnType\":\"join\"}}");
        // With the login_account setting emptied, the Kakao flow ends in a dialog whose message
        // starts with "kakaoError : ".
        assertTrue(dialogMessage(), dialogMessage().startsWith("kakaoError : "));
    }

    @Test
    public void naverLoginRunsNaverActivityThenTheAgreementApi() throws Exception {
        MainActivity activity = launch();
        // The terms given to the server's account come back as agreeItem.
        server.accounts.get("4000000001").put("terms", new org.json.JSONArray().put("T9"));
        page(activity, "{\"action\":\"login\",\"params\":{\"snsChannel\":\"naver\",\"fnType\":\"login\"}}");
        // NaverActivity finishes on its own once its result is set.
        assertTrue(answer(activity, NaverActivity.class).isFinishing());
        // The account's CI must not appear in anything NaverActivity logs.
        assertTrue(ShadowLog.getLogsForTag("NaverActivity").stream().noneMatch(log -> log.msg.contains("CI-4000000001")));
        assertEquals("{\"result\":\"success\",\"snsChannel\":\"naver\",\"snsId\":\"4000000001\",\"ci\":\"CI-4000000001\","
                + "\"fnType\":\"login\",\"agreeItem\":[\"T9\"]}", loginResult(activity).toString());

        AppPrefs.setSetting(app, "login_account", "");
        page(activity, "{\"action\":\"login\",\"params\":{\"snsChannel\":\"naver\",\"fnType\":\"login\"}}");
        answer(activity, NaverActivity.class);
        // With login_account emptied, the Naver flow ends in this toast.
        assertEquals("접속량이 많습니다. 다시 시도해주세요", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushListReturnsTheTappedMessageWhichTheScreenLoads() throws Exception {
        MainActivity activity = launch();
        // The received message is stored with its title and web link for the list screen.
        PushSupport.receive("data.msgTag", "t1", "data.title", "Sale", "data.weblink", "https://w.kr/sale");
        page(activity, "{\"action\":\"goPushList\",\"params\":{}}");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // AlertBoxActivity is built from the screen's own intent, and its first row shows the
        // message title.
        AlertBoxActivity box = Robolectric.buildActivity(AlertBoxActivity.class, started.intent).setup().get();
        ListView list = box.findViewById(R.id.push_list);
        assertEquals("Sale", ((android.widget.TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1)).getText());
        // Tapping a row finishes the box with that message as its result; the screen then loads
        // the message's web link.
        list.performItemClick(null, 0, 0);
        assertTrue(box.isFinishing());
        shadowOf(activity).receiveResult(started.intent, shadowOf(box).getResultCode(), shadowOf(box).getResultIntent());
        assertTrue(waitFor(() -> "https://w.kr/sale".equals(lastUrl(activity))));
        page(activity, "{\"action\":\"checkPushList\",\"params\":{}}");
        // After the message was opened, the screen reports no new messages.
        assertEquals("N", sent(activity).getJSONObject("params").getString("new"));
    }

    @Test
    public void intentsLoadPushAndDeepLinkUrls() {
        MainActivity activity = launch();
        String web = AppPrefs.getWebDomain(app);
        // A push intent's pushURL is relative to the web domain, so "/event/2" loads the domain
        // plus that path; the new flag is set to "n".
        activity.onNewIntent(new Intent().putExtra("push", true).putExtra("pushURL", "/event/2"));
        assertEquals("n", AppPrefs.getNewFlag(app));
        assertTrue(waitFor(() -> (web + "/event/2").equals(lastUrl(activity))));

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://web.store.example/go?url=" + Uri.encode(web + "/menu")))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // The manifest's browsable filter routes the store's links to MainActivity.
        assertEquals(MainActivity.class.getName(), app.getPackageManager().queryIntentActivities(link, 0).get(0).activityInfo.name);
        // The url query parameter, which lies inside the web domain, is loaded in the web view.
        activity.onNewIntent(link);
        assertTrue(waitFor(() -> (web + "/menu").equals(lastUrl(activity))));
        // A url on another host is started as a separate activity with that URL as its data.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://s.kr/l?url=https%3A%2F%2Fother.kr%2Fx")));
        assertEquals("https://other.kr/x", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://s.kr/appLink?url=" + Uri.encode(web + "/no"))));
        // Even after four seconds of main-thread time, this appLink leaves the last URL at /menu.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(web + "/menu", lastUrl(activity));
    }

    @Test
    public void fileUploadSendsTheImageAndOnlyTheSiteGetsTheCamera() {
        MainActivity activity = launch();
        Web web = activity.findViewById(R.id.ui_web_view);
        List<Uri[]> page = new ArrayList<>();
        List<String> answers = new ArrayList<>();
        ValueCallback<Uri[]> callback = page::add;
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        // Without the camera permission, the chooser first asks for it.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The grant comes back under request code 101, after which the chooser is started.
        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://media/1");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        // A picked content URI goes back to the page unchanged.
        assertArrayEquals(new Uri[]{picked}, page.get(0));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // With the camera allowed, an OK result without data hands back a URI from the app's file
        // provider.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals("kr.co.gallavex.preorder.fileprovider", page.get(1)[0].getAuthority());

        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        // A cancelled chooser answers the page with null.
        assertNull(page.get(2));

        // the camera and microphone go to the app's own site only
        for (String origin : new String[]{"https://other.kr/", AppPrefs.getWebDomain(app)}) {
            shadowOf(web).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
                public Uri getOrigin() { return Uri.parse(origin); }
                public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
                public void grant(String[] resources) { answers.add("grant " + origin); }
                public void deny() { answers.add("deny " + origin); }
            });
        }
        // (the second request also denies the first, still pending one again)
        assertEquals(List.of("deny https://other.kr/", "deny https://other.kr/", "grant " + AppPrefs.getWebDomain(app)), answers);
    }

    @Test
    public void shakeBackAndPageStartTalkToThePage() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before the activity starts so the screen can register for it.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{30f, 0f, 0f}).setTimestamp(1).build());
        assertEquals("deviceShake", sent(activity).getString("action"));
        activity.onBackPressed();
        // The back press is sent to the page as goBack.
        assertEquals("goBack", sent(activity).getString("action"));

        Web web = activity.findViewById(R.id.ui_web_view);
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://w.kr", null);
        // Page start evaluates a script, and the value it returns is stored as page-start info.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("https://w.kr/init");
        assertEquals("https://w.kr/init", AppPrefs.getPageStartInfo(app));
        controller.pause().stop().destroy();
        // Destroying the screen clears that stored value.
        assertEquals("", AppPrefs.getPageStartInfo(app));
    }
}
