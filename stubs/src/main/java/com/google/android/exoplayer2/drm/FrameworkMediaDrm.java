// Stand-in for ExoPlayer 2's drm.FrameworkMediaDrm: no DRM scheme is supported, so newInstance
// always throws UnsupportedDrmException.
package com.google.android.exoplayer2.drm;

import java.util.UUID;

public final class FrameworkMediaDrm {

    public static FrameworkMediaDrm newInstance(UUID uuid) throws UnsupportedDrmException {
        throw new UnsupportedDrmException();
    }

    private FrameworkMediaDrm() {
    }
}
