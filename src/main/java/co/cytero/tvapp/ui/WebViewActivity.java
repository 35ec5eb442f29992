/*
 * Opens a web page full screen: start launches this activity with the URL as an extra, and
 * onCreate puts the fragment that shows it into the window's content view.
 */
package co.cytero.tvapp.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Hosts a WebViewFragment for the URL passed to start().
 */
public class WebViewActivity extends FragmentActivity {
    // the extra WebViewFragment reads the URL from
    private static final String EXTRA_URL = "WebViewActivity";

    public static void start(Context context, String url) {
        context.startActivity(new Intent(context, WebViewActivity.class).putExtra(EXTRA_URL, url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on recreation, when the fragment manager restores the existing fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new WebViewFragment()).commit();
        }
    }
}
