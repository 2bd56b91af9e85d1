package kr.co.gallavex.preorder.widget.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.analytics.FirebaseAnalytics;

import errors.ExceptionUtil;

import kotlin.jvm.internal.Intrinsics;

import logging.AppLogger;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;

import kotlin.text.StringsKt;

import app.util.AppUtils;

public class BaseWebViewClient extends WebViewClient {

    public interface WebViewLoadListener {

        void onPageFinished(String url);

        void onPageStarted(String url);

        void onReceivedError(String error);

        void onReceivedSslError(SslErrorHandler error);
    }

    /**
     * Must be set through setActivity before any link is overridden, since every overriding branch
     * starts activities through it.
     */
    private Activity activity;

    private Web.OnActionListener actionListener;

    /**
     * Optional; when set, it also takes over SSL error handling.
     */
    private WebViewLoadListener webViewLoadListener;

    /**
     * URL-decodes as UTF-8, so "a%20b+c" becomes "a b c". If the encoding is unsupported, it logs
     * the stack trace when logging is on and returns the input unchanged.
     */
    private final String decode(final String data) {

        try {

            String decoded = URLDecoder.decode(data, "UTF-8");
            Intrinsics.checkNotNullExpressionValue(decoded, "decode(data, \"UTF-8\")");

            return decoded;

        } catch (UnsupportedEncodingException e) {

            String msg = ExceptionUtil.getStackTrace(e);
            if (AppLogger.enabled) {
                Log.w(AppLogger.formatTag("BaseWebViewClient"), AppLogger.formatMessage(msg));
            }

            return data;
        }
    }

    /**
     * The decoded value of the query parameter, or null when the URL has no such parameter.
     */
    private final String getParameterValue(final String url, final String name) {
        return Uri.parse(url).getQueryParameter(name);
    }

    /**
     * Logs a "market_scheme_error" analytics event carrying the error text. With no activity set
     * it throws instead, and because it is called from a catch block, that exception leaves
     * shouldOverrideUrlLoading.
     */
    private final void sendSchemeError(final String error) {

        Bundle param = new Bundle();
        param.putString("error", error);

        if (activity != null) {

            FirebaseAnalytics.getInstance(activity).logEvent("market_scheme_error", param);

        } else {

            Intrinsics.throwUninitializedPropertyAccessException("activity");
        }
    }

    @Override // android.webkit.WebViewClient
    public void onPageFinished(WebView webView, String url) {

        super.onPageFinished(webView, url);

        if (webViewLoadListener != null) {
            webViewLoadListener.onPageFinished(url);
        }
    }

    @Override // android.webkit.WebViewClient
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {

        super.onPageStarted(webView, url, bitmap);

        if (webViewLoadListener != null) {
            webViewLoadListener.onPageStarted(url);
        }
    }

    @Override // android.webkit.WebViewClient
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {

        // A null request gives the string "null" rather than a null reference.
        String uri = String.valueOf(webResourceRequest != null ? webResourceRequest.getUrl() : null);

        // The listener hears of the error before the default handling runs.
        if (webViewLoadListener != null) {
            webViewLoadListener.onReceivedError(uri);
        }

        super.onReceivedError(webView, webResourceRequest, webResourceError);
    }

    @Override // android.webkit.WebViewClient
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

