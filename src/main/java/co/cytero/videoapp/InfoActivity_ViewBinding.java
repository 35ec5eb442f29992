/*
 * Wires the close button of an info activity's layout to onCloseClicked with debounced clicks, and
 * removes that listener on unbind. The one-argument constructor binds against the window's decor
 * view, and unbinding twice throws.
 */
package co.cytero.videoapp;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class InfoActivity_ViewBinding implements Unbinder {
  private InfoActivity target;

  private View view2131361905;

  public InfoActivity_ViewBinding(InfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public InfoActivity_ViewBinding(final InfoActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_close, "method 'onCloseClicked'");
    // Kept so that unbind can detach the listener, since the button is not stored on the activity.
    view2131361905 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClicked();
      }
    });
  }

  @Override
  public void unbind() {
    InfoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    view2131361905.setOnClickListener(null);
    view2131361905 = null;
  }
}
