/*
 * Is configured by setting its public fields before it is shown. onCreateDialog reads them into an
 * AlertDialog each time the dialog is built.
 */
package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Offers the app update: a confirm button and, unless the update is forced, a cancel button.
 */
public class UpdatePopupDialog extends DialogFragment {

    public String title;
    public String message;
    public String confirmText;
    public DialogInterface.OnClickListener confirmListener;
    public String cancelText;
    public DialogInterface.OnClickListener cancelListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Set on the fragment so back presses and outside taps cannot dismiss the dialog.
        setCancelable(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(confirmText, confirmListener);
        // A null cancelText leaves a single confirm button. A null listener makes its button only
        // dismiss the dialog.
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, cancelListener);
        }
        return builder.create();
    }
}
