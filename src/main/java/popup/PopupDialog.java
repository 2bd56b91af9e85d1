/*
 * A title-less dialog stretched to the whole screen that shows a web view. The view is either one
 * passed in or a new Web that loads a URL, and a listener hears every dismissal.
 */
package popup;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import kr.co.gallavex.preorder.widget.web.Web;

/**
 * A full-screen dialog holding a web view: a window that a page opened, or a page given by its URL.
 */
public class PopupDialog extends Dialog {

    public interface Listener {
        void onClose();
    }

    private final WebView webView;

    public PopupDialog(Activity activity, WebView webView) {
        super(activity);
        this.webView = webView;
        // The no-title feature is requested before setContentView because Android needs window
        // features set before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The window is sized as well because a dialog window wraps its content by default, which
        // would leave the web view small.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public PopupDialog(Activity activity, String url) {
        this(activity, new Web(activity));
        ((Web) webView).setActivity(activity);
        webView.loadUrl(url);
    }

    /** The listener hears when the dialog is closed. */
    public void setListener(Listener listener) {
        // Replaces any earlier dismiss listener; onClose runs on every dismissal, whether by
        // dismiss(), cancel or the back key.
        setOnDismissListener(dialog -> listener.onClose());
    }
}
