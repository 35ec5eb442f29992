/*
 * Binds the email field and submit button from the layout and makes a debounced click on the
 * submit button call onSubmit. unbind nulls both fields, detaches the click listener and then runs
 * the base unbind; a second call throws IllegalStateException.
 */
package co.cytero.videoapp.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;

public class ResetPasswordFragment_ViewBinding extends BaseInputFragment_ViewBinding {
  private ResetPasswordFragment target;

  /**
   * Kept so unbind can remove the click listener after the fragment's field is nulled.
   */
  private View viewSubmit;

  public ResetPasswordFragment_ViewBinding(final ResetPasswordFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mEmailView = Utils.findRequiredViewAsType(source, R.id.email, "field 'mEmailView'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'mSubmitButton' and method 'onSubmit'");
    target.mSubmitButton = Utils.castView(view, R.id.btn_submit, "field 'mSubmitButton'", Button.class);
    viewSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSubmit();
      }
    });
  }

  @Override
  public void unbind() {
    ResetPasswordFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmailView = null;
    target.mSubmitButton = null;

    viewSubmit.setOnClickListener(null);
    viewSubmit = null;

    super.unbind();
  }
}
