/*
 * Static entry point that tells the push SDK a message was opened, plus the listener type that
 * hears whether an unread push message exists.
 */
package push;

import android.content.Context;

import app.push.BelnoVexHelper;

public final class PushHelper {

    /** Hears whether a push message is waiting unread. */
    public interface OnPushAlarmListener {
        void onResult(boolean enabled);
    }

    private PushHelper() {
    }

    /** Tells the push SDK that the message was opened. */
    public static void confirmPush(Context context, String msgTag, String pushMode, String labelCode) {
        // The null listener means the outcome of the check is never heard.
        new BelnoVexHelper().checkPush(context, msgTag, pushMode, labelCode, null);
    }
}
