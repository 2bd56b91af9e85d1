/*
 * Button handler that only dismisses the dialog it belongs to.
 */
package screen;

import android.content.DialogInterface;

/** Closes the "cache cleared" dialog. */
public class ClearCacheConfirmListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
