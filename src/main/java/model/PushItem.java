/*
 * One push-list entry: its message tag and whether it was already opened.
 */
package model;

/**
 * One message of the push list.
 */
public class PushItem {
    public final String msgTag;
    public final boolean opened;

    public PushItem(String msgTag, boolean opened) {
        this.msgTag = msgTag;
        this.opened = opened;
    }
}
