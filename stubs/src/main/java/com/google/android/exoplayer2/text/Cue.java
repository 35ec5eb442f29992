// Stand-in for ExoPlayer 2's text.Cue: a subtitle's text.
package com.google.android.exoplayer2.text;

public final class Cue {
    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
