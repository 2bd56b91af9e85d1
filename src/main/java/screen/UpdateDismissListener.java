/*
 * Logs the view's class name when the update notice is dismissed; it does not load, close or
 * change anything.
 */
package screen;

import android.content.DialogInterface;

import logging.AppLogger;

/**
 * Notes that the update notice was closed; the page stays as it is.
 */
public class UpdateDismissListener implements DialogInterface.OnDismissListener {

    private final MainView view;

    public UpdateDismissListener(MainView view) {
        this.view = view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        AppLogger.d("UpdateDismissListener", view.getClass().getSimpleName() + ": update notice closed");
    }
}
