// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.DefaultLoadControl (no buffering policy).
package com.google.android.exoplayer2;

public class DefaultLoadControl {
}
