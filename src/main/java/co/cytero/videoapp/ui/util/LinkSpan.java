/*
 * Subclasses supply onClick; the color passed in replaces the link color the text paint would
 * otherwise use, on every redraw.
 */
package co.cytero.videoapp.ui.util;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A clickable span drawn in the given colour, without underline.
 */
public abstract class LinkSpan extends ClickableSpan {
    private final int mColor;

    public LinkSpan(int color) {
        mColor = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mColor);
        ds.setUnderlineText(false);
    }
}
