/*
 * When run, on whichever thread it is posted to, loads the fixed web store home page into the
 * MainView given at construction.
 */
package task;

import screen.MainView;

/**
 * Loads the site's home page when it runs (posted by MainView.delayedLoad).
 */
public class DelayedLoadRunnable implements Runnable {

    private final MainView view;

    public DelayedLoadRunnable(int kind, MainView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.loadUrl("https://web.store.example");
    }
}
