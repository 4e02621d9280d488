// Stand-in for LibVLC, whose native decoder cannot load on a JVM: nothing to set up or release.
package org.videolan.libvlc;

import android.content.Context;

public class LibVLC {
    public LibVLC(Context context) {
    }

    public void setUserAgent(String name, String http) {
    }

    public void release() {
    }
}
