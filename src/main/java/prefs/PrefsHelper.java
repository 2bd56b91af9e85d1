/*
 * One shared holder of the "screen_prefs" file, which keeps the tutorial flag and the update popup
 * time.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push-opened screen's stored values ("tutorialCheck", "updatePopupTime").
 */
public final class PrefsHelper {

    private static final PrefsHelper INSTANCE = new PrefsHelper();

    /**
     * Null until init runs, so putInt and putString need init called first; this is why callers
     * call init right before each put.
     */
    public SharedPreferences prefs;

    public static PrefsHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        prefs = context.getSharedPreferences("screen_prefs", Context.MODE_PRIVATE);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
