/*
 * Reduces a push list to one flag and passes it to the listener: true when at least one item is
 * not opened, false when the list is empty or every item is opened.
 */
package push;

import java.util.List;

import model.PushItem;

/**
 * Tells the listener whether any message of the push list is unread.
 */
public class PushResultHandler {

    private final PushHelper.OnPushAlarmListener listener;

    public PushResultHandler(PushHelper.OnPushAlarmListener listener) {
        this.listener = listener;
    }

    public void handle(List<PushItem> items) {
        boolean unread = false;
        for (PushItem item : items) {
            // Visits every item; once the flag is true it stays true.
            unread |= !item.opened;
        }
        listener.onResult(unread);
    }
}
