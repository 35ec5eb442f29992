/*
 * Extends the auth fragment's view binding with the four sign-up-specific views, looking each one
 * up as required so a missing id or wrong type fails while binding.
 */
package co.cytero.videoapp.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.Utils;

import co.cytero.videoapp.R;

public class SignUpFragment_ViewBinding extends BaseAuthFragment_ViewBinding {
  private SignUpFragment target;

  public SignUpFragment_ViewBinding(SignUpFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mAdditionalMessageView = Utils.findRequiredViewAsType(source, R.id.additional_message, "field 'mAdditionalMessageView'", TextView.class);
    target.mConfirmPasswordView = Utils.findRequiredViewAsType(source, R.id.confirm_password, "field 'mConfirmPasswordView'", EditText.class);
    target.mHaveAnAccountView = Utils.findRequiredViewAsType(source, R.id.have_an_account, "field 'mHaveAnAccountView'", TextView.class);
    target.mSignupButton = Utils.findRequiredViewAsType(source, R.id.btn_signup, "field 'mSignupButton'", Button.class);
  }

  @Override
  public void unbind() {
    SignUpFragment target = this.target;
    // A null target means unbind already ran, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAdditionalMessageView = null;
    target.mConfirmPasswordView = null;
    target.mHaveAnAccountView = null;
    target.mSignupButton = null;

    // The parent clears its own fields after this level's fields are nulled.
    super.unbind();
  }
}
