/*
 * Opens a chooser for the page's file input: an image picker, with the camera offered as an extra
 * choice. Before launch it creates an empty temporary JPEG in the app's external Pictures folder
 * and saves that file's FileProvider URI on the activity. CameraResultCallback later reads that
 * URI as its fallback result.
 */
package screen;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

import kr.co.gallavex.preorder.view.main.MainActivity;

/**
 * The page asks for a file: opens a chooser of an image or a new photo (kept as the screen's camera
 * image); CameraResultCallback answers the page.
 */
public class WebImageUploadListener implements kr.co.gallavex.preorder.widget.web.BaseWebChromeClient.FileChooserListener {

    private final MainActivity activity;

    public WebImageUploadListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFileChooserOpen() {
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // createTempFile adds a random part between "IMG_" and ".jpg", so each request gets a
            // new file.
            File image = File.createTempFile("IMG_", ".jpg", activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            // The authority must match the FileProvider declared for this package, or
            // getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", image);
            activity.setCameraImageUri(uri);
            // The camera app writes the photo to this URI and needs the write grant to do so.
            capture.putExtra(MediaStore.EXTRA_OUTPUT, uri).addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (IOException e) {
            // On failure the earlier URI is cleared, and the camera is still offered but without
            // an output file.
            activity.setCameraImageUri(null);
        }
        Intent chooser = Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), null)
                .putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{capture});
        activity.getCameraLauncher().launch(chooser);
    }
}
