/*
 * Handles a WebView's chrome events for a host Activity: file choosing, new-window popups,
 * JavaScript alert and confirm dialogs, and geolocation and permission prompts. A file request is
 * split across calls. onShowFileChooser stores the WebView's callback and notifies the
 * FileChooserListener, and the host later answers through onFileChooserResult or
 * deliverFileResult, each of which clears the callback. Geolocation and permission requests go to
 * optional listeners, with a deny path when none is set.
 */
package kr.co.gallavex.preorder.widget.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import kr.co.gallavex.preorder.R;
import logging.AppLogger;
import popup.PopupDialog;

public class BaseWebChromeClient extends WebChromeClient {

    private Activity activity = null;
    /**
     * Callback of the file request in progress; at most one is held, and null means no request is
     * waiting for an answer.
     */
    private ValueCallback filePathCallback = null;
    private FileChooserListener fileChooserListener = null;
    private PermissionListener permissionListener = null;
    private GeolocationListener geolocationListener;
    /**
     * Maps each popup WebView made by onCreateWindow to the dialog showing it; an entry is removed
     * when that popup closes itself.
     */
    private final Map<WebView, PopupDialog> popupDialogs = new HashMap<>();

    public BaseWebChromeClient(final Activity activity) {
        this.activity = activity;
    }

    /**
     * Turns the activity result into Uri values with FileChooserParams.parseResult, so a cancelled
     * result or empty data yields null, and hands them to the waiting callback. The callback is
     * cleared in both branches so a later result cannot answer the same request twice.
     */
    public void onFileChooserResult(int resultCode, Intent data) {
        if (filePathCallback != null) {
            Log.d("imageChooserCompleted", "not null");
            Log.d("openPicker", "resultCode : " + resultCode);

            filePathCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
        } else {
            Log.d("imageChooserCompleted", "null");
        }
        filePathCallback = null;
    }

    /**
     * Answers the waiting request with Uris the host already has; null or an empty array reach the
     * callback exactly as given.
     */
    public void deliverFileResult(Uri[] filePathCallbackResult) {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(filePathCallbackResult);
        }
        // The callback may only be answered once.
        filePathCallback = null;
    }

    public void setGeolocationListener(final GeolocationListener listener) {
        geolocationListener = listener;
    }

    public void setFileChooserListener(final FileChooserListener listener) {
        fileChooserListener = listener;
    }

    public void setPermissionListener (final PermissionListener listener) {
        permissionListener = listener;
    }


    @Override
    public void onCloseWindow(final WebView window) {
        super.onCloseWindow(window);
        Log.d("onCloseWindow", "onCloseWindow");
    }


    // Shows pages opened as a new window in a popup dialog.
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Without a message there is no transport to hand the new view to, so returning false
        // refuses the window.
        if (resultMsg == null) return false;

        // The popup is a Web, so it gets the same bridge, settings and scheme client as the main
        // view; its chrome client is replaced just below.
        Web newWebView = new Web(activity);

        newWebView.getSettings().setJavaScriptEnabled(true);
        newWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // The popup's own chrome client only reacts to window.close(): it looks up the dialog by
        // the closing WebView and dismisses it.
        newWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                Log.d("WebPopup", "popup WebView closed");

                PopupDialog popupDialog = popupDialogs.get(window);
                if (popupDialog != null) {
                    popupDialog.dismiss();
                    popupDialogs.remove(window);
                }
            }
        });

        // The opening WebView waits for this message; the new view must be set on the transport
        // before sendToTarget, or the page's window.open gets no window.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        resultMsg.sendToTarget();


        PopupDialog dialog = new PopupDialog(activity, newWebView);
        dialog.show();

        popupDialogs.put(newWebView, dialog);

        return true;
    }


    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        // The listener must invoke the callback itself; without one, the origin is denied and the
        // choice is not retained, so the next request prompts again.
        if (geolocationListener != null) {
            geolocationListener.onGeolocationPrompt(origin, callback);
        } else {
            callback.invoke(origin, false, false);
        }
    }


    @Override
    public boolean onJsAlert(final WebView view, final String url, final String message, final JsResult result) {
        // Returning true here means no dialog is shown once the Activity is gone or closing, and
        // the WebView shows none of its own either.
        if (activity == null || activity.isFinishing()) {
            return true;
        }
        // Not cancelable, so the only way out is the button, which confirms the result and lets
        // the page's script continue.
        new AlertDialog.Builder(activity).setTitle(R.string.common_app_name)
                .setMessage(message)
                .setPositiveButton(activity.getString(R.string.common_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int which) {
                                result.confirm();
                            }
                        }).setCancelable(false).show();
        return true;
    }


    @Override
    public boolean onJsConfirm(final WebView view, final String url, final String message, final JsResult result) {
        if (activity == null || activity.isFinishing()) {
            return true;
        }
        // Cancel maps to result.cancel() and OK to result.confirm(), which the page sees as
        // confirm() returning false or true.
        new AlertDialog.Builder(activity).setTitle(R.string.common_app_name)
                .setMessage(message)
                .setNegativeButton(activity.getString(R.string.common_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int which) {
                                result.cancel();
                            }
                        })
                .setPositiveButton(activity.getString(R.string.common_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int which) {
                                result.confirm();
                            }
                        }).setCancelable(false).show();
        return true;
    }


    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        Log.d("onPermissionRequest", "null");

        // The listener answers the request; without one, the base implementation denies it.
        if (permissionListener != null) {
            permissionListener.onPermissionRequest(request);
        } else {
            super.onPermissionRequest(request);
        }
    }


    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        AppLogger.d("BaseWebChromeClient","onShowFileChooser");

        // Release a pending callback before keeping the new one.
        if( this.filePathCallback != null ) {
            this.filePathCallback.onReceiveValue(null);
        }
        if (fileChooserListener != null) {
            fileChooserListener.onFileChooserOpen();
        }
        // Kept until the host calls onFileChooserResult or deliverFileResult; the listener is told
        // first, and the files arrive later.
        this.filePathCallback = filePathCallback;

        // True means this client owns the callback and will answer it, so the WebView shows no
        // chooser of its own.
        return true;

    }


    public static interface FileChooserListener {
        void onFileChooserOpen();
    }

    public static interface PermissionListener {
        void onPermissionRequest(PermissionRequest request);
    }

    public static interface GeolocationListener {
        void onGeolocationPrompt(String origin, GeolocationPermissions.Callback callback);
    }
}
