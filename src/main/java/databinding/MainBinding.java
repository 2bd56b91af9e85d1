/*
 * Wraps the main layout: a root FrameLayout holding the Web view and a progress bar, created only
 * through inflate.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.viewbinding.ViewBinding;

import kr.co.gallavex.preorder.R;
import kr.co.gallavex.preorder.widget.web.Web;

/**
 * Binding of layout/main (written by hand: the view-binding compiler does not run here).
 */
public final class MainBinding implements ViewBinding {

    public final FrameLayout container;
    public final Web web;
    public final ProgressBar progressBar;

    private MainBinding(FrameLayout root) {
        container = root;
        web = root.findViewById(R.id.web);
        progressBar = root.findViewById(R.id.progressBar);
    }

    public static MainBinding inflate(LayoutInflater inflater) {
        // With no parent, the root's layout_* attributes are not applied until it is added to one.
        // A root other than FrameLayout throws ClassCastException.
        return new MainBinding((FrameLayout) inflater.inflate(R.layout.main, null, false));
    }

    @Override
    public View getRoot() {
        return container;
    }
}
