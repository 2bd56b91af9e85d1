/*
 * Lists what a presenter may ask of its screen: activity and string access, launching activities,
 * and work on the web view (cookies, page loads, scripts, file-chooser results). It also covers
 * the Naver screen, dialogs, timers and permission requests. Presenters reach it through
 * BasePresenter.host rather than holding the activity.
 */
package app.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The screen that a bridge presenter drives (activity.MainActivity).
 */
public interface BridgeHost {
    Activity getActivity();

    String getString(int resId);

    void startActivity(Intent intent);

    void startActivityForResult(Intent intent, int requestCode);

    void setAppCookies(String url);

    void loadUrl(String url);

    void callJavascript(String script);

    void sendFileChooserResult(int resultCode, Intent data);

    void launchNaverActivity(String fnType);

    void showTutorialDialog(boolean agreed, boolean complete);

    void checkPushPermission();

    void startFirstExecuteTimer();

    void requestContactPermission();

    void requestLocationPermission();

    void setLocationRationaleShown(boolean shown);

    void showLocationSettingDialog(Context context);

    void requestNotificationPermission();
}
