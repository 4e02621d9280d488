package app.media;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.tv.ultra.R;

import app.image.ImageLoader;
import app.image.ImageRequest;
import app.image.ImageTarget;
import app.transform.OverlayTransformation;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Coalesces background loads: each scheduleLoad replaces the pending one, so only the last URL
 * given within 500 ms is fetched.
 */
public final class BackgroundLoader {
    public Activity activity;
    public final Handler handler;
    public Timer timer;
    public URI uri;
    public androidx.leanback.app.b_2 backgroundManager;
    public BackgroundTarget target;
    /**
     * Static, so every new loader overwrites the drawable that all loaders fall back to on error.
     */
    public static Drawable defaultBackground;
    public DisplayMetrics metrics;

    public BackgroundLoader(Activity activity) {
        // Bound to the main looper because the Timer fires on its own thread and the image request
        // must be started from the main thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.backgroundManager = null;
        this.activity = activity;
        defaultBackground = activity.getDrawable(R.drawable.default_background);
        // reuse the background manager kept by the activity's fragment, or create a new one
        androidx.leanback.app.a_2 fragment = (androidx.leanback.app.a_2) activity.getFragmentManager()
                .findFragmentByTag("androidx.leanback.app.b");
        androidx.leanback.app.b_2 manager;
        if (fragment == null || (manager = fragment.h) == null) {
            manager = new androidx.leanback.app.b_2(activity);
        }
        this.backgroundManager = manager;
        // attach the manager to the window's decor view
        View decorView = activity.getWindow().getDecorView();
        // A manager already marked attached makes this constructor throw, so a manager reused from
        // the fragment must not be attached yet.
        if (manager.j) {
            throw new IllegalStateException("Already attached to " + manager.c);
        }
        manager.c = decorView;
        manager.j = true;
        Drawable drawable = manager.d.a;
        // Copies through the constant state and mutates the copy, so later changes to it do not
        // reach other drawables sharing that state.
        manager.i = drawable != null ? drawable.getConstantState().newDrawable().mutate() : null;
        manager.g();
        this.target = new BackgroundTarget(this.backgroundManager);
        this.metrics = new DisplayMetrics();
        // The screen size in pixels, used later to size every image request.
        activity.getWindowManager().getDefaultDisplay().getMetrics(this.metrics);
    }

    // load image and set as background
    public final void scheduleLoad(String loadTargetUrl) {
        try {
            // Parsed before the old timer is cancelled, so an invalid URL only logs and leaves the
            // previous pending load and uri in place.
            this.uri = new URI(loadTargetUrl);
            if (this.timer != null) {
                // A cancelled Timer cannot schedule again, hence the new Timer below.
                this.timer.cancel();
            }

            this.timer = new Timer();
            this.timer.schedule(new LoadTask(), 500L);
        } catch (URISyntaxException e) {
            Log.e("p", e.toString());
        }
    }

    public final class BackgroundTarget implements ImageTarget {
        public androidx.leanback.app.b_2 manager;

        public BackgroundTarget(androidx.leanback.app.b_2 backgroundManager) {
            this.manager = backgroundManager;
        }

        @Override
        public void onPrepareLoad() {
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap) {
            androidx.leanback.app.b_2 manager = this.manager;
            Matrix matrix = null;
            // A null bitmap goes to the manager as null, while a bitmap with zero width or height
            // is ignored.
            if (bitmap == null) {
                manager.e(null);
            } else if (bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                // scale the bitmap to fill the background and center it horizontally
                if (bitmap.getWidth() != manager.h || bitmap.getHeight() != manager.g) {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    int targetHeight = manager.g;
                    int targetWidth = manager.h;
                    float scale;
                    // Compares aspect ratios by cross-multiplying instead of dividing. For
                    // example, a 1920x800 bitmap on a 1280x720 target gives 1,382,400 > 1,024,000,
                    // so scale = 720/800 = 0.9. The visible source width is then 1422, so offset =
                    // (1920 - 1422) / 2 = 249.
                    if (width * targetHeight > targetWidth * height) {
                        scale = (float) targetHeight / height;
                    } else {
                        scale = (float) targetWidth / width;
                    }
                    int offset = Math.max(0, (width - Math.min((int) (targetWidth / scale), width)) / 2);
                    matrix = new Matrix();
                    matrix.setScale(scale, scale);
                    // preTranslate applies before the scale, so the offset is in bitmap pixels.
                    matrix.preTranslate(-offset, 0.0F);
                }
                manager.a.getResources();
                manager.e(new androidx.leanback.app.b_2.d(bitmap, matrix));
            }
        }

        @Override
        public void onBitmapFailed(Drawable drawable) {
            this.manager.e(drawable);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // Equality and hash follow only the manager, so two targets for the same manager
            // compare equal.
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
            // The TimerTask runs on the timer thread, so the work is posted to the main-thread
            // handler.
            BackgroundLoader.this.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Read when the task runs, so it always uses the most recently scheduled URL.
                    URI uri = BackgroundLoader.this.uri;
                    if (uri != null) {
                        try {
                            // create overlay background
                            int overlayColor = Color.parseColor("#99000000");

                            // request the background image
                            ImageRequest request = ImageLoader
                                    .with(BackgroundLoader.this.activity)
                                    .load(uri.toString());
                            // Resized to the full screen and center-cropped, with a #99000000
                            // overlay (alpha 0x99, about 60% black) drawn on top.
                            request.data.resize(metrics.widthPixels, metrics.heightPixels);
                            request.data.centerCrop = true;
                            request.transform(new OverlayTransformation(overlayColor));
                            request.error(defaultBackground);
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
