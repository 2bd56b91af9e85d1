/*
 * After the gallery permission request, answers the page with no file if any permission was
 * denied, otherwise opens the image chooser.
 */
package screen;

import androidx.activity.result.ActivityResultCallback;

import java.util.Map;

import kr.co.gallavex.preorder.R;
import kr.co.gallavex.preorder.view.main.MainActivity;
import kr.co.gallavex.preorder.widget.web.Web;

/**
 * With the gallery permission, opens the image chooser; without it the page gets nothing.
 */
public class GalleryPermissionCallback implements ActivityResultCallback<Map<String, Boolean>> {

    private final MainActivity activity;

    public GalleryPermissionCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Map<String, Boolean> result) {
        // An empty result map holds no false, so it opens the chooser as if every permission were
        // granted.
        if (result.containsValue(false)) {
            ((Web) activity.findViewById(R.id.web)).sendFileResult(null);
        } else {
            new WebImageUploadListener(activity).onFileChooserOpen();
        }
    }
}