        // Without a listener, the default WebViewClient behaviour cancels the load. With one, the
        // listener gets the handler and must itself call proceed or cancel.
        if (webViewLoadListener == null) {
            super.onReceivedSslError(view, handler, error);
        } else {
            webViewLoadListener.onReceivedSslError(handler);
        }
    }

    public final void setActionListener(Web.OnActionListener listener) {
        actionListener = listener;
    }

    public final void setActivity(final Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
    }

    public final void setWebViewLoadListener(final WebViewLoadListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.webViewLoadListener = listener;
    }

    @Override // android.webkit.WebViewClient
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

        AppLogger.debug("BaseWebViewClient", String.valueOf(request != null ? request.getUrl() : null));

        // For a null request this is "null", which matches no prefix below and goes to super.
        String url = String.valueOf(request != null ? request.getUrl() : null);

        try {

            // All prefix checks are case-sensitive, so "Intent:" or "TEL:" links fall through to
            // the WebView.
            if (StringsKt.startsWith(url, "intent", false) || StringsKt.startsWith(url, "kakaotalk", false)) {

                if (StringsKt.startsWith(url, "intent:kakaolink", false) || StringsKt.startsWith(url, "kakaotalk", false)) {

                    if (AppUtils.isPackageInstalled(activity, "com.kakao.talk")) {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        String dataUri = StringsKt.replace(url, "intent:", "", false);
                        intent.setData(Uri.parse(dataUri));

                        activity.startActivity(intent);
                        return true;
                    }

                    // When KakaoTalk is missing, its store page opens and the link is still
                    // consumed at the return below.
                    AppUtils.openPlayStore(activity, "com.kakao.talk");

                } else {

                    // parseUri throws URISyntaxException for malformed links, which the catch
                    // below reports. The component, selector and URI-grant flags are then cleared
                    // and CATEGORY_BROWSABLE added, so only the link's action, data and package
                    // steer which activity resolves.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    intent.setFlags(intent.getFlags()
                        & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));

                    final String packageName = intent.getPackage();

                    // An intent that names no package is started as it is; one whose package is not
                    // installed opens that package's store page.
                    if (packageName == null || AppUtils.isPackageInstalled(activity, packageName)) {
                        activity.startActivity(intent);
                        return true;
                    }

                    AppUtils.openPlayStore(activity, packageName);
                }

                // Every intent or kakaotalk link is consumed, including those that opened a store
                // page instead of their target.
                return true;
            }

            if (StringsKt.startsWith(url, "tel:", false)) {

                // ACTION_DIAL fills in the number in the dialer without placing the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                activity.startActivity(intent);

                return true;
            }

            if (StringsKt.startsWith(url, "mailto:", false)) {

                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                activity.startActivity(intent);

                return true;
            }

            if (StringsKt.startsWith(url, "market://", false)) {

                // With no app to handle market links, ActivityNotFoundException is caught and
                // reported.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);

                return true;
            }

            // A "subway" link that matches none of the four commands falls through to super.
            if (StringsKt.startsWith(url, "subway", false)) {

                if (StringsKt.startsWith(url, "subway://redirect", false)) {

                    // getParameterValue has already decoded the value. A link without a url
                    // parameter is consumed and redirects nowhere.
                    String redirect = getParameterValue(url, "url");
                    if (redirect == null) {
                        return true;
                    }

                    Script script = new Script.Builder()
                        .action("redirect")
                        .addParameter("url", redirect)
                        .build();

                    if (actionListener != null) {
                        actionListener.onActionCall(script.toString());
                    }

                    return true;
                }

                if (StringsKt.startsWith(url, "subway://clearCache", false)) {

                    Script script = new Script.Builder()
                        .action("clearCache")
                        .build();

                    if (actionListener != null) {
                        actionListener.onActionCall(script.toString());
                    }

                    return true;
                }

                if (StringsKt.startsWith(url, "subway://disableTutorial", false)) {

                    Script script = new Script.Builder()
                        .action("disableTutorial")
                        .build();

                    if (actionListener != null) {
                        actionListener.onActionCall(script.toString());
                    }

                    return true;
                }

                if (StringsKt.startsWith(url, "subway://receiptSave", false)) {

                    String replaced = StringsKt.replace(url, "subway://receiptSave?imgUrl=", "", false);

                    Script script = new Script.Builder()
                        .action("receiptSave")
                        .addParameter("url", replaced)
                        .build();

                    if (actionListener != null) {
                        actionListener.onActionCall(script.toString());
                    }

                    return true;
                }
            }

        } catch (ActivityNotFoundException | URISyntaxException e) {
            // After reporting, the URL goes on to super, so the WebView may try to load it itself.
            sendSchemeError(e.toString());
        }

        // WebViewClient's default returns false, letting the WebView load the URL.
        return super.shouldOverrideUrlLoading(view, request);
    }
}
