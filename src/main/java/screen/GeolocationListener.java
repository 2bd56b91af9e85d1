/*
 * Answers the page's geolocation prompt at once from whether the app holds fine location
 * permission, without asking the user.
 */
package screen;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.GeolocationPermissions;

import kr.co.gallavex.preorder.widget.web.BaseWebChromeClient;

/**
 * Lets the page use the location when the app holds the location permission.
 */
public class GeolocationListener implements BaseWebChromeClient.GeolocationListener {

    private final Context context;

    public GeolocationListener(Context context) {
        this.context = context;
    }

    @Override
    public void onGeolocationPrompt(String origin, GeolocationPermissions.Callback callback) {
        // The last argument, false, stops WebView from remembering the answer, so every prompt is
        // checked again.
        callback.invoke(origin, context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED, false);
    }
}
