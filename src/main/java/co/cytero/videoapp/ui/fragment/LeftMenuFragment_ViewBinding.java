/*
 * Connects LeftMenuFragment to its inflated layout. Each required view is looked up under source,
 * cast to its field's type and stored on the fragment, and five views get click listeners that
 * forward to the fragment's handler methods. A missing or wrongly typed view fails the lookup with
 * an exception naming the field or method. The view fields keep the clicked views so unbind can
 * detach their listeners; unbind then clears everything and may run only once.
 */
package co.cytero.videoapp.ui.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;

public class LeftMenuFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, which is how a second unbind is detected.
   */
  private LeftMenuFragment target;

  private View view2131361917;

  private View view2131362111;

  private View view2131361915;

  private View view2131361921;

  private View view2131361922;

  @UiThread
  public LeftMenuFragment_ViewBinding(final LeftMenuFragment target, View source) {
    this.target = target;

    View view;
    // This view backs both a field and a click method, so it is looked up once and then cast.
    view = Utils.findRequiredView(source, R.id.btn_sign_up_out, "field 'mSignUpOutButton' and method 'onSignOut'");
    target.mSignUpOutButton = Utils.castView(view, R.id.btn_sign_up_out, "field 'mSignUpOutButton'", Button.class);
    view2131361917 = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // rapid taps reach the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignOut();
      }
    });
    view = Utils.findRequiredView(source, R.id.email, "field 'mEmailView' and method 'onProfileClicked'");
    target.mEmailView = Utils.castView(view, R.id.email, "field 'mEmailView'", TextView.class);
    view2131362111 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProfileClicked();
      }
    });
    target.mLogoImage = Utils.findRequiredViewAsType(source, R.id.logo, "field 'mLogoImage'", ImageView.class);
    target.mContainerView = Utils.findRequiredViewAsType(source, R.id.menu_container, "field 'mContainerView'", LinearLayout.class);
    target.mLeftMenuItemsContainerView = Utils.findRequiredViewAsType(source, R.id.left_menu_items_container, "field 'mLeftMenuItemsContainerView'", LinearLayout.class);
    target.mCyteroLogo = Utils.findRequiredView(source, R.id.cytero_logo, "field 'mCyteroLogo'");
    target.mVersionView = Utils.findRequiredViewAsType(source, R.id.version, "field 'mVersionView'", TextView.class);
    // These lookups run while the fragment binds in onCreateView, before onActivityCreated may
    // remove the subscribe and tutorial entries, so the required lookups still succeed.
    view = Utils.findRequiredView(source, R.id.btn_settings, "method 'onSettingsClick'");
    view2131361915 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingsClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_subscribe, "method 'onSubscribeClick'");
    view2131361921 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubscribeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_tutorial, "method 'onTutorialClick'");
    view2131361922 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTutorialClick();
      }
    });
  }

  @Override
  public void unbind() {
    LeftMenuFragment target = this.target;
    // A second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the fragment's references to the views.
    target.mSignUpOutButton = null;
    target.mEmailView = null;
    target.mLogoImage = null;
    target.mContainerView = null;
    target.mLeftMenuItemsContainerView = null;
    target.mCyteroLogo = null;
    target.mVersionView = null;

    // Removing the listeners breaks each view's link back to the fragment through its anonymous
    // listener.
    view2131361917.setOnClickListener(null);
    view2131361917 = null;
    view2131362111.setOnClickListener(null);
    view2131362111 = null;
    view2131361915.setOnClickListener(null);
    view2131361915 = null;
    view2131361921.setOnClickListener(null);
    view2131361921 = null;
    view2131361922.setOnClickListener(null);
    view2131361922 = null;
  }
}
