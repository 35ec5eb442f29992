// Stand-in for ExoPlayer 2's drm.FrameworkMediaCrypto (a type parameter only).
package com.google.android.exoplayer2.drm;

public final class FrameworkMediaCrypto {
}
