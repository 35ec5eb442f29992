// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.PlaybackParameters (a type in a callback;
// the stand-in plays at normal speed only).
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
