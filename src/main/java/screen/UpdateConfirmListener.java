/*
 * Opens the update link when the update popup's confirm button is pressed.
 */
package screen;

import android.content.DialogInterface;

/**
 * Opens the update's store page: the link, or the store's page of the package it names.
 */
public class UpdateConfirmListener implements DialogInterface.OnClickListener {

    private final String link;
    private final MainView view;

    public UpdateConfirmListener(String link, MainView view) {
        this.link = link;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        view.openExternalUrl(link.contains(":") ? link : "market://details?id=" + link);
    }
}
