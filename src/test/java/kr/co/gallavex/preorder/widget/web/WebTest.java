/*
 * Covers Web's own setup: the user-agent suffix, running scripts, the JavaScript interface it
 * registers, page-load callbacks through its web view client, and PopupFragment hosting a Web. The
 * listener type chosen selects the wiring. A Web.PageLoadListener leaves the default JsBridge in
 * place. An OnActionListener with a BaseWebViewClient.WebViewLoadListener installs a Bridge and a
 * BaseWebViewClient. The activity field is a resumed FragmentActivity built fresh for each test
 * instance.
 */
package kr.co.gallavex.preorder.widget.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import kr.co.gallavex.preorder.R;

@RunWith(RobolectricTestRunner.class)
public class WebTest {

    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private final List<String> seen = new ArrayList<>();

    @Test
    public void webAppendsTheAgentRunsScriptsAndReportsPageLoads() {
        Web web = new Web(activity);
        web.setActivity(activity);
        String original = web.getSettings().getUserAgentString();
        // The suffix is appended after a single space; a blank agent such as " " changes nothing,
        // so the string grows only once.
        web.setAgent("/storeapp(android,1.0.0)");
        web.setAgent(" ");
        assertEquals(original + " /storeapp(android,1.0.0)", web.getSettings().getUserAgentString());

        ShadowWebView shadow = shadowOf(web);
        // runScript loads the script as a javascript: URL.
        web.runScript("deviceShake()");
        assertEquals("javascript:deviceShake()", shadow.getLastLoadedUrl());
        // requestGoBack sends the page a goBack action as JSON text through appJsInterface.
        web.requestGoBack();
        assertEquals("javascript:appJsInterface('{\"action\": \"goBack\", \"params\": {}}')", shadow.getLastLoadedUrl());
        // With no action listener set, the "android" interface is a JsBridge.
        assertTrue(shadow.getJavascriptInterface("android") instanceof JsBridge);

        web.setWebViewLoadListener(new Web.PageLoadListener() {
            public void onPageStarted(String url) { seen.add("started " + url); }
            public void onPageFinished(String url) { seen.add("finished " + url); }
        });
        shadow.getWebViewClient().onPageStarted(web, "https://a", null);
        shadow.getWebViewClient().onPageFinished(web, "https://a");
        assertEquals(List.of("started https://a", "finished https://a"), seen);
    }

    @Test
    public void actionAndLoadListenersInstallTheBridgeAndBaseClient() {
        Web web = new Web(activity);
        web.setActivity(activity);
        // The cast picks the OnActionListener overload, which registers a Bridge under "android".
        web.setOnActionListener((Web.OnActionListener) seen::add);
        web.setWebViewLoadListener(new BaseWebViewClient.WebViewLoadListener() {
            public void onPageFinished(String url) { seen.add("finished " + url); }
            public void onPageStarted(String url) { }
            public void onReceivedError(String error) { }
            public void onReceivedSslError(SslErrorHandler error) { }
        });
        ShadowWebView shadow = shadowOf(web);
        ((Bridge) shadow.getJavascriptInterface("android")).goPushList();
        // Idling delivers the Bridge's posted action, so seen holds the JSON first and the
        // page-finished entry second.
        shadowOf(Looper.getMainLooper()).idle();
        BaseWebViewClient client = (BaseWebViewClient) shadow.getWebViewClient();
        client.onPageFinished(web, "https://a");
        assertEquals("{\"action\":\"goPushList\",\"params\":{}}", seen.get(0));
        assertEquals("finished https://a", seen.get(1));
    }

    @Test
    public void popupFragmentShowsItsWebAndClosesIt() {
        // PopupFragment is added into a view with id R.id.container, so the activity's layout must
        // provide one.
        FrameLayout root = new FrameLayout(activity);
        root.setId(R.id.container);
        activity.setContentView(root);
        Web web = new Web(activity);
        PopupFragment popup = new PopupFragment();
        popup.setWebView(web);
        popup.setOnDismissListener(() -> seen.add("dismissed"));
        // commitNow attaches the fragment synchronously, so its view exists for the checks that
        // follow.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.container, popup).commitNow();

        View container = popup.getView().findViewById(R.id.webContainer);
        // The popup moves the web view into its webContainer and turns caching off.
        assertSame(container, web.getParent());
        assertEquals(WebSettings.LOAD_NO_CACHE, web.getSettings().getCacheMode());
        // Closing runs the dismiss listener, drops the fragment's web reference, destroys the web
        // view and removes the fragment.
        popup.getView().findViewById(R.id.closeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("dismissed"), seen);
        assertNull(popup.getWebview());
        assertTrue(shadowOf(web).wasDestroyCalled());
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }
}
