/*
 * Is what the screen calls into: it passes on intents, activity and Naver login results, and
 * messages from the web page. It also asks about and reports on location access. The screen can
 * further have the presenter show progress, finish the intro, register the device and switch push.
 */
package app.bridge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import kr.co.gallavex.preorder.widget.web.Web;

/**
 * The presenter behind a bridge screen (app.webbridge.WebBridgePresenter).
 */
public interface BridgeListener {
    void initialize(Intent intent);

    void handleIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onBridgeMessage(Web web, String message);

    void onNaverLoginResult(int resultCode, Intent data);

    Uri getDeepLinkUri();

    boolean isLocationEnabled(Context context);

    void checkLocationPermission();

    void onLocationDenied();

    void onLocationError();

    void showLocationPermissionDialog();

    void showProgress(boolean show, boolean backgroundDim);

    void onIntroFinished(boolean accepted);

    void registerAppDevice();

    void enablePush(boolean enabled);
}
