// Stand-in for ExoPlayer 2's source.TrackGroupArray.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
    public final int length;
    private final TrackGroup[] mTrackGroups;

    public TrackGroupArray(TrackGroup... trackGroups) {
        mTrackGroups = trackGroups;
        length = trackGroups.length;
    }

    public TrackGroup get(int index) {
        return mTrackGroups[index];
    }
}
