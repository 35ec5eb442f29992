// Stand-in for ExoPlayer 2's drm.DrmSessionManager (a type; the stand-in plays no protected content).
package com.google.android.exoplayer2.drm;

public interface DrmSessionManager<T> {
}
