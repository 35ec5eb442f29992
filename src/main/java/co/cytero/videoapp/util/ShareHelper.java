/*
 * Builds an ACTION_SEND intent that carries plain text and wraps it in a chooser titled from
 * resources.
 */
package co.cytero.videoapp.util;

import android.app.Activity;
import android.content.Intent;

import co.cytero.videoapp.R;

public class ShareHelper {

    /**
     * Opens the share chooser for plain text; the result comes back under requestCode.
     */
    public static void share(Activity activity, int requestCode, String text) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The text/plain type limits the chooser to apps that accept text.
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivityForResult(Intent.createChooser(intent, activity.getString(R.string.share_chooser_title)), requestCode);
    }
}
