/*
 * Waits the splash's duration on the main looper, then finishes with RESULT_OK for the screen that
 * started it.
 */
package kr.co.gallavex.preorder.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import kr.co.gallavex.preorder.R;
import kr.co.gallavex.preorder.common.ImageVideoView;
import prefs.AppPrefs;

/**
 * Shows the splash (image or video) that the domain answer named, for its duration, then returns.
 */
public class IntroActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        ImageVideoView media = findViewById(R.id.intro_media);
        String splashUrl = AppPrefs.getSplashUrl(this);
        // With no splash URL the delay stays 0, so the screen finishes right after onCreate
        // returns.
        long duration = 0;
        if (!splashUrl.isEmpty()) {
            // The duration is read right after showMedia and used as the delay in milliseconds.
            media.showMedia(false, splashUrl, 0);
            duration = media.getDuration();
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            setResult(RESULT_OK);
            finish();
        }, duration);
    }
}
