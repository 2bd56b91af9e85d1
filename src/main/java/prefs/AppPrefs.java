package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings, one SharedPreferences file; each value is read under the name it is
 * written under.
 */
public final class AppPrefs {

    private AppPrefs() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    private static void set(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void saveToken(Context context, String token) {
        set(context, "pushToken", token);
    }

    public static String getPushToken(Context context) {
        return get(context, "pushToken");
    }

    public static String getAdSetting(Context context) {
        return get(context, "adSetting");
    }

    public static void setAdSetting(Context context, String value) {
        set(context, "adSetting", value);
    }

    public static String getPsSetting(Context context) {
        return get(context, "psSetting");
    }

    public static void setPsSetting(Context context, String value) {
        set(context, "psSetting", value);
    }
}
