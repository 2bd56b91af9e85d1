/*
 * Load hooks for the screen's web view. The progress bar shows when a page starts and hides when
 * it finishes or fails; a finished load also dismisses the loading dialog if there is one. Errors
 * are logged, and certificate errors are always cancelled.
 */
package screen;

import android.view.View;
import android.webkit.SslErrorHandler;

import kr.co.gallavex.preorder.R;
import kr.co.gallavex.preorder.view.main.MainActivity;
import logging.AppLogger;

/**
 * Shows the progress bar while a page loads and closes the loading dialog when it has loaded; a
 * page with a certificate error is not loaded.
 */
public class WebViewLoadListener implements kr.co.gallavex.preorder.widget.web.BaseWebViewClient.WebViewLoadListener {

    private final MainActivity activity;

    public WebViewLoadListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(String url) {
        activity.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(String url) {
        activity.findViewById(R.id.progressBar).setVisibility(View.GONE);
        // The activity may have no loading dialog, so it is checked for null first.
        if (activity.getProgressDialog() != null) {
            activity.getProgressDialog().dismiss();
        }
    }

    @Override
    public void onReceivedError(String error) {
        AppLogger.e("WebViewLoadListener", error);
        // Hiding the bar here keeps it from staying visible after a failed load.
        activity.findViewById(R.id.progressBar).setVisibility(View.GONE);
    }

    @Override
    public void onReceivedSslError(SslErrorHandler handler) {
        // Cancelling stops the load of that page, and this method offers no way to proceed.
        handler.cancel();
    }
}
