/*
 * Adds the login button and the forgot-password link to the base auth binding. The login button is
 * bound both as a field and as a click target for onLoginClick, and the link calls
 * onForgotPassword.
 */
package co.cytero.videoapp.ui.fragment;

import android.view.View;
import android.widget.Button;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;

public class EmailLoginFragment_ViewBinding extends BaseAuthFragment_ViewBinding {
  private EmailLoginFragment target;

  private View loginButtonView;

  private View forgotPasswordView;

  public EmailLoginFragment_ViewBinding(final EmailLoginFragment target, View source) {
    // The superclass binds the inherited fields first, from the same view.
    super(target, source);

    this.target = target;

    View view;
    // One lookup serves both the mLoginButton field and its click listener; castView throws if the
    // view is not a Button.
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'mLoginButton' and method 'onLoginClick'");
    target.mLoginButton = Utils.castView(view, R.id.btn_login, "field 'mLoginButton'", Button.class);
    loginButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.forgot_password, "method 'onForgotPassword'");
    forgotPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onForgotPassword();
      }
    });
  }

  @Override
  public void unbind() {
    EmailLoginFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLoginButton = null;

    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
    forgotPasswordView.setOnClickListener(null);
    forgotPasswordView = null;

    // This class clears its own bindings before the superclass clears the inherited ones.
    super.unbind();
  }
}
