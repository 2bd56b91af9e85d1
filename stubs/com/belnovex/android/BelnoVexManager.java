// Stand-in for the push vendor SDK and its server (not available here). It keeps this device's state
// in its own preferences: registration, push/alive/ad flags, identity, tags, segment, and the messages
// this device received (newest first; checkPush marks one opened). Every call answers its listener
// from that state, at once; a device that has not called setDevice is answered "404". The in-app
// campaigns are the received messages with an image: showInAppPush* shows the newest in FPCenterPopup.
package com.belnovex.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.belnovex.android.dataset.PushList;
import com.belnovex.android.interfaces.OnCampaignClickListener;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Each getInstance call builds a new manager, so all state is shared only through the
 * "belnovex_sdk" preferences, which every change writes with apply. Flag, text and tag calls first
 * go through registered, which answers "404" via onError until setDevice has run; they then write
 * the value and answer with deviceInfo or the new tags. Messages are kept as one JSON array
 * string: store puts the new entry at the front, and mark rewrites every entry with a matching
 * msgTag once message finds one. answer completes only an ObjectListener or a SimpleListener, so a
 * null listener gets no success call. showCampaign loads the image on a background thread and
 * shows the popup through a main-looper Handler.
 */
public class BelnoVexManager {

    private static final String ID = "data.msgTag";
    private static final String LABEL = "data.labelCode";
    private static final String MODE = "data.mode";

    private final Context context;
    private final SharedPreferences state;

    private BelnoVexManager(Context context) {
        this.context = context;
        this.state = context.getSharedPreferences("belnovex_sdk", Context.MODE_PRIVATE);
    }

    public static BelnoVexManager getInstance(Context context) {
        return new BelnoVexManager(context);
    }

    public static String getMessageId(Bundle bundle) {
        return bundle.getString(ID);
    }

    public static String getMessageLabel(Bundle bundle) {
        return bundle.getString(LABEL);
    }

    public static String getPushMode(Bundle bundle) {
        return bundle.getString(MODE);
    }

    public static String getMessageId(RemoteMessage message) {
        return message.getData().get(ID);
    }

    public static String getMessageLabel(RemoteMessage message) {
        return message.getData().get(LABEL);
    }

    public static String getPushMode(RemoteMessage message) {
        return message.getData().get(MODE);
    }

    // ----- device -----

    public void setDevice(NetworkUtility.Listener listener) {
        state.edit().putBoolean("registered", true).apply();
        answer(listener, deviceInfo());
    }

    public void setPushEnable(boolean enable, NetworkUtility.Listener listener) {
        setFlag("push", enable, listener);
    }

    public void setPushAlive(boolean enable, NetworkUtility.Listener listener) {
        setFlag("alive", enable, listener);
    }

    public void setAdvertisePushEnable(boolean enable, NetworkUtility.Listener listener) {
        if (!registered(listener)) {
            return;
        }
        if (state.getBoolean("ad", false) == enable) {
            if (listener != null) {
                listener.onError("201", "advertise push is already " + (enable ? "on" : "off"));
            }
            return;
        }
        setFlag("ad", enable, listener);
    }

    public void setIdentity(String identity, NetworkUtility.Listener listener) {
        setText("identity", identity, listener);
    }

    public void setUniqueIdentity(String identity, boolean alarm, String message, NetworkUtility.Listener listener) {
        setText("identity", identity, listener);
    }

    public void removeIdentity(NetworkUtility.Listener listener) {
        setText("identity", null, listener);
    }

    public void requestSendSegment(JSONObject segment, NetworkUtility.Listener listener) {
        setText("segment", segment.toString(), listener);
    }

    public void getDeviceInfo(NetworkUtility.Listener listener) {
        if (registered(listener)) {
            answer(listener, deviceInfo());
        }
    }

    // ----- tags -----

    public void initTag(String tags, NetworkUtility.Listener listener) {
        changeTags(tags, listener, true, true);
    }

    public void addTag(String tags, NetworkUtility.Listener listener) {
        changeTags(tags, listener, false, true);
    }

