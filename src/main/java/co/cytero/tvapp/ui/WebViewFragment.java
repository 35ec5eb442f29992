/*
 * Shows a web page in a full-size WebView with JavaScript enabled, indented 32 px at the start
 * edge. The URL is read from the host activity's intent extra named WebViewActivity on every
 * onResume, so returning to the fragment reloads the page.
 */
package co.cytero.tvapp.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class WebViewFragment extends Fragment {
    
    private WebView mWebView ;
    String urlToLoad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        FrameLayout layout = new FrameLayout(getActivity());
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // FrameLayout.LayoutParams is a MarginLayoutParams, so the cast holds; the margin value is
        // in pixels.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) layoutParams;
        mlp.setMarginStart(32);
        
        mWebView = new WebView(getActivity());
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to a
        // browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        layout.addView(mWebView, layoutParams);

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        urlToLoad = getActivity().getIntent().getStringExtra("WebViewActivity");
        mWebView.loadUrl(urlToLoad);
    }
}
