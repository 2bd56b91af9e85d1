/*
 * Builds an AlertDialog with the update title and message and one positive button that only
 * dismisses it; callers must still call show().
 */
package update;

import android.app.AlertDialog;
import android.content.Context;

import kr.co.gallavex.preorder.R;

/**
 * Tells that a new version of the app is out.
 */
public class UpdateDialog extends AlertDialog {

    public UpdateDialog(Context context) {
        super(context);
        setTitle(R.string.app_update_title);
        setMessage(context.getString(R.string.app_update_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.confirm), (dialog, which) -> dismiss());
    }
}