    public void removeTag(String tags, NetworkUtility.Listener listener) {
        changeTags(tags, listener, false, false);
    }

    public void getDeviceTag(NetworkUtility.Listener listener) {
        if (registered(listener)) {
            answer(listener, object("tags", new JSONArray(tags("tags"))));
        }
    }

    public void getAllTag(NetworkUtility.Listener listener) {
        if (registered(listener)) {
            answer(listener, object("tags", new JSONArray(tags("allTags"))));
        }
    }

    // ----- messages -----

    /** Keeps a message this device received, newest first. */
    void store(Bundle data) {
        JSONObject message = new JSONObject();
        try {
            message.put(PushList.MSG_TAG, data.getString(ID))
                    .put(PushList.LABEL_CODE, data.getString(LABEL))
                    .put(PushList.MODE, data.getString(MODE))
                    .put(PushList.TITLE, data.getString("data.title"))
                    .put(PushList.CONTENT, URLDecoder.decode(data.getString("data.message", ""), StandardCharsets.UTF_8))
                    .put(PushList.LINK, data.getString("data.weblink"))
                    .put(PushList.IMG_URL, data.getString("data.imgLink"))
                    .put(PushList.DATE, new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()))
                    .put(PushList.OPENED, "N");
            JSONArray messages = messages();
            JSONArray stored = new JSONArray().put(message);
            for (int i = 0; i < messages.length(); i++) {
                stored.put(messages.get(i));
            }
            state.edit().putString("messages", stored.toString()).apply();
        } catch (JSONException e) {
            FPLogger.e("BelnoVexManager", e.toString());
        }
    }

    public void getPushList(NetworkUtility.Listener listener) {
        if (registered(listener)) {
            answer(listener, object(PushList.PUSHLIST, messages()));
        }
    }

    public void getAppReport(NetworkUtility.Listener listener) {
        if (registered(listener)) {
            JSONArray messages = messages();
            int opened = 0;
            for (int i = 0; i < messages.length(); i++) {
                opened += "Y".equals(messages.optJSONObject(i).optString(PushList.OPENED)) ? 1 : 0;
            }
            answer(listener, object(object("received", messages.length()), "opened", opened));
        }
    }

    public void getPushContent(String messageId, String mode, NetworkUtility.Listener listener) {
        JSONObject message = message(messageId, listener);
        if (message != null) {
            answer(listener, message);
        }
    }

    public void checkPush(String messageId, String mode, String labelCode, NetworkUtility.Listener listener) {
        mark(messageId, PushList.OPENED, listener);
    }

    /** The campaign popup's click report: the message counts as opened. */
    public void checkMsg(String campaignId, String messageId, NetworkUtility.Listener listener) {
        mark(messageId, PushList.OPENED, listener);
    }

    /** The campaign popup's read report: the message counts as shown. */
    public void setReadMsg(String campaignId, String messageId, NetworkUtility.Listener listener) {
        mark(messageId, "read", listener);
    }

    // ----- in-app campaigns -----

    public void showInAppPush(OnCampaignClickListener listener) {
        showCampaign(listener);
    }

    public void showInAppPushDeft(OnCampaignClickListener listener) {
        showCampaign(listener);
    }

    public void showInAppPushTarget(OnCampaignClickListener listener) {
        showCampaign(listener);
    }

    private void showCampaign(OnCampaignClickListener listener) {
        JSONArray messages = messages();
        JSONObject campaign = null;
        for (int i = 0; i < messages.length() && campaign == null; i++) {
            JSONObject message = messages.optJSONObject(i);
            if (!message.optString(PushList.IMG_URL).isEmpty() && !FPUtility.getInstance().isHiddenToday(message.optString(PushList.MSG_TAG))) {
                campaign = message;
            }
        }
        if (campaign == null || !(context instanceof FragmentActivity)) {
            listener.onFailed("404", "no campaign to show");
            return;
        }
        Bundle arguments = new Bundle();
        arguments.putString("m_idx", campaign.optString(PushList.MSG_TAG));
        arguments.putString("c_idx", campaign.optString(PushList.LABEL_CODE));
        String imageUrl = campaign.optString(PushList.IMG_URL);
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Bitmap image = null;
            try (InputStream in = new URL(imageUrl).openStream()) {
                image = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                FPLogger.e("BelnoVexManager", e.toString());
            }
            Bitmap loaded = image;
            main.post(() -> {
                if (loaded == null) {
                    listener.onFailed("500", "campaign image not loaded");
                    return;
                }
                FPCenterPopup popup = new FPCenterPopup();
                popup.setArguments(arguments);
                popup.setImage(loaded);
                popup.setCampaignListener(listener);
                popup.show(((FragmentActivity) context).getSupportFragmentManager(), "FPCenterPopup");
            });
        }).start();
    }

    // ----- state -----

    private boolean registered(NetworkUtility.Listener listener) {
        if (state.getBoolean("registered", false)) {
            return true;
        }
        if (listener != null) {
            listener.onError("404", "device not registered");
        }
        return false;
    }

    private JSONObject deviceInfo() {
        JSONObject info = object("activity", state.getBoolean("push", true) && state.getBoolean("alive", true) ? "A" : "D");
        object(info, "ad_activity", state.getBoolean("ad", false) ? "A" : "D");
        object(info, "identity", state.getString("identity", ""));
        return object(info, "tags", new JSONArray(tags("tags")));
    }

    private void setFlag(String key, boolean value, NetworkUtility.Listener listener) {
        if (registered(listener)) {
            state.edit().putBoolean(key, value).apply();
            answer(listener, deviceInfo());
        }
    }

    private void setText(String key, String value, NetworkUtility.Listener listener) {
        if (registered(listener)) {
            state.edit().putString(key, value).apply();
            answer(listener, deviceInfo());
        }
    }

    private Set<String> tags(String key) {
        return new LinkedHashSet<>(state.getStringSet(key, new LinkedHashSet<>()));
    }

    private void changeTags(String tags, NetworkUtility.Listener listener, boolean replace, boolean add) {
        if (!registered(listener)) {
            return;
        }
        Set<String> device = replace ? new LinkedHashSet<>() : tags("tags");
        Set<String> all = tags("allTags");
        for (String tag : tags.split(",")) {
            if (!tag.trim().isEmpty()) {
                if (add) {
                    device.add(tag.trim());
                    all.add(tag.trim());
                } else {
                    device.remove(tag.trim());
                }
            }
        }
        state.edit().putStringSet("tags", device).putStringSet("allTags", all).apply();
        answer(listener, object("tags", new JSONArray(device)));
    }

    private JSONArray messages() {
        try {
            return new JSONArray(state.getString("messages", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private JSONObject message(String messageId, NetworkUtility.Listener listener) {
        if (!registered(listener)) {
            return null;
        }
        JSONArray messages = messages();
        for (int i = 0; i < messages.length(); i++) {
            if (messages.optJSONObject(i).optString(PushList.MSG_TAG).equals(messageId)) {
                return messages.optJSONObject(i);
            }
        }
        if (listener != null) {
            listener.onError("404", "no message " + messageId);
        }
        return null;
    }

    private void mark(String messageId, String key, NetworkUtility.Listener listener) {
        if (message(messageId, listener) == null) {
            return;
        }
        JSONArray messages = messages();
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.optJSONObject(i);
            if (message.optString(PushList.MSG_TAG).equals(messageId)) {
                object(message, key, "Y");
            }
        }
        state.edit().putString("messages", messages.toString()).apply();
        answer(listener, object("msgTag", messageId));
    }

    private static JSONObject object(String key, Object value) {
        return object(new JSONObject(), key, value);
    }

    private static JSONObject object(JSONObject object, String key, Object value) {
        try {
            return object.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void answer(NetworkUtility.Listener listener, JSONObject data) {
        if (listener instanceof NetworkUtility.ObjectListener) {
            ((NetworkUtility.ObjectListener) listener).onComplete("200", "success", data);
        } else if (listener instanceof NetworkUtility.SimpleListener) {
            ((NetworkUtility.SimpleListener) listener).onComplete("200", "success");
        }
    }
}
