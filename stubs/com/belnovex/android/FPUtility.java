// Stand-in for the push vendor SDK (not available here): the campaign popup's helpers: the screen
// width, the campaign message and "not today".
package com.belnovex.android;

import android.app.Activity;
import android.os.Bundle;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class FPUtility {

    private static final FPUtility INSTANCE = new FPUtility();

    /** Campaign message id -> the day it was closed for the rest of that day. */
    private final Map<String, String> hiddenOn = new HashMap<>();

    public static FPUtility getInstance() {
        return INSTANCE;
    }

    /** The screen's width in pixels. */
    public int getDeviceWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    /** The campaign message that the popup's listener receives, from the popup's arguments. */
    public JSONObject getCampaignMessage(Bundle arguments) {
        JSONObject message = new JSONObject();
        if (arguments != null) {
            for (String key : arguments.keySet()) {
                try {
                    message.put(key, arguments.get(key));
                } catch (Exception ignored) {
                    // a key without a JSON value is left out
                }
            }
        }
        return message;
    }

    /** Hides the campaign message for the rest of today. */
    public void hideToday(String messageId) {
        hiddenOn.put(messageId, today());
    }

    boolean isHiddenToday(String messageId) {
        return today().equals(hiddenOn.get(messageId));
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
