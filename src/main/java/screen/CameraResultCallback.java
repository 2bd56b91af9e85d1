/*
 * Answers the page's file chooser when the chooser returns. A picked item's URI wins, otherwise
 * the camera image URI saved before launch is used, and any result other than RESULT_OK sends
 * null.
 */
package screen;

import android.app.Activity;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import kr.co.gallavex.preorder.R;
import kr.co.gallavex.preorder.view.main.MainActivity;
import kr.co.gallavex.preorder.widget.web.Web;

/**
 * Answers the page's file chooser: the picked image, else the new photo; nothing when cancelled.
 */
public class CameraResultCallback implements ActivityResultCallback<ActivityResult> {

    private final MainActivity activity;

    public CameraResultCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // A camera capture written to EXTRA_OUTPUT may return no data, which is why the saved URI
        // is the fallback.
        Uri uri = result.getData() != null && result.getData().getData() != null
                ? result.getData().getData() : activity.getCameraImageUri();
        // A cancelled chooser sends no file even when a camera URI was prepared.
        boolean ok = result.getResultCode() == Activity.RESULT_OK && uri != null;
        ((Web) activity.findViewById(R.id.web)).sendFileResult(ok ? new Uri[]{uri} : null);
    }
}
