/*
 * Binds the email and password fields by id on top of the parent's bindings, failing if either
 * view is missing or has the wrong type; unbind clears both fields before calling the parent's
 * unbind and throws if it runs twice.
 */
package co.cytero.videoapp.ui.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.internal.Utils;

import co.cytero.videoapp.R;

public class BaseAuthFragment_ViewBinding extends BaseInputFragment_ViewBinding {
  private BaseAuthFragment target;

  @UiThread
  public BaseAuthFragment_ViewBinding(BaseAuthFragment target, View source) {
    // Parent views are bound before this class's two fields.
    super(target, source);
    this.target = target;

    target.mEmailView = Utils.findRequiredViewAsType(source, R.id.email, "field 'mEmailView'", EditText.class);
    target.mPasswordView = Utils.findRequiredViewAsType(source, R.id.password, "field 'mPasswordView'", EditText.class);
  }

  @Override
  public void unbind() {
    BaseAuthFragment target = this.target;
    // A second call throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmailView = null;
    target.mPasswordView = null;

    super.unbind();
  }
}
