package app.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.squareup.picasso.Transformation;

/**
 * Draws one colour over the whole bitmap, such as a translucent black that dims a background.
 */
public final class OverlayTransformation implements Transformation {
    public final int color;

    public OverlayTransformation(int color) {
        this.color = color;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawColor(color);
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "overlay(" + Integer.toHexString(color) + ")";
    }
}
