// Stand-in for the push vendor SDK (not available here): its listener types.
package com.belnovex.android;

import org.json.JSONObject;

public final class NetworkUtility {

    private NetworkUtility() {
    }

    /** What both listener kinds share: the SDK's calls take either. */
    public interface Listener {
        void onError(String code, String message);
    }

    public interface SimpleListener extends Listener {
        void onComplete(String code, String message);
    }

    public interface ObjectListener extends Listener {
        void onComplete(String code, String message, JSONObject data);
    }
}
