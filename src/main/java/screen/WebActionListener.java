/*
 * Forwards each action message from the page to its own MainPresenter; the presenter's initialize
 * is not called here, and onActionCall does not need it.
 */
package screen;

import kr.co.gallavex.preorder.widget.web.Web;

/**
 * Hands the page's actions (Bridge, BaseWebViewClient) to a MainPresenter of the screen.
 */
public class WebActionListener implements Web.OnActionListener {

    private final MainPresenter presenter;

    public WebActionListener(MainView view) {
        presenter = new MainPresenter(view);
    }

    @Override
    public void onActionCall(String message) {
        presenter.onActionCall(message);
    }
}
