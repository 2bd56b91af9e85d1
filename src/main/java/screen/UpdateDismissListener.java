package screen;

import android.content.DialogInterface;

/**
 * When the update notice closes, the page loads.
 */
public class UpdateDismissListener implements DialogInterface.OnDismissListener {

    private final MainView view;

    public UpdateDismissListener(MainView view) {
        this.view = view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        view.delayedLoad(0);
    }
}
