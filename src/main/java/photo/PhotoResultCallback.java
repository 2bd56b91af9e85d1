/*
 * Answers the page's file chooser after the camera returns: it sends the screen's camera image URI
 * when a photo was taken, otherwise no file.
 */
package photo;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import kr.co.gallavex.preorder.R;
import kr.co.gallavex.preorder.view.main.MainActivity;
import kr.co.gallavex.preorder.widget.web.Web;

/**
 * Hands a taken photo (the screen's camera image) to the page's file chooser, or nothing.
 */
public class PhotoResultCallback implements ActivityResultCallback<Boolean> {

    private final MainActivity activity;

    public PhotoResultCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Boolean taken) {
        // When taken is false or no camera URI was kept, null is sent, so the chooser is answered
        // with no file.
        Uri photo = activity.getCameraImageUri();
        ((Web) activity.findViewById(R.id.web)).sendFileResult(taken && photo != null ? new Uri[]{photo} : null);
    }
}
