/*
 * Connects a SettingsFragment to its inflated layout. The constructor finds each required view by
 * id, stores it in the fragment's fields and routes clicks on the subscriptions, feedback, terms
 * and privacy rows to the fragment's handler methods. unbind reverses this and may run only once.
 */
package co.cytero.videoapp.ui.fragment;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;

public class SettingsFragment_ViewBinding implements Unbinder {
  private SettingsFragment target;

  /**
   * Each clickable view is kept so unbind can remove its listener.
   */
  private View view2131362640;

  private View view2131362161;

  private View view2131362661;

  private View view2131362499;

  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent from the layout, naming the field or method
    // from this description in its error.
    view = Utils.findRequiredView(source, R.id.subscriptions, "field 'mSubscriptionsView' and method 'onSubscriptionsClick'");
    target.mSubscriptionsView = view;
    view2131362640 = view;
    // DebouncingOnClickListener drops clicks that arrive before the previous one has been handled,
    // so a fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubscriptionsClick();
      }
    });
    target.mSubscriptionsDivider = Utils.findRequiredView(source, R.id.subscriptions_divider, "field 'mSubscriptionsDivider'");
    // The AsType variants also cast the found view and fail if the layout element has another
    // type.
    target.mLoggedInAsView = Utils.findRequiredViewAsType(source, R.id.logged_in_as, "field 'mLoggedInAsView'", TextView.class);
    target.mNotificationSwitch = Utils.findRequiredViewAsType(source, R.id.allow_pushed_notifications, "field 'mNotificationSwitch'", SwitchCompat.class);
    target.mQualitySelector = Utils.findRequiredViewAsType(source, R.id.quality, "field 'mQualitySelector'", TextView.class);
    target.mPushDivider = Utils.findRequiredView(source, R.id.push_divider, "field 'mPushDivider'");
    target.mSettingsContainer = Utils.findRequiredViewAsType(source, R.id.settings_container, "field 'mSettingsContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.feedback, "method 'onFeedbackClick'");
    view2131362161 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFeedbackClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.terms_of_use, "method 'onTermsClick'");
    view2131362661 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTermsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.privacy, "method 'onPrivacyClick'");
    view2131362499 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrivacyClick();
      }
    });
  }

  @Override
  public void unbind() {
    SettingsFragment target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields and the click listeners drops every reference into the old
    // view hierarchy.
    target.mSubscriptionsView = null;
    target.mSubscriptionsDivider = null;
    target.mLoggedInAsView = null;
    target.mNotificationSwitch = null;
    target.mQualitySelector = null;
    target.mPushDivider = null;
    target.mSettingsContainer = null;

    view2131362640.setOnClickListener(null);
    view2131362640 = null;
    view2131362161.setOnClickListener(null);
    view2131362161 = null;
    view2131362661.setOnClickListener(null);
    view2131362661 = null;
    view2131362499.setOnClickListener(null);
    view2131362499 = null;
  }
}
