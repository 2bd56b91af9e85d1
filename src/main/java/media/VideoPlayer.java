/*
 * A VideoView that takes its source either as a raw resource of this app or as a URL string;
 * play() starts whichever source was set last.
 */
package media;

import android.content.Context;
import android.net.Uri;
import android.widget.VideoView;

/**
 * Plays one video: a raw resource of the app or a URL.
 */
public class VideoPlayer extends VideoView {

    public VideoPlayer(Context context) {
        super(context);
    }

    public void setRawResource(int resId) {
        setVideoURI(Uri.parse("android.resource://" + getContext().getPackageName() + "/" + resId));
    }

    public void setUrl(String url) {
        setVideoURI(Uri.parse(url));
    }

    public void play() {
        start();
    }
}
