// Stand-in for the Kakao login SDK (a sign-in service, not rebuilt here). It signs in the one local
// account of the "login_account" setting (JSON: id, terms) and issues the access token "kakao-<id>"
// that the back-end stand-in (backend.BackendServer) knows; the codes are the account's agreed
// terms. With no account set, or an empty deep-link code, the login fails.
package app.kakao;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import app.auth.KakaoLoginCallback;
import prefs.AppPrefs;

public class KakaoLoginClient {

    private final Activity activity;

    public KakaoLoginClient(Activity activity) {
        this.activity = activity;
    }

    public void login(KakaoLoginCallback callback) {
        JSONObject account;
        try {
            account = new JSONObject(AppPrefs.getSetting(activity, "login_account"));
        } catch (Exception e) {
            callback.onFailure(new IllegalStateException("no local account to sign in", e));
            return;
        }
        ArrayList<String> codes = new ArrayList<>();
        JSONArray terms = account.optJSONArray("terms");
        for (int i = 0; terms != null && i < terms.length(); i++) {
            codes.add(terms.optString(i));
        }
        String id = account.optString("id");
        callback.onSuccess(id, "kakao-" + id, codes);
    }

    /** Finishes a login that the Kakao app returned to the app's deep link with a code. */
    public void loginWithCode(String code, KakaoLoginCallback callback) {
        if (code == null || code.isEmpty()) {
            callback.onFailure(new IllegalArgumentException("no authorization code"));
            return;
        }
        login(callback);
    }
}
