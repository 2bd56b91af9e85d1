/*
 * Builds a one-button alert from string resources and calls onConfirmed when that button is
 * pressed.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;

import kr.co.gallavex.preorder.R;

/**
 * Shows how to use the app once; confirming it ends the first run.
 */
public class TutorialDialog extends AlertDialog {

    public interface TutorialCallback {
        void onConfirmed();
    }

    public TutorialDialog(Context context, boolean agreed, String type, TutorialCallback callback) {
        super(context);
        setTitle(R.string.tutorial_title);
        setMessage(context.getString(R.string.tutorial_message));
        // Not cancelable, so the user leaves it only through the confirm button.
        setCancelable(false);
        setButton(BUTTON_POSITIVE, context.getString(R.string.confirm), (dialog, which) -> callback.onConfirmed());
    }
}
