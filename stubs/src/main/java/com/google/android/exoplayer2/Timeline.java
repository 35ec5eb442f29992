// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.Timeline (passed to onTimelineChanged).
package com.google.android.exoplayer2;

public class Timeline {
}
