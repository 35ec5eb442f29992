// Stand-in for ExoPlayer 2's trackselection.TrackSelectionArray (a type in onTracksChanged).
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
