/*
 * Exercises BaseWebChromeClient as Web installs it: JavaScript alert and confirm dialogs, file
 * chooser callbacks, camera and geolocation permission prompts, and new windows opened in a popup
 * dialog. setUp builds a plain activity, binds a Web to it, and reads back the chrome client Web
 * registered. The seen list records what each fake callback receives so order and count can be
 * asserted. ChooserResult stands in for FileChooserParams.parseResult, which Robolectric cannot
 * run without a web view provider.
 */
package kr.co.gallavex.preorder.widget.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import popup.PopupDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebChromeClientTest.ChooserResult.class)
public class WebChromeClientTest {

    /** What the device's web view gives for a chooser's result (Robolectric has no web view provider). */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ChooserResult {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            // RESULT_OK with an intent gives a one-element array holding its data, which may
            // itself be null; any other code or a missing intent gives null.
            return resultCode == Activity.RESULT_OK && data != null ? new Uri[]{data.getData()} : null;
        }
    }

    private Activity activity;
    private Web web;
    private BaseWebChromeClient chrome;
    private final List<Object> seen = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        web = new Web(activity);
        web.setActivity(activity);
        chrome = (BaseWebChromeClient) shadowOf(web).getWebChromeClient();
    }

    /**
     * A JsResult whose confirm adds "confirmed" to seen; a cancel is checked through the shadow's
     * wasCancelled instead.
     */
    private JsResult result() {
        return new JsResult(r -> seen.add("confirmed"));
    }

    @Test
    public void alertAndConfirmAnswerTheirResult() {
        // Returning true means the client handles the alert itself by showing a dialog with the
        // page's message.
        assertTrue(chrome.onJsAlert(web, "https://a", "hello", result()));
        AlertDialog alert = latest();
        assertEquals("hello", shadowOf(alert).getMessage().toString());
        click(alert, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("confirmed"), seen);

        JsResult cancelled = result();
        assertTrue(chrome.onJsConfirm(web, "https://a", "sure?", cancelled));
        // The negative button cancels without confirming, so seen keeps a single entry until the
        // next positive click.
        click(latest(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(cancelled).wasCancelled());
        assertTrue(chrome.onJsConfirm(web, "https://a", "sure?", result()));
        click(latest(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("confirmed", "confirmed"), seen);
    }

    private static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs the click handlers' posted work before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fileChooserResultReachesThePageOnce() {
        // The upload listener is told to open a picker, while the page's callback waits for a
        // result.
        web.setWebImageUploadListener(() -> seen.add("open"));
        List<Uri[]> page = new ArrayList<>();
        ValueCallback<Uri[]> callback = page::add;
        assertTrue(chrome.onShowFileChooser(web, callback, null));
        assertEquals(List.of("open"), seen);

        Uri[] picked = {Uri.parse("content://a/1")};
        // Only the first result reaches the page; the second finds no pending callback and is
        // dropped, leaving one entry.
        web.sendFileResult(picked);
        web.sendFileResult(new Uri[0]);
        assertEquals(1, page.size());
        assertArrayEquals(picked, page.get(0));

        // a new request answers a pending one with null; the chooser's result answers once
        chrome.onShowFileChooser(web, callback, null);
        // Two requests in a row: the second answers the first with null, giving page entry 1; the
        // chooser result then answers the second once, giving entry 2, and the later result
        // without data is dropped, so the size stays 3.
        chrome.onShowFileChooser(web, callback, null);
        web.handleActivityResult(Activity.RESULT_OK, new Intent().setData(picked[0]));
        web.handleActivityResult(Activity.RESULT_OK, new Intent());
        assertEquals(3, page.size());
        assertNull(page.get(1));
        assertArrayEquals(picked, page.get(2));
    }

    @Test
    public void permissionAndGeolocationPromptsReachTheirListeners() {
        PermissionRequest request = new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("https://a"); }
            public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] resources) { seen.add("grant"); }
            public void deny() { seen.add("deny"); }
        };
        web.setWebPermissionListener(r -> seen.add(r));
        // The listener receives the request object itself and is left to grant or deny it.
        chrome.onPermissionRequest(request);
        // the listener alone answers: the request is not denied first
        assertEquals(List.of(request), seen);

        seen.clear();
        chrome.onGeolocationPermissionsShowPrompt("https://a", (origin, allow, retain) -> seen.add(origin + allow));
        assertEquals(List.of("https://afalse"), seen);
        web.setGeolocationPermissionsListener((origin, callback) -> seen.add("asked " + origin));
        // Once a listener is set it gets the prompt instead and the callback is not invoked, so
        // seen grows by exactly one entry.
        chrome.onGeolocationPermissionsShowPrompt("https://b", (origin, allow, retain) -> seen.add(origin + allow));
        assertEquals("asked https://b", seen.get(1));
        assertEquals(2, seen.size());
    }

    @Test
    public void newWindowOpensInAPopupThatClosesWithTheWindow() {
        // The message carries a WebViewTransport; the client puts the new window's WebView into it
        // and sends the message.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        WebView.WebViewTransport transport = web.new WebViewTransport();
        message.obj = transport;
        assertTrue(chrome.onCreateWindow(web, false, true, message));

        WebView window = transport.getWebView();
        PopupDialog dialog = (PopupDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The new window is the only child of the dialog's content view.
        assertSame(window, ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0));
        WebChromeClient windowChrome = shadowOf(window).getWebChromeClient();
        // Closing the window through its own chrome client dismisses the popup that hosts it.
        windowChrome.onCloseWindow(window);
        assertFalse(dialog.isShowing());
        // With no message there is nowhere to deliver a new window, so the request is refused.
        assertFalse(chrome.onCreateWindow(web, false, true, null));
    }
}
