// Stand-in for ExoPlayer 2's text.TextOutput: gets the cues active at the current position.
package com.google.android.exoplayer2.text;

import java.util.List;

public interface TextOutput {
    void onCues(List<Cue> cues);
}
