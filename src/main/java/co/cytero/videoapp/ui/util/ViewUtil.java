/*
 * Static TextView helpers for reading text, showing HTML and showing a relative time.
 */
package co.cytero.videoapp.ui.util;

import android.content.res.Resources;
import android.text.Html;
import android.text.format.DateUtils;
import android.widget.TextView;

import java.util.Date;

public class ViewUtil {

    /**
     * The text as typed, untrimmed.
     */
    public static String getText(TextView view) {
        return view.getText().toString();
    }

    /**
     * A null text clears the view.
     */
    public static void showHtmlText(TextView view, String html) {
        // Html.fromHtml turns tags into styled spans, e.g. <b>x</b> shows x in bold.
        view.setText(html == null ? null : Html.fromHtml(html));
    }

    /**
     * "5 minutes ago" style text; empty for a null date.
     */
    public static void bindTimeAgo(Date date, TextView view, Resources resources) {
        // Measured against the device clock at the moment of the call, with minutes as the finest
        // unit; the text is set once and does not update.
        view.setText(date == null ? "" : DateUtils.getRelativeTimeSpanString(date.getTime(),
                System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
    }
}
