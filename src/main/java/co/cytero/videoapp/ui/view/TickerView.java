/*
 * Single-line text view that scrolls sideways while selected.
 */
package co.cytero.videoapp.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * One-line text that scrolls as a marquee while started.
 */
public class TickerView extends AppCompatTextView {

    public TickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee with no limit.
        setMarqueeRepeatLimit(-1);
    }

    public void startScroll() {
        // A marquee text view runs only while selected, so selection is the start and stop switch.
        setSelected(true);
    }

    public void stopScroll() {
        setSelected(false);
    }
}
