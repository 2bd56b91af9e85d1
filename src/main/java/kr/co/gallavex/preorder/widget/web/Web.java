/*
 * A WebView that wires itself at construction to a JsBridge named "android", a library script
 * interface and an anonymous SchemeWebViewClient that reports page start and finish to a
 * PageLoadListener. The host then calls setActivity, which installs the BaseWebChromeClient; the
 * geolocation, upload and permission setters do nothing before that call. The scheme and listener
 * setters feed both the bridge and the client, so page messages and scheme links reach one
 * listener. The OnActionListener and WebViewLoadListener overloads replace that client with
 * baseWebViewClient.
 */
package kr.co.gallavex.preorder.widget.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.belnovex.android.web.BelnoVexWebInterface;

public class Web extends WebView {

    private JsBridge jsBridge = null;
    private SchemeWebViewClient webViewClient = null;
    private BaseWebChromeClient chromeClient = null;
    // The other screen's client and bridge: installed by the OnActionListener and
    // WebViewLoadListener overloads below.
    private final BaseWebViewClient baseWebViewClient = new BaseWebViewClient();

    private PageLoadListener loadListener = null;


    public Web(final Context context) {
        super(context);
        setupWebView();
    }

    public Web(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setupWebView();
    }


    private void setupWebView() {
        jsBridge = new JsBridge();
        // Anonymous subclass so page events reach loadListener, which is read on each event and so
        // may be set later.
        webViewClient = new SchemeWebViewClient(getContext()) {

            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);

                if (loadListener != null) { loadListener.onPageFinished(url); }
            }

            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                if (loadListener != null) { loadListener.onPageStarted(url); }
            }
        };

        addJavascriptInterface(jsBridge, "android");
        addJavascriptInterface(new BelnoVexWebInterface(getContext(), this), BelnoVexWebInterface.NAME);
        // A plain chrome client until setActivity swaps in BaseWebChromeClient, which needs the
        // Activity for its dialogs.
        setWebChromeClient(new WebChromeClient());
        setWebViewClient(webViewClient);

        final WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
    }


    private boolean isBlank(final String str) {
        return str == null || str.isEmpty() || str.trim().isEmpty();
    }


    // Asks the web page to handle a back action.
    public void requestGoBack() {
        // Calls the page's appJsInterface function with a JSON string naming the action.
        final String jsonMsg = "appJsInterface('{\"action\": \"goBack\", \"params\": {}}')";

        runScript(jsonMsg);
    }

    // Passes the file chooser's activity result on to the chrome client.
    public void handleActivityResult(int resultCode, Intent data){

        if (chromeClient != null) {
            Log.d("baseWebChromeClient", "not null");
            chromeClient.onFileChooserResult(resultCode, data);
        } else {
            Log.d("baseWebChromeClient", "null");
        }
    }

    public void sendFileResult(Uri[] filePathCallbackResult) {
        if( chromeClient != null ) {
            chromeClient.deliverFileResult(filePathCallbackResult);
        }
    }

    public void runScript(final String script) {
        Log.d("action_Script", script);
        // Runs the script through a javascript: url in the current page.
        loadUrl("javascript:" + script);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }


    public void setActivity(final Activity activity)  {
        webViewClient.setActivity(activity);
        baseWebViewClient.setActivity(activity);

        // A new client on each call, so listeners set on the previous one are lost and must be set
        // again.
        chromeClient = new BaseWebChromeClient(activity);
        setWebChromeClient(chromeClient);
    }


    public void setAgent(final String agent) {
        if (!isBlank(agent)) {
            final String original = getSettings().getUserAgentString();
            // Appends rather than replaces: each call adds a space and the agent, so calling twice
            // adds it twice.
            getSettings().setUserAgentString(original + " " + agent);
            Log.d("MainPresenter_ag", agent);
        }
    }

    public void setGeolocationPermissionsListener(final BaseWebChromeClient.GeolocationListener listener) {
        // Dropped silently if setActivity has not yet created the chrome client.
        if (chromeClient != null) {
            chromeClient.setGeolocationListener(listener);
        }
    }

    public void setWebImageUploadListener(final BaseWebChromeClient.FileChooserListener listener) {
        if (chromeClient != null) {
            chromeClient.setFileChooserListener(listener);
        }
    }

    public void setWebPermissionListener(final BaseWebChromeClient.PermissionListener listener) {
        if (chromeClient != null) {
            chromeClient.setPermissionListener(listener);
        }
    }


    public void setOnActionListener(final SchemeListener listener) {
        jsBridge.setListener(listener);
        webViewClient.setSchemeListener(listener);
    }

    public void setOnActionListener(final OnActionListener listener) {
        // Replaces the "android" interface with a Bridge and switches to baseWebViewClient, so
        // scheme routing and PageLoadListener events stop for this view.
        final Bridge bridge = new Bridge();
        bridge.setActionListener(listener);
        addJavascriptInterface(bridge, "android");
        baseWebViewClient.setActionListener(listener);
        setWebViewClient(baseWebViewClient);
    }

    public void setPopupActivity(final Activity activity)  {
        // Gives only the scheme client its Activity; the chrome client stays the plain one.
        webViewClient.setActivity(activity);
    }

    public void setScheme(final String scheme) {
        jsBridge.setScheme(scheme);
        // The same prefix guards both page messages and scheme query parameters.
        webViewClient.setScheme(scheme);
    }

    /**
     * Only fires while the SchemeWebViewClient is installed.
     */
    public void setWebViewLoadListener(final PageLoadListener listener) { loadListener = listener; }

    public void setWebViewLoadListener(final BaseWebViewClient.WebViewLoadListener listener) {
        baseWebViewClient.setWebViewLoadListener(listener);
        // Switching to baseWebViewClient here ends scheme routing, just as the OnActionListener
        // overload does.
        setWebViewClient(baseWebViewClient);
    }


    public static interface PageLoadListener {
        void onPageStarted(String url);
        void onPageFinished(String url);
    }

    public  interface SchemeListener {
        void onSchemeUrl(String scheme);
    }

    public interface OnActionListener {
        void onActionCall(String message);
    }
}
