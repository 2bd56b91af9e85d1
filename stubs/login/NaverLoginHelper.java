// Stand-in for the Naver login SDK (a sign-in service, not rebuilt here). It signs in the one local
// account of the "login_account" setting (JSON: id, name, ci) at once, without a login screen, and
// issues the access token "naver-<id>" that the back-end stand-in (backend.BackendServer) knows.
// With no account set, the login fails.
package login;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import callbacks.NaverLoginListener;
import callbacks.NaverProfileCallback;

import org.json.JSONObject;

import prefs.AppPrefs;
import sdk.ApiError;

public class NaverLoginHelper {

    private final Activity activity;
    private JSONObject account;

    public NaverLoginHelper(Activity activity) {
        this.activity = activity;
    }

    public void login(Activity activity, ActivityResultLauncher<Intent> launcher, NaverLoginListener listener) {
        try {
            account = new JSONObject(AppPrefs.getSetting(this.activity, "login_account"));
            listener.onSuccess();
        } catch (Exception e) {
            ApiError.fail("no_account", "no local account to sign in");
            listener.onFailure(e);
        }
    }

    public void requestProfile(NaverProfileCallback callback) {
        if (account == null) {
            callback.onFailure(new IllegalStateException("not signed in"));
            return;
        }
        String id = account.optString("id");
        callback.onProfile(id, account.optString("name"), account.optString("gender"), account.optString("email"),
                account.optString("birthday"), account.optString("ci"), "naver-" + id);
    }

    public void logout(NaverLoginListener listener) {
        account = null;
        if (listener != null) {
            listener.onSuccess();
        }
    }
}
