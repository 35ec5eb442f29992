/*
 * Binds one view of EmailAuthActivity, the progress shadow, to its field and clears it again on
 * unbind. The one-argument constructor looks the view up in the window's decor view, and a
 * required view that is missing fails at bind time. unbind may run only once: the target is
 * nulled, so a second call throws.
 */
package co.cytero.videoapp;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class EmailAuthActivity_ViewBinding implements Unbinder {
  private EmailAuthActivity target;

  public EmailAuthActivity_ViewBinding(EmailAuthActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EmailAuthActivity_ViewBinding(EmailAuthActivity target, View source) {
    this.target = target;

    target.mProgressShadow = Utils.findRequiredView(source, R.id.progress_shadow, "field 'mProgressShadow'");
  }

  @Override
  public void unbind() {
    EmailAuthActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressShadow = null;
  }
}
