/*
 * Fakes Firebase delivery by handing a built RemoteMessage to a Robolectric-started subclass of
 * the SDK's FCM listener service. It also turns the SDK's callback-style answers into return
 * values.
 */
package kr.co.gallavex.preorder;

import android.content.Context;
import android.os.Bundle;

import com.belnovex.android.BelnoVexFcmListener;
import com.belnovex.android.NetworkUtility;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.function.Consumer;

/** Delivers a push message to this device as Firebase does, through the push SDK's service. */
public final class PushSupport {

    public static class Device extends BelnoVexFcmListener {
        public Bundle last;

        @Override
        public void onMessage(Context context, Bundle bundle) {
            // Keeps only the latest bundle, which receive returns.
            last = bundle;
        }
    }

    public static RemoteMessage message(String... keysAndValues) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("sender");
        // Arguments alternate key and value; an odd count makes keysAndValues[i + 1] throw.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            builder.addData(keysAndValues[i], keysAndValues[i + 1]);
        }
        return builder.build();
    }

    /** The data that a push SDK call answers (null on an error). */
    public static JSONObject answer(Consumer<NetworkUtility.ObjectListener> call) {
        JSONObject[] data = new JSONObject[1];
        call.accept(new NetworkUtility.ObjectListener() {
            public void onComplete(String code, String message, JSONObject answer) { data[0] = answer; }
            public void onError(String code, String message) { }
        });
        // Only an answer given before call.accept returns is seen; an answer delivered later, or
        // an error, leaves null.
        return data[0];
    }

    public static Bundle receive(String... keysAndValues) {
        // Each call starts a new service instance, so last never holds an earlier message.
        Device device = Robolectric.setupService(Device.class);
        device.onMessageReceived(message(keysAndValues));
        return device.last;
    }
}
