/*
 * Wraps calls on the BelnoVexManager singleton. Each public method gets the manager for the given
 * Context, issues one request, and turns the ObjectListener result into the simpler ResultCallback
 * or ContentCallback. No state is kept between calls, and the only lasting effect besides logging
 * is syncAdvertiseSettings writing two AppPrefs values. Four of the six ResultCallback methods
 * also call onSuccess from onError, so for them the callback signals that the request finished
 * rather than how it ended.
 */
package app.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.belnovex.android.BelnoVexManager;
import com.belnovex.android.NetworkUtility;

import logging.AppLogger;
import org.json.JSONException;
import org.json.JSONObject;
import prefs.AppPrefs;

public class BelnoVexHelper {

    private static final String TAG = "BelnoVexHelper";

    /**
     * Only checkPush and registerAdvertisePush ever call onError. checkPush passes the server
     * description, and registerAdvertisePush passes a composed code-and-description string.
     */
    public interface ResultCallback {
        void onSuccess();
        void onError(String description);
    }

    public interface ContentCallback {
        void onSuccess(JSONObject mJsonObject);
        void onError(String description);
    }

    /**
     * appId comes before customerId here, while checkPush takes them in the opposite order.
     */
    public void requestPushContent(Context context, String appId, String customerId, ContentCallback callback) {
        BelnoVexManager manager = BelnoVexManager.getInstance(context);

        manager.getPushContent(appId, customerId, new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String code, String description, JSONObject mJsonObject) {
                // The code and description are dropped on completion, and the JSON body, null
                // included, is passed on unchecked.
                if (callback != null) {
                    callback.onSuccess(mJsonObject);
                }
            }

            @Override
            public void onError(String code, String description) {
                if (callback != null) {
                    callback.onError(description);
                }
            }
        });
    }

    /**
     * No callback is taken, so the caller learns nothing about the outcome, and a failed request
     * changes nothing.
     */
    public void syncAdvertiseSettings(Context context) {

        BelnoVexManager manager = BelnoVexManager.getInstance(context);
        manager.getDeviceInfo(new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String code, String description, JSONObject mJsonObject) {
                if (mJsonObject != null && mJsonObject.has("ad_activity")) {
                    try {

                        // "activity" is read with getString, which throws JSONException if it is
                        // absent; the catch below then skips both writes, even though
                        // "ad_activity" was present.
                        String adActivity = mJsonObject.getString("ad_activity");
                        String pushActivity = mJsonObject.getString("activity");

                        // Only "A" in any case counts as allowed: "a" gives true and then "Y",
                        // while "D" or "" gives false and then "N".
                        boolean isAdvertiseAllow = "A".equalsIgnoreCase(adActivity);
                        boolean isPushAllow = "A".equalsIgnoreCase(pushActivity);

                        Log.d("belnoVex_ad : ", String.valueOf(isAdvertiseAllow));
                        Log.d("belnoVex_ps : ", String.valueOf(isPushAllow));

                        String ad = isAdvertiseAllow ? "Y" : "N";
                        String ps = isPushAllow ? "Y" : "N";

                        String localAd = AppPrefs.getAdSetting(context);
                        String localPs = AppPrefs.getPsSetting(context);

                        // Only fill in settings that have not been stored locally yet
                        if (TextUtils.isEmpty(localAd)) {
                            AppPrefs.setAdSetting(context, ad);
                        }

                        if (TextUtils.isEmpty(localPs)) {
                            AppPrefs.setPsSetting(context, ps);
                        }
                    } catch (JSONException exception) {
                        // The stack trace is printed, and no setting is written.
                        exception.printStackTrace();
                    }
                }
            }

            // Errors are ignored, so the local settings stay as they were.
            @Override
            public void onError(String code, String description) {

            }
        });
    }

    /**
     * This is the only method whose onError reaches the caller's onError unchanged.
     */
    public void checkPush(Context context, String customerId, String appId, String fpushMsgId, ResultCallback callback) {
        BelnoVexManager manager = BelnoVexManager.getInstance(context);

        manager.checkPush(customerId, appId, fpushMsgId,new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String code, String description, JSONObject mJsonObject) {
                // Any completion counts as success, whatever the code says.
                if(callback != null) callback.onSuccess();
            }

            @Override
            public void onError(String code, String description) {
                if(callback != null){
                    callback.onError(description);
                }
            }
        });
    }

    /**
     * The device registration result is only logged, and the callback is told onSuccess either
     * way.
     */
    public void registerDevice(Context context, ResultCallback callback) {

        BelnoVexManager manager = BelnoVexManager.getInstance(context);
        manager.setDevice(new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String code, String description, JSONObject mJsonObject) {

                AppLogger.d(TAG, "registerBelnoVex:: onComplete: code: " + code + ", message: " + description);

                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(String code, String description) {

                AppLogger.d(TAG, "registerBelnoVex:: onError: code: " + code + ", message: " + description);

                if (callback != null) {
                    // onSuccess is reported here too, after logging, so callers proceed the same
                    // way on either outcome.
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Errors go to onError unless the code is exactly "201".
     */
    public void registerAdvertisePush(Context context, boolean isEnable, ResultCallback callback) {
        BelnoVexManager manager = BelnoVexManager.getInstance(context);
        manager.setAdvertisePushEnable(isEnable, new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String code, String description, JSONObject mJsonObject) {

                AppLogger.d(TAG, "registerBelnoVexAdvertising:: onComplete: code: " + code + ", message: " + description);

                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(String code, String description) {

                AppLogger.d(TAG, "registerBelnoVexAdvertising:: onError: code: " + code + ", message: " + description);

                // The message is built before the code check. For example, code "500" with
                // description "fail" gives "(code : 500, description : fail)".
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("(code : ");
                stringBuilder.append(code);
                stringBuilder.append(", description : ");
                stringBuilder.append(description);
                stringBuilder.append(")");

                // Error code 201 is treated as success
                if ("201".equals(code)) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    if (callback != null) {
                        callback.onError(stringBuilder.toString());
                    }
                }
            }
        });
    }

    /**
     * Like registerDevice, the outcome is only logged, and onSuccess is called on completion and
     * on error alike.
     */
    public void registerPushAlive(Context context, boolean isEnable, ResultCallback callback) {
        BelnoVexManager manager = BelnoVexManager.getInstance(context);
        manager.setPushAlive(isEnable, new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String code, String description, JSONObject mJsonObject) {

                AppLogger.d(TAG, "registerBelnoVexEnabled:: onComplete: code: " + code + ", message: " + description);

                if (callback != null) {
                    callback.onSuccess();
                }

            }

            @Override
            public void onError(String code, String description) {
                AppLogger.d(TAG, "registerBelnoVexEnabled:: onError: code: " + code + ", message: " + description);

                if (callback != null) {
                    // An error still reaches the caller as onSuccess.
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * A null or empty identity sends no request, and the callback is never invoked, so a caller
     * waiting on it gets no reply.
     */
    public void registerIdentity(Context context, String identity, String sub, ResultCallback callback) {
        if(identity != null && !identity.isEmpty()){
            // useSub is true only for a non-empty sub. With sub "" it is false, though sub itself
            // is still passed through as "".
            boolean useSub = (sub != null && !sub.isEmpty());

            BelnoVexManager manager = BelnoVexManager.getInstance(context);
            manager.setUniqueIdentity(identity, useSub, sub, new NetworkUtility.ObjectListener() {
                @Override
                public void onComplete(String code, String description, JSONObject mJsonObject) {

                    AppLogger.d(TAG, "registerBelnoVexIdentity:: onComplete: code: " + code + ", message: " + description);

                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onError(String code, String description) {

                    AppLogger.d(TAG, "registerBelnoVexIdentity:: onComplete: code: " + code + ", message: " + description);

                    if (callback != null) {
                        // Errors are logged with the same "onComplete" wording as success and then
                        // reported as onSuccess.
                        callback.onSuccess();
                    }

                }
            });
        }
    }

    /**
     * Removal is reported as onSuccess on both completion and error, so the callback cannot show
     * whether the identity was removed.
     */
    public void removeIdentity(Context context, ResultCallback callback) {
        BelnoVexManager manager = BelnoVexManager.getInstance(context);

        manager.removeIdentity(new NetworkUtility.ObjectListener() {
            @Override
            public void onComplete(String code, String description, JSONObject mJsonObject) {
                AppLogger.d(TAG, "removeIdentity:: onComplete: code: " + code + ", message: " + description);

                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(String code, String description) {
                AppLogger.d(TAG, "removeIdentity:: onComplete: code: " + code + ", message: " + description);

                if (callback != null) {
                    // Errors arrive here, after logging, as onSuccess as well.
                    callback.onSuccess();
                }
            }
        });
    }
}
