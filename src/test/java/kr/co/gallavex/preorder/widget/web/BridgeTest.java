/*
 * Checks that Bridge and JsBridge turn calls from the page into JSON action strings and deliver
 * them to a listener on the main thread. Each test builds a Bridge whose listener appends to
 * calls. only() idles the main looper, expects exactly one queued message, then removes and parses
 * it so the next assertion starts from an empty list. The tests cover the hand-off between
 * threads, the action and params each method produces, and inputs that must produce nothing.
 */
package kr.co.gallavex.preorder.widget.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    /**
     * Messages the listener received, in order; only() consumes them one at a time.
     */
    private final List<String> calls = new ArrayList<>();

    private Bridge bridge() {
        Bridge bridge = new Bridge();
        bridge.setActionListener(calls::add);
        return bridge;
    }

    private JSONObject only() throws Exception {
        // Idling is required because Bridge posts delivery to the main looper; without it the list
        // would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls.size());
        return new JSONObject(calls.remove(0));
    }

    @Test
    public void pageMessagesReachTheListenerOnTheMainThread() throws Exception {
        Bridge bridge = bridge();
        // A separate thread stands in for the web view's JavaScript thread; after join nothing has
        // arrived until the looper is idled.
        Thread page = new Thread(() -> bridge.bridge("{\"action\":\"goBack\",\"params\":{}}"));
        page.start();
        page.join();
        assertTrue(calls.isEmpty());
        assertEquals("goBack", only().getString("action"));

        JsBridge jsBridge = new JsBridge();
        jsBridge.setListener(calls::add);
        jsBridge.setScheme("app://");
        jsBridge.bridge("other://x");
        jsBridge.bridge("app://login");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("app://login"), calls);
    }

    @Test
    public void eachBridgeMethodSendsItsActionAndParams() throws Exception {
        Bridge bridge = bridge();
        // These four methods take only a callback name and wrap it as params.callback; each is
        // invoked reflectively by its name.
        String[][] callbackActions = {{"checkPushList"}, {"checkSystemPush"}, {"initPushSetting"}, {"openPushSetting"}};
        for (String[] action : callbackActions) {
            Bridge.class.getMethod(action[0], String.class).invoke(bridge, "cb");
            JSONObject json = only();
            assertEquals(action[0], json.getString("action"));
            assertEquals("cb", json.getJSONObject("params").getString("callback"));
        }
        bridge.goPushList();
        assertEquals("goPushList", only().getString("action"));
        bridge.openPopup("https://a/p");
        assertEquals("https://a/p", only().getJSONObject("params").getString("url"));
        bridge.redirectExternal("https://b");
        assertEquals("redirectExternal", only().getString("action"));
        bridge.subscribeTopic("t1");
        assertEquals("t1", only().getJSONObject("params").getString("topic"));
        bridge.unsubscribeTopic("t2");
        assertEquals("unsubscribeTopic", only().getString("action"));
        // registerPush parses the single-quoted text leniently and passes mbrIdx and callback
        // through as params.
        bridge.registerPush("{'mbrIdx':7,'callback':'done'}");
        JSONObject register = only().getJSONObject("params");
        assertEquals(7, register.getInt("mbrIdx"));
        assertEquals("done", register.getString("callback"));
        bridge.toggleMarketingPush("{'toggleType':'ON'}");
        assertEquals("ON", only().getJSONObject("params").getString("toggleType"));
        bridge.toggleSystemPush("{'callback':'cb2'}");
        assertEquals("cb2", only().getJSONObject("params").getString("callback"));
    }

    @Test
    public void emptyValuesAndMalformedJsonAreDropped() {
        Bridge bridge = bridge();
        // Every call here lacks something it needs: an empty or null URL or topic, a registerPush
        // with no callback, unparsable text, or a toggleSystemPush with no callback, so none reach
        // the listener.
        bridge.openPopup("");
        bridge.redirectExternal(null);
        bridge.subscribeTopic("");
        bridge.unsubscribeTopic(null);
        bridge.registerPush("{'mbrIdx':1}");
        bridge.toggleMarketingPush("not json");
        bridge.toggleSystemPush("{}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.isEmpty());
    }
}
