// Stand-in for the push vendor SDK (not available here): its Firebase messaging service. Each data
// message is stored as received by this device, then handed to onMessage as a Bundle.
package com.belnovex.android;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public abstract class BelnoVexFcmListener extends FirebaseMessagingService {

    public abstract void onMessage(Context context, Bundle bundle);

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        BelnoVexManager.getInstance(this).store(bundle);
        onMessage(this, bundle);
    }
}
