/*
 * Dialog button handler that records the current time as "updatePopupTime" in the screen prefs,
 * then asks the view to load after the given delay.
 */
package screen;

import android.content.Context;
import android.content.DialogInterface;

import prefs.PrefsHelper;

/**
 * "After" on the optional update popup: no popup for three days from now, then the page loads.
 */
public class AfterClickListener implements DialogInterface.OnClickListener {

    private final long delay;
    private final MainView view;

    public AfterClickListener(long delay, MainView view) {
        this.delay = delay;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PrefsHelper prefs = PrefsHelper.getInstance();
        // The view must be a Context; init runs here because the shared helper has no file until
        // it is called.
        prefs.init((Context) view);
        // The time is stored as a decimal string of epoch milliseconds, not as a long.
        prefs.putString("updatePopupTime", String.valueOf(System.currentTimeMillis()));
        view.delayedLoad(delay);
    }
}
