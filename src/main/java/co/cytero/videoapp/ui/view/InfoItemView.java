/*
 * A text view whose setDescription parses the given string as HTML through ViewUtil, so tags in
 * the description show as styling.
 */
package co.cytero.videoapp.ui.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import co.cytero.videoapp.ui.util.ViewUtil;

/**
 * Info block of a screen; shows its description as html.
 */
public class InfoItemView extends AppCompatTextView {

    public InfoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDescription(String description) {
        ViewUtil.showHtmlText(this, description);
    }
}
