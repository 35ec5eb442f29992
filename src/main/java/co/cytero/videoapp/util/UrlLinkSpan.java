/*
 * Clickable text span that opens a URL taken from a string resource in whatever activity handles
 * ACTION_VIEW.
 */
package co.cytero.videoapp.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.view.View;

import co.cytero.videoapp.ui.util.LinkSpan;

public class UrlLinkSpan extends LinkSpan {
    private Context context;
    private final Uri mUri;

    public UrlLinkSpan(Context context, @ColorRes int linkColor, @StringRes int urlResId) {
        super(linkColor);
        this.context = context;
        // The URI is resolved once at construction, so later resource changes do not affect an
        // existing span.
        mUri = Uri.parse(context.getString(urlResId));
    }

    @Override
    public void onClick(View view) {
        final Intent action = new Intent(Intent.ACTION_VIEW, mUri);
        context.startActivity(action);
    }
}
