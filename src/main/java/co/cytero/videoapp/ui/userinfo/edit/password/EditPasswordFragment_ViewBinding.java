/*
 * Links the four views of the password-change layout to EditPasswordFragment's fields: the
 * current, new and confirm password views plus the error line. unbind sets those fields back to
 * null. Between the constructor and unbind the binding holds the fragment; after unbind it holds
 * nothing.
 */
package co.cytero.videoapp.ui.userinfo.edit.password;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;

public class EditPasswordFragment_ViewBinding implements Unbinder {
  private EditPasswordFragment target;

  public EditPasswordFragment_ViewBinding(EditPasswordFragment target, View source) {
    this.target = target;

    target.mCurrentPassword = Utils.findRequiredViewAsType(source, R.id.tv_current, "field 'mCurrentPassword'", TextView.class);
    target.mNewPassword = Utils.findRequiredViewAsType(source, R.id.tv_new_password, "field 'mNewPassword'", TextView.class);
    target.mConfirmPassword = Utils.findRequiredViewAsType(source, R.id.tv_confirm_password, "field 'mConfirmPassword'", TextView.class);
    target.mError = Utils.findRequiredViewAsType(source, R.id.tv_error, "field 'mError'", TextView.class);
  }

  @Override
  public void unbind() {
    EditPasswordFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a second unbind throw rather than run twice.
    this.target = null;

    target.mCurrentPassword = null;
    target.mNewPassword = null;
    target.mConfirmPassword = null;
    target.mError = null;
  }
}
