/*
 * Shows an externally supplied Web view inside a popup layout with a close button. setWebView must
 * run before the view is created, because initialize attaches the web view only if one is already
 * set. Closing notifies the dismiss listener, removes the fragment in a transaction, then detaches
 * and destroys the web view.
 */
package kr.co.gallavex.preorder.widget.web;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.viewmodel.CreationExtras;

import databinding.FragmentPopupBinding;

import kr.co.gallavex.preorder.R;

public final class PopupFragment extends Fragment {
    /**
     * Created in onCreateView; initialize and closeButtonTouched both read it, so they need the
     * view to exist.
     */
    private FragmentPopupBinding binding;
    private PopupFragmentDismissListener listener;
    private Web webView;

    public PopupFragment() {

    }

    private void initialize() {
        if (this.webView != null) {
            // The web view must not already have a parent here, because addView throws if it does.
            this.binding.webContainer.addView(this.webView);
        }

        this.binding.closeButton.setOnClickListener(v -> this.closeButtonTouched());
    }

    /**
     * The listener is told first and the removal is committed next, and commit runs later rather
     * than at once. The web view is then destroyed right away, and clearing the field makes a
     * repeated call skip destruction and makes getWebview return null.
     */
    public final void closeButtonTouched() {
        if (this.listener != null)
            this.listener.onDismiss();
        FragmentManager parentFragmentManager = this.getParentFragmentManager();
        FragmentTransaction fragmentTransaction = parentFragmentManager.beginTransaction();
        fragmentTransaction.remove(this);
        fragmentTransaction.commit();
        if (this.webView != null) {
            this.binding.webContainer.removeView(this.webView);
            this.webView.destroy();
            this.webView = null;
        }
    }

    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        // Returns empty extras, so view models created through default factories get nothing from
        // this fragment, such as its arguments.
        return CreationExtras.Empty.INSTANCE;
    }

    public final WebView getWebview() {
        return this.webView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.binding = DataBindingUtil.inflate(inflater, R.layout.fragment_popup, container, false);
        this.initialize();
        return this.binding.getRoot();
    }

    public final void setOnDismissListener(PopupFragmentDismissListener listener) {
        this.listener = listener;
    }

    /**
     * Settings are applied to the view passed in: no caching, mixed-content compatibility, pop-up
     * windows opened by script, wide-viewport layout, content access on and file access off.
     */
    public final void setWebView(Web webView) {
        this.webView = webView;
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        this.webView.getSettings().setSupportMultipleWindows(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setAllowContentAccess(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setAllowFileAccess(false);
        // A fixed zoom of 100 percent stops the system font scale from resizing the page text.
        this.webView.getSettings().setTextZoom(100);
        // The popup page may need cookies from other domains, so third-party cookies are accepted
        // for this view.
        CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        if (this.webView != null) {
            // Uses RelativeLayout parameters that fill the container in both directions.
            this.webView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
