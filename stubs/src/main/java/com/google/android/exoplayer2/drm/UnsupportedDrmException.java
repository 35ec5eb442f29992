// Stand-in for ExoPlayer 2's drm.UnsupportedDrmException.
package com.google.android.exoplayer2.drm;

public final class UnsupportedDrmException extends Exception {

    /**
     * No reason code is set here, unlike ExoPlayer's exception, which carries one.
     */
    UnsupportedDrmException() {
        super("DRM is not supported");
    }
}
