/*
 * Binds the moment preview image and the progress shadow from the dialog's view and nulls both in
 * unbind. A missing view, or a preview that is not an ImageView, throws during binding.
 */
package co.cytero.videoapp.ui.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;

public class BaseMomentFragment_ViewBinding implements Unbinder {
  private BaseMomentFragment target;

  public BaseMomentFragment_ViewBinding(BaseMomentFragment target, View source) {
    this.target = target;

    target.mMomentPreview = Utils.findRequiredViewAsType(source, R.id.moment_preview, "field 'mMomentPreview'", ImageView.class);
    target.mProgressShadow = Utils.findRequiredView(source, R.id.progress_shadow, "field 'mProgressShadow'");
  }

  @Override
  public void unbind() {
    BaseMomentFragment target = this.target;
    // Unbinding twice throws, since the first call clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMomentPreview = null;
    target.mProgressShadow = null;
  }
}
