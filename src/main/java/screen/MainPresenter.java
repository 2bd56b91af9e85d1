/*
 * Presenter for the push-opened screen that parses JSON action messages from the page and carries
 * them out through MainView, the push SDK and the screen prefs. Each message needs an action
 * string; its optional params object supplies a callback name, a URL and fields specific to the
 * action. Answers go back to the page as a JavaScript call such as cb('Y'). start() asks the
 * server for its version through AuthApi and shows the update popup when the server is ahead;
 * initialize() must run first because it creates that API.
 */
package screen;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.belnovex.android.BelnoVexManager;
import com.belnovex.android.NetworkUtility;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import app.api.AuthApi;
import app.util.AppUtils;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import kr.co.gallavex.preorder.activity.AlertBoxActivity;
import kr.co.gallavex.preorder.remote.response.VersionInfo;
import kr.co.gallavex.preorder.widget.web.Action;
import kr.co.gallavex.preorder.widget.web.Protocol;
import logging.AppLogger;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import prefs.PrefsHelper;
import push.PushListCallback;
import push.PushResultHandler;

/**
 * The push-opened screen's logic: the app version check on start, and the page's actions
 * (widget/web/Action) through MainView and the push SDK. A callback named by the page is answered
 * as callback('Y') or callback('N').
 */
public class MainPresenter {

    private static final String TAG = "MainPresenter";

    private final MainView view;
    private final Context context;
    private AuthApi api;

    public MainPresenter(MainView view) {
        this.view = view;
        // The view is also used as the Context, so every MainView implementation must also be a
        // Context.
        this.context = (Context) view;
    }

    public void initialize() {
        // api stays null until this runs, and only start uses it.
        api = new AuthApi(context);
    }

    /** Checks the app version: a newer version on the server offers the update. */
    public void start() {
        // The request body is the fixed JSON {"platform":"A"}.
        RequestBody body = RequestBody.create("{\"platform\":\"A\"}", MediaType.get("application/json"));
        // The request runs on an IO thread and the result is handled on the main thread, so
        // onVersion can touch the view; a failure is only logged.
        api.fetchVersion(body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::onVersion, error -> AppLogger.e(TAG, String.valueOf(error)));
    }

    private void onVersion(VersionInfo info) {
        // A failed response, or a server version that is equal or older, leaves the screen as it
        // is.
        if (info.isSuccess() && isNewer(info.getServerVersion(), AppUtils.getAppVersion(context))) {
            view.showUpdatePopup(info.getLink(), info.isForceUpdate());
        }
    }

    /** Compares dotted versions number by number; a missing number counts as 0. */
    static boolean isNewer(String server, String app) {
        String[] s = server.split("\\.");
        String[] a = app.split("\\.");
        // Example: server "1.10" against app "1.9" differs at index 1 by 10 - 9 = 1, so the result
        // is true; "1.2" against "1.2.0" compares 0 with 0 at index 2 and returns false.
        for (int i = 0; i < Math.max(s.length, a.length); i++) {
            int diff = number(s, i) - number(a, i);
            if (diff != 0) {
                return diff > 0;
            }
        }
        return false;
    }

    private static int number(String[] parts, int i) {
        try {
            // A missing or non-numeric part counts as 0, so "1.2b" compares like "1.0".
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void answer(String callback, boolean yes) {
        // The callback name goes into the script as given, so a callback named done with yes true
        // runs done('Y').
        view.runJavaScript(callback + "('" + (yes ? "Y" : "N") + "')");
    }

    /** A listener that answers the page's callback: 'Y' when the SDK call succeeded. */
    private NetworkUtility.SimpleListener answering(String callback) {
        // The SDK's code and message are ignored; only success or error decides the answer.
        return new NetworkUtility.SimpleListener() {
            @Override
            public void onComplete(String code, String message) {
                answer(callback, true);
            }

            @Override
            public void onError(String code, String message) {
                answer(callback, false);
            }
        };
    }

    public void onActionCall(String message) {
        try {
            JSONObject json = new JSONObject(message);
            JSONObject params = json.optJSONObject(Protocol.PARAMS);
            // A missing params object becomes an empty one, so callback and url read as "" instead
            // of throwing.
            params = params == null ? new JSONObject() : params;
            String callback = params.optString(Protocol.CALLBACK);
            String url = params.optString(Protocol.URL);
            BelnoVexManager push = BelnoVexManager.getInstance(context);
            // A missing action throws JSONException, which the catch below handles; an unknown
            // action does nothing.
            switch (json.getString(Protocol.ACTION)) {
                case Action.CHECK_PUSH_LIST:
                    // A fresh list is made for each request, and the callback gets 'Y' when any
                    // push message is unopened.
                    push.getPushList(new PushListCallback(new PushResultHandler(unread -> answer(callback, unread)), new ArrayList<>()));
                    break;
                case Action.CHECK_SYSTEM_PUSH:
                    // Answered at once from the system notification setting, without calling the
                    // SDK.
                    answer(callback, NotificationManagerCompat.from(context).areNotificationsEnabled());
                    break;
                case Action.INIT_PUSH_SETTING:
                    push.setPushEnable(true, answering(callback));
                    break;
                case Action.OPEN_PUSH_SETTING:
                case Action.TOGGLE_SYSTEM_PUSH:
                    // Both actions open the settings, and the view is handed the callback name to
                    // answer later.
                    view.openNotificationSettings(callback);
                    break;
                case Action.CLEAR_CACHE:
                    view.clearCache();
                    break;
                case Action.DISABLE_TUTORIAL:
                    PrefsHelper prefs = PrefsHelper.getInstance();
                    // The shared helper gets its file before the write.
                    prefs.init(context);
                    prefs.putInt("tutorialCheck", 1);
                    break;
                case Action.EXIT:
                    view.exitApp();
                    break;
                case Action.GO_BACK:
                    // Runs history.back() inside the page rather than leaving the screen.
                    view.runJavaScript("history.back()");
                    break;
                case Action.GO_PUSH_LIST:
                    context.startActivity(new Intent(context, AlertBoxActivity.class));
                    break;
                case Action.OPEN_POPUP:
                    view.openPopup(url);
                    break;
                case Action.RECEIPT_SAVE:
                    view.requestStoragePermission(url);
                    break;
                case Action.REDIRECT:
                    view.loadUrl(url);
                    break;
                case Action.REDIRECT_EXTERNAL:
                    view.openExternalUrl(url);
                    break;
                case Action.REGISTER_PUSH:
                    // A missing member index throws JSONException, which is logged and leaves the
                    // callback unanswered.
                    push.setIdentity(params.getString(Protocol.MBR_IDX), answering(callback));
                    break;
                case Action.SUBSCRIBE_TOPIC:
                    // The topic and marketing actions pass no listener, so the page gets no
                    // answer.
                    push.addTag(params.getString(Protocol.TOPIC), null);
                    break;
                case Action.UNSUBSCRIBE_TOPIC:
                    push.removeTag(params.getString(Protocol.TOPIC), null);
                    break;
                case Action.TOGGLE_MARKETING_PUSH:
                    // Only the exact string "ON" turns marketing push on; any other value turns it
                    // off.
                    push.setAdvertisePushEnable("ON".equals(params.getString(Protocol.TOGGLE_TYPE)), null);
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            // Bad JSON, a missing action or a missing required field all end here, and the page
            // gets no answer.
            AppLogger.e(TAG, e.toString());
        }
    }
}
