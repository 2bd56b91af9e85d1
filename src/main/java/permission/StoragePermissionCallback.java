/*
 * After the storage permission request, downloads the URL that the screen kept as its pending
 * storage value into the public Pictures folder through the system DownloadManager. A notification
 * shows while the download runs and after it is done.
 */
package permission;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Environment;

import androidx.activity.result.ActivityResultCallback;

import java.util.Map;

import kr.co.gallavex.preorder.view.main.MainActivity;

/**
 * With storage permission, downloads the receipt image that the page asked to save.
 */
public class StoragePermissionCallback implements ActivityResultCallback<Map<String, Boolean>> {

    private final MainActivity activity;

    public StoragePermissionCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Map<String, Boolean> result) {
        String url = activity.getPendingStorageValue();
        // Nothing is downloaded when no URL is pending, when the result map is empty or when any
        // requested permission was denied.
        if (url == null || result.isEmpty() || result.containsValue(false)) {
            return;
        }
        Uri uri = Uri.parse(url);
        // The file name is the URL's last path segment, so .../receipts/r1.png is saved as
        // Pictures/r1.png.
        DownloadManager.Request request = new DownloadManager.Request(uri)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, uri.getLastPathSegment())
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        activity.getSystemService(DownloadManager.class).enqueue(request);
    }
}
