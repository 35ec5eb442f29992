/*
 * Connects the welcome screen's annotated fields and click handlers to views found under a source
 * view, and undoes this in unbind. Every view except the logo is looked up as required and fails
 * fast when it is absent. The logo may be missing, leaving the field null. Clicks on Skip and on
 * email login are forwarded to the screen's handler methods through debouncing listeners. Both
 * click views are kept so that unbind can detach their listeners.
 */
package co.cytero.videoapp;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.cytero.videoapp.ui.view.FullScreenVideoSurfaceView;

import com.viewpagerindicator.CirclePageIndicator;

public class WelcomeActivity_ViewBinding implements Unbinder {
  private WelcomeActivity target;

  private View viewSkip;

  private View viewLoginEmail;

  @UiThread
  public WelcomeActivity_ViewBinding(WelcomeActivity target) {
    // Searches from the window's decor view, so it works only after the screen's content view has
    // been set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WelcomeActivity_ViewBinding(final WelcomeActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or the view has the wrong type; the quoted
    // field name appears in that error.
    target.mTermsTextView = Utils.findRequiredViewAsType(source, R.id.terms, "field 'mTermsTextView'", TextView.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.pages, "field 'mViewPager'", ViewPager.class);
    target.mPageIndicator = Utils.findRequiredViewAsType(source, R.id.page_indicator, "field 'mPageIndicator'", CirclePageIndicator.class);
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.video, "field 'mVideoView'", FullScreenVideoSurfaceView.class);
    // The logo is looked up without the required check, so a layout without it leaves mLogoView
    // null, which is how the screen chooses its pager adapter.
    target.mLogoView = source.findViewById(R.id.logo);
    view = Utils.findRequiredView(source, R.id.skip, "method 'onSkipClick'");
    viewSkip = view;
    // The debouncing listener ignores a click that follows another too closely, so a quick double
    // tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSkipClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_email, "method 'onLoginClick'");
    viewLoginEmail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onLoginClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WelcomeActivity target = this.target;
    // A second unbind fails here, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTermsTextView = null;
    target.mViewPager = null;
    target.mPageIndicator = null;
    target.mVideoView = null;
    target.mLogoView = null;

    // Detaching the listeners drops their references to the activity, so the views no longer keep
    // it reachable.
    viewSkip.setOnClickListener(null);
    viewSkip = null;
    viewLoginEmail.setOnClickListener(null);
    viewLoginEmail = null;
  }
}
