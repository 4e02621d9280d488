// Stand-in for LibVLC's Media: the address a MediaPlayer opens.
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    public final LibVLC libVlc;
    public final Uri uri;
    public boolean hwDecoderEnabled;

    public Media(LibVLC libVlc, Uri uri) {
        this.libVlc = libVlc;
        this.uri = uri;
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
        this.hwDecoderEnabled = enabled;
    }

    public void release() {
    }
}
