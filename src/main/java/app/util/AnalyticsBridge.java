/*
 * Wraps the FirebaseAnalytics instance for the given context and sends one event per logEvent
 * call, after writing it to AppLogger.
 */
package app.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import logging.AppLogger;

/**
 * Logs the page's analytics events to Firebase Analytics; a JSON object's fields become the event's
 * parameters, any other value its "value" parameter.
 */
public class AnalyticsBridge {

    private final FirebaseAnalytics analytics;

    public AnalyticsBridge(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public void logEvent(String name, String value) {
        Bundle params = new Bundle();
        try {
            // Only a JSON object parses here: "{"size":3}" gives the parameter size = "3", since
            // optString turns numbers into text. Values such as "[1,2]" or plain "abc" throw and
            // fall to the catch.
            JSONObject json = new JSONObject(value);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.putString(key, json.optString(key));
            }
        } catch (JSONException e) {
            params.putString("value", value);
        }
        AppLogger.log("analytics", name + " " + params);
        analytics.logEvent(name, params);
    }
}
