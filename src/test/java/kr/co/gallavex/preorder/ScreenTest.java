package kr.co.gallavex.preorder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.widget.TextView;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import kr.co.gallavex.preorder.activity.MainActivity;
import kr.co.gallavex.preorder.widget.web.JsBridge;
import kr.co.gallavex.preorder.widget.web.Web;
import prefs.AppPrefs;

/** Runs a screen against the back-end stand-in on 127.0.0.1, with the app's settings pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    protected final Context app = RuntimeEnvironment.getApplication();
    /**
     * Replaced before every test and stopped after it, so tests share no server state.
     */
    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer();
        for (String name : new String[]{"app_api_url", "kakao_api_url", "naver_api_url"}) {
            // The same server answers the app API and both social login APIs.
            AppPrefs.setSetting(app, name, server.url());
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts the launcher and waits until it loaded the web domain. */
    protected MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The screen loads the server's URL plus "web", so reaching it shows the domain lookup
        // finished; the wait gives up after about five seconds.
        assertTrue(waitFor(() -> server.url().concat("web").equals(lastUrl(activity))));
        return activity;
    }

    /** A message from the page through the "android" bridge. */
    public static void page(Activity activity, String json) {
        Web web = activity.findViewById(R.id.ui_web_view);
        ((JsBridge) shadowOf(web).getJavascriptInterface("android")).bridge(json);
        // The bridge call may post work to the main looper, so that work is run before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The command that the screen last sent to the page's appJsInterface. */
    public static JSONObject sent(Activity activity) throws Exception {
        String url = lastUrl(activity);
        assertTrue(url, url.startsWith("javascript:appJsInterface('"));
        // The prefix is 27 characters and the URL ends in "')", so
        // javascript:appJsInterface('{"action":"goBack"}') yields {"action":"goBack"}.
        return new JSONObject(url.substring(27, url.length() - 2));
    }

    public static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling runs the button's click handler before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread, 10 ms a step, until the condition holds (calls answer on other threads). */
    public static boolean waitFor(BooleanSupplier condition) {
        // Up to 500 rounds, each advancing the fake clock 10 ms and sleeping 10 real ms so that
        // threads such as HTTP calls can answer: about five seconds at most.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait and reports failure without rechecking.
                return false;
            }
        }
        // Checked once more so that a condition met in the last round still counts.
        return condition.getAsBoolean();
    }

    public static String lastUrl(Activity activity) {
        Web web = activity.findViewById(R.id.ui_web_view);
        // Null when the activity has no web view or the view has loaded nothing yet.
        return web == null ? null : shadowOf(web).getLastLoadedUrl();
    }

    /** Serves a blank PNG of the size at http://127.0.0.1:port/i.png. */
    public static HttpServer serveImage(int width, int height) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 takes any free port; callers read it from getAddress.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/i.png", exchange -> {
            // The PNG is encoded once up front, so its length is known for the Content-Length
            // header.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        images.start();
        return images;
    }

    /** A page's request of the URL, as a web view hands it to its client. */
    public static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /** The message of the dialog on top, or null. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown, the latest one is closed, or it has no standard message
        // view.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
