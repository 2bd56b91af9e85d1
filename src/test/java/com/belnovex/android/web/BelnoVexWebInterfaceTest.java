/*
 * Exercises the JavaScript interface that a Web view registers under BelnoVexWebInterface.NAME.
 * The test posts event envelopes as the page would and reads answers from the last script the view
 * evaluated. Events given a "fnc" answer by calling that named page function with the data as a
 * quoted JSON string. Events without a callback only change the SDK's device.
 */
package com.belnovex.android.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import kr.co.gallavex.preorder.PushSupport;
import kr.co.gallavex.preorder.widget.web.Web;

@RunWith(RobolectricTestRunner.class)
public class BelnoVexWebInterfaceTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Web web = new Web(activity);
    private final ShadowWebView shadow = shadowOf(web);

    /**
     * The envelope carries the event name under FingerHandlerEventKey and the raw params under
     * FingerHandlerParamKey. params is pasted in as given, so it may be any JSON value, not only
     * an object.
     */
    private void post(String event, String params) {
        ((BelnoVexWebInterface) shadow.getJavascriptInterface(BelnoVexWebInterface.NAME)).postMessage(
                "{\"FingerHandlerEventKey\":\"" + event + "\",\"FingerHandlerParamKey\":" + params + "}");
        // Handlers finish on the main thread, so it is idled before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The data that the page's named callback was called with. */
    private JSONObject answer(String event) throws Exception {
        post(event, "{\"fnc\":\"app.cb\"}");
        String script = shadow.getLastEvaluatedJavascript();
        // The marker is 13 characters long, and the rest of the script is the quoted data plus one
        // closing parenthesis. For a script ending in })("app.cb", "{\"a\":1}"), quoted is
        // "{\"a\":1}" with its quotes.
        int at = script.indexOf("})(\"app.cb\", ");
        assertTrue(script, at > 0);
        String quoted = script.substring(at + 13, script.length() - 1);
        // Wrapping the literal in an array lets JSONArray unescape it; the unquoted string is then
        // parsed as the object.
        return new JSONObject(new JSONArray("[" + quoted + "]").getString(0));
    }

    @Test
    public void pageEventsChangeTheDeviceAndAnswerCallbacks() throws Exception {
        activity.setContentView(web);
        post("setDevice", "{}");
        post("setPushEnable", "{\"enable\":false}");
        post("setAdvertisePushEnable", "{\"enable\":true}");
        post("setIdentity", "{\"id\":\"u1\"}");
        post("addTag", "{\"tags\":\"a,b\"}");
        post("removeTag", "{\"tags\":\"a\"}");
        JSONObject info = answer("getDeviceInfo");
        assertEquals("D", info.getString("activity"));
        assertEquals("A", info.getString("ad_activity"));
        assertEquals("u1", info.getString("identity"));
        // Removing tag "a" after adding "a,b" leaves only "b".
        assertEquals("[\"b\"]", info.getJSONArray("tags").toString());

        post("setUniqueIdentity", "{\"id\":\"u2\",\"isAlram\":true,\"msg\":\"m\"}");
        assertEquals("u2", answer("getDeviceInfo").getString("identity"));
        post("removeIdentity", "{}");
        post("initTag", "{\"tags\":\"x\"}");
        assertEquals("", answer("getDeviceInfo").getString("identity"));
        assertEquals("[\"x\"]", answer("getDeviceTag").getJSONArray("tags").toString());
        assertEquals(3, answer("getAllTag").getJSONArray("tags").length());

        PushSupport.receive("data.msgTag", "t1", "data.mode", "STOS", "data.labelCode", "L", "data.title", "Hi");
        post("checkPush", "{\"msgTag\":\"t1\",\"mode\":\"STOS\",\"lcode\":\"L\"}");
        JSONObject pushed = answer("getPushList").getJSONArray("pushList").getJSONObject(0);
        assertEquals("Hi", pushed.getString("title"));
        assertEquals("Y", pushed.getString("opened"));
        // The app report counts the one message checked above as opened.
        assertEquals(1, answer("getAppReport").getInt("opened"));
        post("sendUserSegment", "{\"data\":\"{\\\"age\\\":3}\"}");
    }

    @Test
    public void unknownEventsAndMissingCampaignsAnswerNothing() {
        activity.setContentView(web);
        post("setDevice", "{}");
        post("showInAppPush", "{\"fnc\":\"cb\"}");
        post("showInAppPushDeft", "{\"fnc\":\"cb\"}");
        post("showInAppPushTarget", "{\"fnc\":\"cb\"}");
        post("noSuchEvent", "{\"fnc\":\"cb\"}");
        // messages that are not JSON objects are dropped
        ((BelnoVexWebInterface) shadow.getJavascriptInterface(BelnoVexWebInterface.NAME)).postMessage("not json");
        shadowOf(Looper.getMainLooper()).idle();
        post("setUniqueIdentity", "\"\"");
        post("sendUserSegment", "{}");
        // Null means no script was evaluated at all, so none of these posts called a page
        // function.
        assertNull(shadow.getLastEvaluatedJavascript());
    }
}
