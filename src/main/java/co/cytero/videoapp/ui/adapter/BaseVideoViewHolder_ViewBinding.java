/*
 * Binds BaseVideoViewHolder's thumbnail and title fields from the row view at construction and
 * nulls them in unbind. Unbind can run only once, because the target reference is cleared.
 */
package co.cytero.videoapp.ui.adapter;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.view.CyteroImageView;

/**
 * Both views are required: a row layout without thumb_image or title_text_view fails to bind.
 */
public class BaseVideoViewHolder_ViewBinding implements Unbinder {
  private BaseVideoViewHolder target;

  @UiThread
  public BaseVideoViewHolder_ViewBinding(BaseVideoViewHolder target, View source) {
    this.target = target;

    // Throws if the id is missing or the view is not of the given type; the quoted field name goes
    // into the error message.
    target.mThumbView = Utils.findRequiredViewAsType(source, R.id.thumb_image, "field 'mThumbView'", CyteroImageView.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title_text_view, "field 'mTitleView'", TextView.class);
  }

  @Override
  public void unbind() {
    BaseVideoViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mThumbView = null;
    target.mTitleView = null;
  }
}
