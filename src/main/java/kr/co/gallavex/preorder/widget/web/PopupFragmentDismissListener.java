/*
 * Callback that PopupFragment invokes when its close button dismisses the popup.
 */
package kr.co.gallavex.preorder.widget.web;

public interface PopupFragmentDismissListener {
    void onDismiss();
}
