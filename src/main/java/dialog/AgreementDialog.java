/*
 * Shows the push agreement as a two-button alert and hands the member's choice to the
 * AgreementCallback.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;

import kr.co.gallavex.preorder.R;

/**
 * Asks the member to agree to receive push notifications.
 */
public class AgreementDialog extends AlertDialog {

    public interface AgreementCallback {
        void onAgree();

        void onDeny();
    }

    public AgreementDialog(Context context, AgreementCallback callback) {
        super(context);
        setTitle(R.string.agreement_title);
        setMessage(context.getString(R.string.agreement_message));
        // Back presses and outside taps do not close it, so it ends through a button, which also
        // dismisses it.
        setCancelable(false);
        setButton(BUTTON_POSITIVE, context.getString(R.string.agree), (dialog, which) -> callback.onAgree());
        setButton(BUTTON_NEGATIVE, context.getString(R.string.deny), (dialog, which) -> callback.onDeny());
    }
}
