/*
 * Binds the input fragment's error label and back button from its inflated view and routes
 * back-button clicks to onBackButtonClick. unbind clears both again.
 */
package co.cytero.videoapp.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;

public class BaseInputFragment_ViewBinding implements Unbinder {
  private BaseInputFragment target;

  private View backButtonView;

  public BaseInputFragment_ViewBinding(final BaseInputFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the layout has no view with this id or if that view is not a TextView.
    target.mErrorView = Utils.findRequiredViewAsType(source, R.id.error, "field 'mErrorView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBackButtonClick'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    BaseInputFragment target = this.target;
    // A second unbind call fails here, because the first call cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mErrorView = null;

    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
