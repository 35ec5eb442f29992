// Stand-in for ExoPlayer 2's upstream.DefaultBandwidthMeter (no estimate: the track selector's cap
// alone picks the level).
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
