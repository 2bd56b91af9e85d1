/*
 * Answers the page's file chooser with the single URI from a content picker; a null URI, which the
 * picker gives on cancel, sends null so the chooser gets no file.
 */
package screen;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import kr.co.gallavex.preorder.R;
import kr.co.gallavex.preorder.view.main.MainActivity;
import kr.co.gallavex.preorder.widget.web.Web;

/**
 * Hands a picked content item to the page's file chooser, or nothing.
 */
public class ContentResultCallback implements ActivityResultCallback<Uri> {

    private final MainActivity activity;

    public ContentResultCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(Uri uri) {
        ((Web) activity.findViewById(R.id.web)).sendFileResult(uri != null ? new Uri[]{uri} : null);
    }
}
