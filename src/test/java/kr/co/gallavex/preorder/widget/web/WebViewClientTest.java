/*
 * Tests the two web view clients: the scheme client Web installs by default, and
 * BaseWebViewClient. They check how each routes URLs. App-scheme links go to a listener,
 * telephone, mail and store links go to other apps, intent: links go to the target app or its
 * store page, and app action links become JSON actions. setUp makes startActivity fail when no
 * activity matches, as on a device. install() registers fake packages that handle a scheme, so
 * tests change what is installed between calls and watch what started() returns. started() pops
 * the next started intent, or null when nothing started.
 */
package kr.co.gallavex.preorder.widget.web;

import static kr.co.gallavex.preorder.ScreenTest.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebViewClientTest {

    private Activity activity;
    private Web web;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        web = new Web(activity);
        web.setActivity(activity);
        // startActivity fails as on a device when nothing handles the intent
        shadowOf(activity.getApplication()).checkActivities(true);
    }

    /** Installs the package; with a scheme, it also opens (dials, mails) links of that scheme. */
    private void install(String packageName, String scheme) {
        // Installing the package only makes it known; a scheme is also needed for an activity to
        // accept VIEW, DIAL and SENDTO intents for it.
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        pm.installPackage(info);
        if (scheme != null) {
            ComponentName component = new ComponentName(packageName, packageName + ".Main");
            pm.addActivityIfNotPresent(component);
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addAction(Intent.ACTION_DIAL);
            filter.addAction(Intent.ACTION_SENDTO);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addCategory(Intent.CATEGORY_BROWSABLE);
            filter.addDataScheme(scheme);
            pm.addIntentFilterForActivity(component, filter);
        }
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }


    @Test
    public void schemeClientRoutesLinks() {
        install("market.app", "market");
        install("tel.app", "tel");
        web.setScheme("app://");
        // The cast selects the SchemeListener overload.
        web.setOnActionListener((Web.SchemeListener) calls::add);
        WebViewClient client = shadowOf(web).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(web, request("https://x.kr/?scheme=app://login")));
        assertEquals(List.of("app://login"), calls);
        assertFalse(client.shouldOverrideUrlLoading(web, "https://x.kr/?scheme=other://x"));

        // tel and market links start an intent for the installed handler and are consumed.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:0101234"));
        assertEquals(Uri.parse("tel:0101234"), started().getData());
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=a.b"));
        assertEquals("market://details?id=a.b", started().getDataString());

        // A plain https page is not overridden and starts nothing.
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://x.kr/page")));
        assertNull(started());
    }

    @Test
    public void schemeClientOpensAppsOrTheirStorePage() {
        WebViewClient client = shadowOf(web).getWebViewClient();
        String pay = "intent://pay?id=1#Intent;scheme=payapp;package=com.pay.app;end";
        // with no store app either, the link is consumed and nothing opens
        assertTrue(client.shouldOverrideUrlLoading(web, pay));
        assertNull(started());
        install("market.app", "market");

        assertTrue(client.shouldOverrideUrlLoading(web, pay));
        assertEquals("market://details?id=com.pay.app", started().getDataString());
        install("com.pay.app", "payapp");
        assertTrue(client.shouldOverrideUrlLoading(web, pay));
        assertEquals("payapp://pay?id=1", started().getDataString());

        // a link with a package and no data opens that app, or its store page
        String bare = "intent:#Intent;package=com.bare.app;end";
        // com.bare.app has no launcher activity yet, so its store page opens.
        assertTrue(client.shouldOverrideUrlLoading(web, bare));
        assertEquals("market://details?id=com.bare.app", started().getDataString());
        ComponentName main = new ComponentName("com.bare.app", "com.bare.app.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
        // With a launcher activity registered, the app's main component is started directly.
        assertTrue(client.shouldOverrideUrlLoading(web, bare));
        assertEquals(main, started().getComponent());

        String kakao = "intent:kakaolink://send?x=1";
        // An intent: link with no #Intent fragment falls back to the store page of a fixed
        // package; once a handler for its scheme is installed, the link opens without the
        // "intent:" prefix.
        assertTrue(client.shouldOverrideUrlLoading(web, kakao));
        assertEquals("market://details?id=com.kakao.talk", started().getDataString());
        install("com.kakao.talk", "kakaolink");
        assertTrue(client.shouldOverrideUrlLoading(web, kakao));
        assertEquals("kakaolink://send?x=1", started().getDataString());
    }

    @Test
    public void baseClientTurnsAppLinksIntoActions() throws Exception {
        BaseWebViewClient client = new BaseWebViewClient();
        client.setActivity(activity);
        client.setActionListener(calls::add);

        assertTrue(client.shouldOverrideUrlLoading(web, request("subway://redirect?url=https%3A%2F%2Fx.kr%2Fa%3Fb%3D1")));
        assertTrue(client.shouldOverrideUrlLoading(web, request("subway://clearCache")));
        assertTrue(client.shouldOverrideUrlLoading(web, request("subway://disableTutorial")));
        // receiptSave keeps everything after imgUrl= unparsed, so "&x=1" stays part of the url
        // param.
        assertTrue(client.shouldOverrideUrlLoading(web, request("subway://receiptSave?imgUrl=a.png&x=1")));
        // An unknown host is not overridden and sends no action.
        assertFalse(client.shouldOverrideUrlLoading(web, request("subway://other")));
        // A redirect without url is consumed but sends no action; that is why seven links yield
        // five calls.
        assertTrue(client.shouldOverrideUrlLoading(web, request("subway://redirect")));
        assertTrue(client.shouldOverrideUrlLoading(web, request("subway://redirect?url=https%3A%2F%2Fx.kr%2F%3Fq%3D50%2525%2B1")));

        JSONObject redirect = new JSONObject(calls.get(0));
        assertEquals("redirect", redirect.getString("action"));
        assertEquals("https://x.kr/a?b=1", redirect.getJSONObject("params").getString("url"));
        assertEquals("clearCache", new JSONObject(calls.get(1)).getString("action"));
        assertEquals("disableTutorial", new JSONObject(calls.get(2)).getString("action"));
        assertEquals("a.png&x=1", new JSONObject(calls.get(3)).getJSONObject("params").getString("url"));
        assertEquals("https://x.kr/?q=50%25+1", new JSONObject(calls.get(4)).getJSONObject("params").getString("url"));
        assertEquals(5, calls.size());
    }

    @Test
    public void baseClientStartsIntentsForOtherSchemes() {
        BaseWebViewClient client = new BaseWebViewClient();
        client.setActivity(activity);
        // nothing handles the link: the error goes to analytics and the web view loads the URL
        assertFalse(client.shouldOverrideUrlLoading(web, request("market://details?id=q")));
        install("market.app", "market");
        install("tel.app", "tel");
        install("mail.app", "mailto");

        // tel maps to ACTION_DIAL and mailto to ACTION_SENDTO; other schemes are viewed with the
        // URL as data.
        assertTrue(client.shouldOverrideUrlLoading(web, request("tel:0101234")));
        assertEquals(Intent.ACTION_DIAL, started().getAction());
        assertTrue(client.shouldOverrideUrlLoading(web, request("mailto:a@b.kr")));
        assertEquals(Intent.ACTION_SENDTO, started().getAction());
        assertTrue(client.shouldOverrideUrlLoading(web, request("market://details?id=q")));
        assertEquals("market://details?id=q", started().getDataString());

        String map = "intent://place#Intent;scheme=mapapp;package=com.map.app;end";
        // With no map app installed, the intent link falls back to the store page for its package.
        assertTrue(client.shouldOverrideUrlLoading(web, request(map)));
        assertEquals("market://details?id=com.map.app", started().getDataString());
        install("com.map.app", "mapapp");
        // Once installed, the link opens as a browsable intent with no explicit component, so the
        // system resolves the handler.
        assertTrue(client.shouldOverrideUrlLoading(web, request(map)));
        Intent opened = started();
        assertEquals("mapapp://place", opened.getDataString());
        assertTrue(opened.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(opened.getComponent());

    }

    @Test
    public void baseClientReportsPageEvents() {
        List<Object> events = new ArrayList<>();
        BaseWebViewClient client = new BaseWebViewClient();
        client.setWebViewLoadListener(new BaseWebViewClient.WebViewLoadListener() {
            public void onPageFinished(String url) { events.add("finished " + url); }
            public void onPageStarted(String url) { events.add("started " + url); }
            public void onReceivedError(String error) { events.add("error " + error); }
            public void onReceivedSslError(SslErrorHandler error) { events.add(error); }
        });
        // Each callback reaches the listener: an error reports the request's URL rather than its
        // description, and the SSL handler is passed through unchanged.
        client.onPageStarted(web, "https://a", null);
        client.onPageFinished(web, "https://a");
        client.onReceivedError(web, request("https://b"), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "refused"; }
        });
        SslErrorHandler handler = new SslErrorHandler() { };
        client.onReceivedSslError(web, handler, null);
        assertEquals(List.of("started https://a", "finished https://a", "error https://b"), events.subList(0, 3));
        assertSame(handler, events.get(3));
    }
}
