/*
 * A transparent LinearLayout that shows one piece of media by creating a full-size child view on
 * demand. showMedia picks the child: a VideoPlayer fed a raw resource when isLocal is set, a
 * VideoPlayer fed the URL when isVideoFile matches its extension, and otherwise an ImageView
 * filled by Glide. setBgUrl always takes the Glide path. Creating a child needs the context stored
 * at construction, and each call appends another child rather than replacing the last one.
 */
package kr.co.gallavex.preorder.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.Locale;

import media.VideoPlayer;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ImageVideoView extends LinearLayout {

    /**
     * Kept from construction so that showMedia and setBgUrl can create child views later.
     */
    Context context;

    /**
     * Starts at 2000, and nothing in this class reassigns it, so getDuration returns 2000 unless
     * same-package code sets the field.
     */
    long duration = 2000;

    /**
     * Each of these holds only the most recently created child of its kind; earlier children stay
     * in the layout but lose their reference here.
     */
    ImageView imageView;
    VideoPlayer videoView;

    public ImageVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Returns the text after the last dot, so "a/b.mp4" gives "mp4". With no dot, lastIndexOf is
     * -1 and the whole string comes back, so "clip" gives "clip", which isVideoFile then rejects.
     */
    private String getFileExtension(String url) {
        return  url.substring(url.lastIndexOf(".") + 1, url.length());
    }

    private void init(Context context) {
        this.context = context;
        // This is an ARGB string with zero alpha, so the layout itself draws nothing behind its
        // child.
        setBackgroundColor(Color.parseColor("#00000000"));
    }

    /**
     * The extension is read without the query string or fragment and in lower case, so
     * "x.Mp4?t=1" is a video.
     */
    private Boolean isVideoFile(String url) {
        String ext = getFileExtension(url.split("[?#]")[0]).toLowerCase(Locale.ROOT);
        if(ext.equals("mp4") ||
                ext.equals("MP4") ||
                ext.equals("MOV") ||
                ext.equals("mov") ||
                ext.equals("AVI") ||
                ext.equals("avi") ||
                ext.equals("MKV") ||
                ext.equals("mkv") ||
                ext.equals("WMV") ||
                ext.equals("wmv") ||
                ext.equals("TS") ||
                ext.equals("ts") ||
                ext.equals("TP") ||
                ext.equals("tp") ||
                ext.equals("FLV") ||
                ext.equals("flv") ||
                ext.equals("3GP") ||
                ext.equals("3gp") ||
                ext.equals("MPG") ||
                ext.equals("mpg") ||
                ext.equals("MPEG") ||
                ext.equals("mpeg") ||
                ext.equals("MPE") ||
                ext.equals("mpe") ||
                ext.equals("ASF") ||
                ext.equals("asf") ||
                ext.equals("ASX") ||
                ext.equals("asx") ||
                ext.equals("DAT") ||
                ext.equals("dat") ||
                ext.equals("RM") ||
                ext.equals("rm")) {
            return true;
        }
        return false;
    }

    public void showMedia(boolean isLocal, String url, int resId) {

        // Local mode ignores url and plays the raw resource resId, while remote mode ignores
        // resId. Each call adds a new full-size child without removing earlier ones.
        if(isLocal) {
            LayoutParams layoutParams = new LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            videoView = new VideoPlayer(context);
            videoView.setLayoutParams(layoutParams);
            addView(videoView);
            videoView.setRawResource(resId);
            videoView.play();
        }
        else {
            if(isVideoFile(url)) {
                LayoutParams layoutParams = new LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                videoView = new VideoPlayer(context);
                videoView.setLayoutParams(layoutParams);
                addView(videoView);
                videoView.setUrl(url);
                videoView.play();
            }
            else {
                LayoutParams layoutParams = new LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                imageView = new ImageView(context);
                imageView.setLayoutParams(layoutParams);
                // CENTER draws the image at its own size and centred, cropping whatever overflows
                // instead of scaling it.
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                addView(imageView);
                // Glide.with(this) ties the request to the lifecycle of the view's host, and
                // AUTOMATIC lets Glide choose what to cache on disk based on the kind of source.
                Glide.with(this).load(url).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(imageView);
            }
        }
    }

    public long getDuration() {
        return duration;
    }

    public void setAddListener(AddListener listener) {
    }

    /**
     * This follows the same image path as the remote branch of showMedia but skips the extension
     * check, so a video URL passed here still goes to Glide.
     */
    public void setBgUrl(String url) {
        LayoutParams layoutParams = new LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageView = new ImageView(context);
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        addView(imageView);
        Glide.with(this).load(url).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).into(imageView);
    }

    public interface AddListener {
    }
}
