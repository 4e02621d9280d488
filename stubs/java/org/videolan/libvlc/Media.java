// Stand-in for LibVLC's Media: the address a MediaPlayer opens.
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    public final Uri uri;

    public Media(LibVLC libVlc, Uri uri) {
        this.uri = uri;
    }

    /** The stand-in decodes nothing, so there is no decoder to choose. */
    public void setHWDecoderEnabled(boolean enabled, boolean force) {
    }

    public void release() {
    }
}
