/*
 * Drives MainActivity's page actions. Each test builds a message with action(), passes it through
 * page(), then checks the reply read with sent(), a dialog, a started intent, prefs or logs. The
 * actions covered are back navigation, push state and toggles, location, browser, popup, share,
 * contact picking, screen saving and analytics. Unknown or malformed messages must change nothing.
 * Contacts is registered as the contacts provider so that a picker result resolves to a fixed name
 * and number.
 */
package kr.co.gallavex.preorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;

import com.belnovex.android.BelnoVexManager;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import kr.co.gallavex.preorder.PushSupport;
import kr.co.gallavex.preorder.R;
import kr.co.gallavex.preorder.ScreenTest;
import kr.co.gallavex.preorder.widget.web.Web;
import popup.PopupDialog;
import prefs.AppPrefs;

public class PageActionsTest extends ScreenTest {

    /**
     * Registered under the contacts authority in the contact test. Every query answers one row
     * whatever the URI, so any picked contact resolves to Kim.
     */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection, so the two values fill whichever two
            // columns were asked for, in that order.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"Kim", "010-1234-5678"});
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * params is spliced in raw and must already be a JSON literal; for example, action("goBack",
     * "{}") gives {"action":"goBack","params":{}}.
     */
    private static String action(String action, String params) {
        return "{\"action\":\"" + action + "\",\"params\":" + params + "}";
    }

    @Test
    public void goBackLeavesTermsPagesElseAsksToExit() {
        MainActivity activity = launch();
        Web web = activity.findViewById(R.id.ui_web_view);
        // On a privacy terms page with history, goBack goes back in the web view. On the menu page
        // it shows the exit confirmation instead.
        activity.loadUrl(AppPrefs.getWebDomain(app) + "/contents/privacy");
        shadowOf(web).setCanGoBack(true);
        page(activity, action("goBack", "{}"));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        activity.loadUrl(AppPrefs.getWebDomain(app) + "/menu");
        page(activity, action("goBack", "{}"));
        assertEquals(app.getString(R.string.alert_error_contents1), dialogMessage());
    }

    @Test
    public void pushActionsAnswerThePageAndSetThePushState() throws Exception {
        MainActivity activity = launch();
        // An unchecked push tagged t1 makes checkPushList answer new "Y". Once the manager marks
        // t1 checked, the answer turns to "N".
        PushSupport.receive("data.msgTag", "t1", "data.title", "Hi");
        page(activity, action("checkPushList", "{}"));
        assertEquals("{\"action\":\"callbackPushAlarmProc\",\"params\":{\"new\":\"Y\"}}", sent(activity).toString());
        BelnoVexManager.getInstance(app).checkPush("t1", null, null, null);
        page(activity, action("checkPushList", "{}"));
        assertEquals("N", sent(activity).getJSONObject("params").getString("new"));

        // With the notification permission granted, checkSystemPush answers enable as a lowercase
        // "y".
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        page(activity, action("checkSystemPush", "{}"));
        assertEquals("{\"action\":\"systemPush\",\"params\":{\"enable\":\"y\"}}", sent(activity).toString());

        // The toggleType values are stored unchanged into the order and marketing push prefs.
        page(activity, action("toggleOrdPush", "{\"toggleType\":\"N\"}"));
        page(activity, action("toggleMktPush", "{\"toggleType\":\"Y\"}"));
        assertEquals("N", AppPrefs.getOrdPushYn(app));
        assertEquals("Y", AppPrefs.getMktPushYn(app));

        // toggleMarketingPush with ON sets ad_activity to "A". logoutCompleted then empties the
        // member index pref and the identity, while ad_activity stays "A".
        page(activity, action("toggleMarketingPush", "{\"toggleType\":\"ON\"}"));
        BelnoVexManager.getInstance(app).setIdentity("5", null);
        AppPrefs.setMemberIdx(app, "5");
        page(activity, action("logoutCompleted", "{}"));
        assertEquals("", AppPrefs.getMemberIdx(app));
        JSONObject info = PushSupport.answer(BelnoVexManager.getInstance(app)::getDeviceInfo);
        assertEquals("A", info.getString("ad_activity"));
        assertEquals("", info.getString("identity"));
    }

