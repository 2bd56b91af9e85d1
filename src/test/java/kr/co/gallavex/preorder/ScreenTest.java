package kr.co.gallavex.preorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import kr.co.gallavex.preorder.widget.web.Web;
import prefs.AppPrefs;

/** Runs a screen against the back-end stand-in on 127.0.0.1, with the app's settings pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    protected final Context app = RuntimeEnvironment.getApplication();
    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer();
        for (String name : new String[]{"app_api_url", "kakao_api_url", "naver_api_url"}) {
            AppPrefs.setSetting(app, name, server.url());
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main thread, 10 ms a step, until the condition holds (calls answer on other threads). */
    public static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    public static String lastUrl(Activity activity) {
        Web web = activity.findViewById(R.id.ui_web_view);
        return web == null ? null : shadowOf(web).getLastLoadedUrl();
    }

    /** The message of the dialog on top, or null. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
