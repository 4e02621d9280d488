package app.media;

import android.content.Context;

public final class DisplayUtils {
    /** Pixels for a length in density-independent pixels on this screen, rounded. */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
