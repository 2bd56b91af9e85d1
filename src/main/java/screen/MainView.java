/*
 * Screen operations that MainPresenter and the dialog and result listeners call. An implementation
 * must also be a Context, because MainPresenter and AfterClickListener cast it to one.
 */
package screen;

/**
 * What MainPresenter asks of the push-opened screen (view.main.MainActivity).
 */
public interface MainView {
    void exitApp();

    void runJavaScript(String script);

    void openNotificationSettings(String value);

    void requestStoragePermission(String value);

    void requestNotificationPermission(String value);

    void deviceShake();

    void openExternalUrl(String url);

    void loadUrl(String url);

    void showUpdatePopup(String link, boolean forced);

    void openPopup(String url);

    void clearCache();

    void delayedLoad(long delay);

    void showDialog();
}
