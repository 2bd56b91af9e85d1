/*
 * Holds static helpers around the package manager, the store app and the app's own BuildConfig;
 * none of them keeps state.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Package helpers: installed-app check, store page, the app's version and its build settings.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /**
     * Flags 0 asks for no extra details. Any package the package manager cannot find, including
     * one hidden from this app, reads as not installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the package's page in the store app. */
    public static void openPlayStore(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // NEW_TASK lets a non-activity context start the store screen. With no app to handle
        // market links, startActivity throws ActivityNotFoundException.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The app's versionName, or "" when the package manager does not know it. */
    public static String getAppVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Closes the app's screens. */
    public static void finishApp(Activity activity) {
        activity.finishAffinity();
    }

    /** A field of the app's BuildConfig, or null when there is no such field. */
    public static Object getConfigValue(Context context, String key) {
        try {
            // Loads the class named by the app's package name plus ".BuildConfig" and reads the
            // public static field named key, boxing primitives: key "LOG_ENABLE" gives
            // Boolean.FALSE. A missing class or field gives null.
            return Class.forName(context.getPackageName() + ".BuildConfig").getField(key).get(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
