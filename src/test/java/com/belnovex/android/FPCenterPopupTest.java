/*
 * Shows the SDK's centre in-app popup inside a real FragmentActivity, fed by a push message whose
 * image comes from a local HTTP server, and records what the campaign listener reports. Each test
 * receives a message and asks the manager to show it. It then waits for the fragment, clicks, and
 * checks both the listener log and the stored message flags.
 */
package com.belnovex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.belnovex.android.interfaces.OnCampaignClickListener;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import kr.co.gallavex.preorder.PushSupport;
import kr.co.gallavex.preorder.ScreenTest;

@RunWith(RobolectricTestRunner.class)
public class FPCenterPopupTest {

    private final ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
    private final FragmentActivity activity = controller.get();
    private final List<String> seen = new ArrayList<>();
    private HttpServer server;

    private final OnCampaignClickListener listener = new OnCampaignClickListener() {
        public void onClick(JSONObject message) { seen.add("click " + message.optString("m_idx")); }
        public void onNotToday(JSONObject message) { seen.add("notToday " + message.optString("m_idx")); }
        public void onClose(JSONObject message) { seen.add("close " + message.optString("m_idx")); }
        public void onFailed(String code, String message) { seen.add("failed " + code); }
    };

    @Before
    public void serveImage() throws Exception {
        server = ScreenTest.serveImage(144, 72);
        // Runs before each test so the manager has a device to store received messages for; it is
        // passed no listener.
        BelnoVexManager.getInstance(activity).setDevice(null);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private FPCenterPopup show(String messageId) throws Exception {
        // The label code is "c" plus the tag, and the image link points at this test's image
        // server, so the popup must fetch the image over HTTP.
        PushSupport.receive("data.msgTag", messageId, "data.labelCode", "c" + messageId,
                "data.imgLink", "http://127.0.0.1:" + server.getAddress().getPort() + "/i.png");
        BelnoVexManager.getInstance(activity).showInAppPush(listener);
        // The popup is added only after the image download on another thread finishes. This polls
        // up to 100 times at 20 ms, about two seconds, running main-looper tasks each time.
        for (int i = 0; i < 100 && activity.getSupportFragmentManager().getFragments().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return (FPCenterPopup) activity.getSupportFragmentManager().findFragmentByTag("FPCenterPopup");
    }

    private JSONObject stored(String messageId) {
        return PushSupport.answer(l -> BelnoVexManager.getInstance(activity).getPushContent(messageId, null, l));
    }

    @Test
    public void campaignImageIsScaledToTheWidthRuleAndClicksAreReported() throws Exception {
        FPCenterPopup popup = show("m1");
        View view = popup.requireView();
        // 320 px wide screen less the layout's 16 dp margins: the 144x72 image grows to 288x144
        assertEquals(288, view.findViewById(R.id.container).getLayoutParams().width);
        assertEquals(144, view.findViewById(R.id.imgv_image).getLayoutParams().height);
        // Showing the popup marks the message read before any click.
        assertEquals("Y", stored("m1").getString("read"));

        view.findViewById(R.id.imgv_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("click m1"), seen);
        assertEquals("Y", stored("m1").getString("opened"));
        // A click reports the message, marks it opened and removes the popup.
        assertFalse(popup.isAdded());
    }

    @Test
    public void notTodayHidesTheCampaignAndCloseOnlyCloses() throws Exception {
        show("m2").requireView().findViewById(R.id.btn_today_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The campaign hidden by not-today is not shown again, so this request reports failure
        // with code 404.
        BelnoVexManager.getInstance(activity).showInAppPush(listener);
        show("m3").requireView().findViewById(R.id.btn_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("notToday m2", "failed 404", "close m3"), seen);
        // Close reports the message without marking it opened.
        assertEquals("N", stored("m3").getString("opened"));
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());

        // a showing popup survives its activity's recreation (its state is saved first)
        show("m4");
        // No assertion follows: the test fails only if recreating the activity while a popup shows
        // throws.
        controller.recreate();
    }
}
