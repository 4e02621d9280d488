/*
 * Loads a remote image as the Leanback window background, with a short debounce. scheduleLoad
 * records the URI and replaces any pending Timer, so only the last request made within 500 ms
 * fires. LoadTask then hops to the main thread through handler and asks Picasso to fetch the
 * image, size it to the display, crop, tint and deliver it into BackgroundTarget. BackgroundTarget
 * sets the bitmap, or a fallback drawable, on the BackgroundManager. The uri and timer fields are
 * the state shared between scheduleLoad and LoadTask.
 */
package app.media;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import androidx.leanback.app.BackgroundManager;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.tv.ultra.R;

import app.transform.OverlayTransformation;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Timer;
import java.util.TimerTask;

public final class BackgroundLoader {
    public Activity activity;
    public final Handler handler;
    public Timer timer;
    public URI uri;
    public BackgroundManager backgroundManager;
    public BackgroundTarget target;
    /**
     * Static, so every instance shares it and each new constructor overwrites it; LoadTask passes
     * it to Picasso as the error drawable.
     */
    public static Drawable defaultBackground;
    public DisplayMetrics metrics;

    public BackgroundLoader(Activity activity) {
        // Bound to the main looper so work posted from the Timer thread runs on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.backgroundManager = null;
        this.activity = activity;
        defaultBackground = activity.getDrawable(R.drawable.default_background);
        // reuse the background manager kept by the activity, or create a new one
        BackgroundManager manager = BackgroundManager.getInstance(activity);
        this.backgroundManager = manager;
        // attach the manager to the window's decor view. A manager already attached makes this
        // constructor throw.
        manager.attach(activity.getWindow());
        // Held in a field because Picasso keeps only a weak reference to targets; an inline target
        // could be collected before the image arrives.
        this.target = new BackgroundTarget(this.backgroundManager);
        this.metrics = new DisplayMetrics();
        // Read once; every request is resized to these pixel sizes.
        activity.getWindowManager().getDefaultDisplay().getMetrics(this.metrics);
    }

    // load image and set as background
    public final void scheduleLoad(String loadTargetUrl) {
        try {
            // A malformed URL throws here, before the old timer is cancelled, so uri keeps its
            // last value and any pending load still fires.
            this.uri = new URI(loadTargetUrl);
            if (this.timer != null) {
                // Dropping the pending task is what debounces: calls at 0 ms and 300 ms give a
                // single load at about 800 ms, for the second URI.
                this.timer.cancel();
            }

            // A cancelled Timer can't take new tasks, so each call needs a fresh one.
            this.timer = new Timer();
            this.timer.schedule(new LoadTask(), 500L);
        } catch (URISyntaxException e) {
            Log.e("p", e.toString());
        }
    }

    public final class BackgroundTarget implements Target {
        public BackgroundManager manager;

        public BackgroundTarget(BackgroundManager backgroundManager) {
            this.manager = backgroundManager;
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // A null bitmap clears the background; a bitmap with a zero side is ignored and the
            // old background stays.
            if (bitmap == null) {
                manager.setDrawable(null);
            } else if (bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                // setBitmap scales the bitmap to fill the background and centers it horizontally
                manager.setBitmap(bitmap);
            }
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {
            // Receives the drawable given to request.error, here defaultBackground.
            this.manager.setDrawable(drawable);
        }

        @Override
        public boolean equals(Object o) {
            // Two targets wrapping the same manager compare equal and hash alike.
            if (this == o) {
                return true;
            }
            if (o != null && BackgroundTarget.class == o.getClass()) {
                BackgroundTarget other = (BackgroundTarget) o;
                return this.manager.equals(other.manager);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return this.manager.hashCode();
        }
    }

    public final class LoadTask extends TimerTask {
        @Override
        public void run() {
            BackgroundLoader.this.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Read when the task runs, not when it was scheduled, so it always sees the
                    // latest URI from scheduleLoad.
                    URI uri = BackgroundLoader.this.uri;
                    if (uri != null) {
                        try {
                            // create overlay background
                            int overlayColor = Color.parseColor("#99000000");

                            // request the background image
                            RequestCreator request = Picasso
                                    .with(BackgroundLoader.this.activity)
                                    .load(uri.toString());
                            // Resizing to the screen size and then center-cropping fills the
                            // screen, trimming the side that overflows.
                            request.resize(metrics.widthPixels, metrics.heightPixels);
                            request.centerCrop();
                            // parseColor reads the #AARRGGBB form, so this colour carries its own
                            // alpha for the overlay.
                            request.transform(new OverlayTransformation(overlayColor));
                            request.error(defaultBackground);
                            // Asynchronous; the result arrives later in BackgroundTarget's
                            // callbacks.
                            request.into(BackgroundLoader.this.target);
                        } catch (Exception e) {
                            Log.e("p", e.toString());
                        }
                    }

                }
            });
        }
    }
}
