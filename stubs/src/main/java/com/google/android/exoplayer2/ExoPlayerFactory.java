// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.ExoPlayerFactory: makes the stand-in
// SimpleExoPlayer.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {

    public static SimpleExoPlayer newSimpleInstance(Context context, DefaultTrackSelector trackSelector) {
        return new SimpleExoPlayer(trackSelector);
    }

    public static SimpleExoPlayer newSimpleInstance(DefaultRenderersFactory renderersFactory,
            DefaultTrackSelector trackSelector, DefaultLoadControl loadControl,
            DrmSessionManager<FrameworkMediaCrypto> drmSessionManager) {
        // The renderers factory, load control and DRM session manager are ignored here, whereas
        // ExoPlayer builds the player from them.
        return new SimpleExoPlayer(trackSelector);
    }

    private ExoPlayerFactory() {
    }
}
