/*
 * Gives the app's screens a status-bar theme switch and two accessors that both return the
 * activity itself.
 */
package kr.co.gallavex.preorder.activity;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Base of the app's screens.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public enum Theme { Light, Dark }

    /** Light: dark status bar icons over a light page; Dark: light icons. */
    protected void applyTheme(Theme theme) {
        new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView())
                .setAppearanceLightStatusBars(theme == Theme.Light);
    }

    /**
     * Returning this lets code that asks an interface such as BridgeHost for an Activity get the
     * screen itself.
     */
    public Activity getActivity() {
        return this;
    }

    public Activity getActivityContext() {
        return this;
    }
}
