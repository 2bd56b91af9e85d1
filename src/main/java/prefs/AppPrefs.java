/*
 * Static getters and setters over one private SharedPreferences file, "app_prefs". String values
 * are read with "" as the default, so a value never written reads as empty rather than null;
 * getSetting instead falls back to the string resource of the same name. Writes use apply(), which
 * updates the in-memory values at once and saves to disk in the background. Two reads also write:
 * the install id is created on its first read, and the first-launch flag flips on its first read.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The app's stored settings, one SharedPreferences file; each value is read under the name it is
 * written under.
 */
public final class AppPrefs {

    private AppPrefs() {
    }

    /**
     * Each call looks the file up by name; Android keeps one instance per name, so all methods see
     * each other's writes at once.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    /**
     * A missing key gives "", and getAppUuid relies on this to tell that no id exists yet.
     */
    private static String get(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    private static void set(Context context, String key, String value) {
        // apply() reports no failure, but later reads see the new value immediately.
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

    /** A setting (a server's base URL, the local sign-in account): stored, else R.string.name. */
    public static String getSetting(Context context, String name) {
        // The key doubles as a string resource name: getSetting(ctx, "x") returns the stored "x"
        // if there is one, else the text of R.string.x.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return prefs(context).getString(name, context.getString(id));
    }

    public static void setSetting(Context context, String name, String value) {
        set(context, name, value);
    }

    /** This install's id, made on first use. */
    public static String getAppUuid(Context context) {
        String uuid = get(context, "uuid");
        if (uuid.isEmpty()) {
            // A random UUID is created once and stored, so later calls return the same value until
            // the app data is cleared.
            uuid = UUID.randomUUID().toString();
            set(context, "uuid", uuid);
        }
        return uuid;
    }

    public static String getUuid(Context context) {
        // Returns the same id as getAppUuid under a second name.
        return getAppUuid(context);
    }

    /** True the first time it is asked, false after. */
    public static boolean isFirstLaunch(Context context) {
        // Reads the flag, which is true when never stored, then stores false. Only the first call
        // in this install returns true, so calling it just to check uses up the first launch.
        boolean first = prefs(context).getBoolean("firstLaunch", true);
        prefs(context).edit().putBoolean("firstLaunch", false).apply();
        return first;
    }

    public static String getWebDomain(Context context) {
        return get(context, "webDomain");
    }

    public static void setWebDomain(Context context, String value) {
        set(context, "webDomain", value);
    }

    public static String getApiDomain(Context context) {
        return get(context, "apiDomain");
    }

    public static void setApiDomain(Context context, String value) {
        set(context, "apiDomain", value);
    }

    public static void setUpdateYn(Context context, String value) {
        set(context, "updateYn", value);
    }

    public static void setUpdateLink(Context context, String value) {
        set(context, "updateLink", value);
    }

    public static String getSplashUrl(Context context) {
        return get(context, "splashUrl");
    }

    public static void setSplashUrl(Context context, String value) {
        set(context, "splashUrl", value);
    }

    public static void setCurrent(Context context, String value) {
        set(context, "current", value);
    }

    public static String getMemberIdx(Context context) {
        return get(context, "memberIdx");
    }

    public static void setMemberIdx(Context context, String value) {
        set(context, "memberIdx", value);
    }

    public static void setAccessToken(Context context, String value) {
        set(context, "accessToken", value);
    }

    public static void setRefreshToken(Context context, String value) {
        set(context, "refreshToken", value);
    }

    public static String getKakaoFnType(Context context) {
        return get(context, "kakaoFnType");
    }

    public static void setKakaoFnType(Context context, String value) {
        set(context, "kakaoFnType", value);
    }

    public static String getMktPushYn(Context context) {
        return get(context, "mktPushYn");
    }

    public static void setMktPushYn(Context context, String value) {
        set(context, "mktPushYn", value);
    }

    public static String getOrdPushYn(Context context) {
        return get(context, "ordPushYn");
    }

    public static void setOrdPushYn(Context context, String value) {
        set(context, "ordPushYn", value);
    }

    public static String getNewFlag(Context context) {
        // Reads "newPushYn", the key that setNewPushYn writes.
        return get(context, "newPushYn");
    }

    public static void setNewPushYn(Context context, String value) {
        set(context, "newPushYn", value);
    }

    public static void setAgreement(Context context, String value) {
        set(context, "agreement", value);
    }

    public static void setMarketingPushPending(Context context, boolean pending) {
        // Stored as a boolean rather than through set(), so it must be read with getBoolean.
        prefs(context).edit().putBoolean("marketingPushPending", pending).apply();
    }

    public static void setShakeDeviceUrl(Context context, String value) {
        set(context, "shakeDeviceUrl", value);
    }

    public static void setInitUrl(Context context, String value) {
        set(context, "initUrl", value);
    }

    /** The page's start URL that the page stored as its initUrl. */
    public static String getPageStartInfo(Context context) {
        // Reads the "initUrl" key that setInitUrl writes.
        return get(context, "initUrl");
    }
}
