// Stand-in for ExoPlayer 2's source.MediaSourceEventListener (a type; load errors reach the player's
// onPlayerError).
package com.google.android.exoplayer2.source;

public interface MediaSourceEventListener {
}
