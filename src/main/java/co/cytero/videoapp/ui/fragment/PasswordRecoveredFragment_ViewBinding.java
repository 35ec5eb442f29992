/*
 * Wires the back button in PasswordRecoveredFragment's layout to onBackPressed through a debounced
 * click listener, and keeps that view so unbind can remove the listener. No fields of the fragment
 * are bound, and unbind throws if called a second time.
 */
package co.cytero.videoapp.ui.fragment;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;

public class PasswordRecoveredFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind, which marks the bindings as cleared.
   */
  private PasswordRecoveredFragment target;

  private View view2131361902;

  @UiThread
  public PasswordRecoveredFragment_ViewBinding(final PasswordRecoveredFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onBackPressed'");
    view2131361902 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackPressed();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listener breaks the view's link back to the fragment.
    view2131361902.setOnClickListener(null);
    view2131361902 = null;
  }
}
