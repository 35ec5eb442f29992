// Stand-in for ExoPlayer 2's extractor.ExtractorsFactory (no media is extracted).
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
