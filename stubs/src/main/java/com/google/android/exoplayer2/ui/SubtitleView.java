// Stand-in for ExoPlayer 2's ui.SubtitleView: a TextView showing the cues' text, one per line.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;

import java.util.List;

public class SubtitleView extends TextView implements TextOutput {

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onCues(List<Cue> cues) {
        StringBuilder text = new StringBuilder();
        // A null list throws here, whereas ExoPlayer's view treats null as no cues.
        for (Cue cue : cues) text.append(text.length() > 0 ? "\n" : "").append(cue.text);
        setText(text);
    }
}
