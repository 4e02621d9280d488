// Stand-in for LibVLC, whose native decoder cannot load on a JVM: holds the context and the user agent only.
package org.videolan.libvlc;

import android.content.Context;

public class LibVLC {
    public final Context context;
    public String userAgent;

    public LibVLC(Context context) {
        this.context = context;
    }

    public void setUserAgent(String name, String http) {
        this.userAgent = http;
    }

    public void release() {
    }
}
