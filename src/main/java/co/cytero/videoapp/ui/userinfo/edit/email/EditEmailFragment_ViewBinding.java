/*
 * Copies five views of the email-editing layout into EditEmailFragment's fields on construction
 * and nulls them again on unbind, so the fragment must not use those fields after unbinding. The
 * binding holds the fragment as target only between those two calls.
 */
package co.cytero.videoapp.ui.userinfo.edit.email;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;

public class EditEmailFragment_ViewBinding implements Unbinder {
  private EditEmailFragment target;

  public EditEmailFragment_ViewBinding(EditEmailFragment target, View source) {
    this.target = target;

    // Each lookup fails at once, naming the field, if the id is absent or its view is not a
    // TextView.
    target.mCurrentEmail = Utils.findRequiredViewAsType(source, R.id.tv_current_email, "field 'mCurrentEmail'", TextView.class);
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'mEmail'", TextView.class);
    target.mRetypeEmail = Utils.findRequiredViewAsType(source, R.id.et_retype_email, "field 'mRetypeEmail'", TextView.class);
    target.mPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'mPassword'", TextView.class);
    target.mError = Utils.findRequiredViewAsType(source, R.id.tv_error, "field 'mError'", TextView.class);
  }

  @Override
  public void unbind() {
    EditEmailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCurrentEmail = null;
    target.mEmail = null;
    target.mRetypeEmail = null;
    target.mPassword = null;
    target.mError = null;
  }
}