    @Test
    public void locationAnswersCoordinatesOrZeros() throws Exception {
        MainActivity activity = launch();
        LocationManager manager = app.getSystemService(LocationManager.class);
        // With both providers off, the reply is zeros and the location settings dialog shows. The
        // negative button dismisses it so it cannot hide later dialogs.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        page(activity, action("location", "{\"msg\":\"a%20b\"}"));
        assertEquals("{\"action\":\"locationResult\",\"params\":{\"latitude\":0,\"longitude\":0}}", sent(activity).toString());
        assertEquals(app.getString(R.string.location_alert_body), dialogMessage());
        click(DialogInterface.BUTTON_NEGATIVE);

        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.5);
        here.setLongitude(127.0);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Now GPS is on with a last known fix and both location permissions are granted. The reply
        // may come later, so the test waits for 37.5 in the last loaded URL before reading the
        // longitude.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        page(activity, action("location", "{}"));
        assertTrue(waitFor(() -> lastUrl(activity).contains("37.5")));
        assertEquals(127.0, sent(activity).getJSONObject("params").getDouble("longitude"), 0);
    }

    @Test
    public void browserPopupShareAndContactActions() throws Exception {
        MainActivity activity = launch();
        // The url param arrives percent-encoded and must be decoded before it becomes the browser
        // intent's data.
        page(activity, action("openBrowser", "{\"url\":\"https%3A%2F%2Fa.kr%2Fx\"}"));
        assertEquals("https://a.kr/x", shadowOf(activity).getNextStartedActivity().getDataString());

        page(activity, action("openPopup", "{\"url\":\"https://a.kr/p\"}"));
        PopupDialog popup = (PopupDialog) ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // The popup's content view holds a Web as its first child, and that Web must have loaded
        // the given URL.
        assertEquals("https://a.kr/p", shadowOf((Web) ((android.view.ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());

        page(activity, action("share", "{\"msg\":\"a%20b\",\"url\":\"https%3A%2F%2Fs.kr\"}"));
        // share starts a chooser. The wrapped intent carries the decoded url as its text and the
        // decoded msg as its subject.
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://s.kr", shared.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("a b", shared.getStringExtra(Intent.EXTRA_SUBJECT));

        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        page(activity, action("openContact", "{}"));
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // The picked URI is a phone row served by Contacts above, so the contactResult reply
        // carries its name and number.
        shadowOf(activity).receiveResult(picker, MainActivity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1")));
        assertEquals("{\"action\":\"contactResult\",\"params\":{\"name\":\"Kim\",\"hp\":\"010-1234-5678\"}}", sent(activity).toString());
    }

    @Test
    public void saveScreenStoresThePageImageInTheGallery() throws Exception {
        // An 8 by 8 image is served locally and stopped in finally, so the server ends even when
        // the wait fails.
        HttpServer images = serveImage(8, 8);
        try {
            MainActivity activity = launch();
            page(activity, action("saveScreen", "{\"url\":\"http://127.0.0.1:" + images.getAddress().getPort() + "/i.png\"}"));
            // Success is observed only through the toast text, after waiting, since the save does
            // not complete synchronously.
            assertTrue(waitFor(() -> "저장되었습니다.".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            images.stop(0);
        }
    }

    @Test
    public void analyticsActionsLogTheirEventsAndOddMessagesDoNothing() {
        MainActivity activity = launch();
        // value is itself a JSON string, escaped twice: once for Java and once inside the outer
        // message.
        page(activity, action("analyticsLogEvent", "{\"name\":\"order\",\"value\":\"{\\\"menu\\\":\\\"b\\\"}\"}"));
        // A value that is not JSON still logs its event, with an empty bundle, as the assertions
        // below show.
        page(activity, action("analyticsLogEvent", "{\"name\":\"bad\",\"value\":\"not json\"}"));
        page(activity, action("analyticsUserProperty", "{\"name\":\"tier\",\"value\":\"gold\"}"));
        String url = lastUrl(activity);
        page(activity, action("noSuchAction", "{}"));
        page(activity, "not json");
        // Neither an unknown action nor a non-JSON message may load a URL or show a dialog.
        assertEquals(url, lastUrl(activity));
        assertNull(dialogMessage());
        assertEquals("order Bundle[{menu=b}]", ShadowLog.getLogsForTag("analytics").get(0).msg);
        assertEquals("bad Bundle[{}]", ShadowLog.getLogsForTag("analytics").get(1).msg);
        // the user property is set as one, not logged as an event
        assertEquals(2, ShadowLog.getLogsForTag("analytics").size());
    }
}
