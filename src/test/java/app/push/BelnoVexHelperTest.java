/*
 * Drives BelnoVexHelper against the push SDK under Robolectric and collects every callback result,
 * in order, in one list. Each assertion therefore checks both the answers and how many arrived.
 * Device state is read back from the SDK's own device info, not from the helper.
 */
package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belnovex.android.BelnoVexManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import kr.co.gallavex.preorder.PushSupport;
import prefs.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class BelnoVexHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final BelnoVexHelper helper = new BelnoVexHelper();
    private final List<String> results = new ArrayList<>();
    private final BelnoVexHelper.ResultCallback callback = new BelnoVexHelper.ResultCallback() {
        public void onSuccess() { results.add("ok"); }
        public void onError(String description) { results.add(description); }
    };

    private JSONObject deviceInfo() {
        // Reads the SDK's stored device info synchronously; PushSupport.answer yields null if the
        // SDK answers with an error.
        return PushSupport.answer(BelnoVexManager.getInstance(context)::getDeviceInfo);
    }

    @Test
    public void registersTheDeviceAndItsPushSettings() throws Exception {
        helper.registerAdvertisePush(context, true, callback);
        // Before registerDevice the SDK has no device, so the helper reports its error with code
        // and description joined in one string.
        assertEquals("(code : 404, description : device not registered)", results.remove(0));

        helper.registerDevice(context, callback);
        helper.registerAdvertisePush(context, true, callback);
        helper.registerAdvertisePush(context, true, callback); // unchanged: the SDK answers 201
        helper.registerPushAlive(context, false, callback);
        assertEquals(List.of("ok", "ok", "ok", "ok"), results);
        assertEquals("A", deviceInfo().getString("ad_activity"));
        assertEquals("D", deviceInfo().getString("activity"));

        // An empty identity is refused without any callback, so the result count stays at four.
        helper.registerIdentity(context, "", null, callback);
        assertEquals(4, results.size());
        helper.registerIdentity(context, "m7", null, callback);
        assertEquals("m7", deviceInfo().getString("identity"));
        // removeIdentity sets the identity back to an empty string; with the "m7" call it brings
        // the results to six.
        helper.removeIdentity(context, callback);
        assertEquals("", deviceInfo().getString("identity"));
        assertEquals(6, results.size());
    }

    @Test
    public void checksAndReadsReceivedMessages() throws Exception {
        helper.registerDevice(context, null);
        PushSupport.receive("data.msgTag", "t1", "data.mode", "STOS", "data.title", "Hi", "data.message", "a%20b");
        // checkPush with a tag that was received succeeds; an unknown tag fails with "no message"
        // followed by the tag.
        helper.checkPush(context, "t1", "STOS", "L1", callback);
        helper.checkPush(context, "none", "STOS", "L1", callback);
        assertEquals(List.of("ok", "no message none"), results);

        JSONObject[] content = new JSONObject[1];
        helper.requestPushContent(context, "t1", "STOS", new BelnoVexHelper.ContentCallback() {
            public void onSuccess(JSONObject object) { content[0] = object; }
            public void onError(String description) { }
        });
        // The stored message text comes back URL-decoded, so "a%20b" becomes "a b", and reading
        // the content marks it opened.
        assertEquals("a b", content[0].getString("content"));
        assertEquals("Y", content[0].getString("opened"));
    }

    @Test
    public void syncFillsOnlyEmptyLocalSettings() {
        helper.registerDevice(context, null);
        helper.registerAdvertisePush(context, true, null);
        AppPrefs.setPsSetting(context, "N");
        helper.syncAdvertiseSettings(context);
        assertEquals("Y", AppPrefs.getAdSetting(context));
        assertEquals("N", AppPrefs.getPsSetting(context));
        assertTrue(results.isEmpty());
    }
}
