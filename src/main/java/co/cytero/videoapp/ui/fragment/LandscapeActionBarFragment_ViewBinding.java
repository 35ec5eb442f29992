/*
 * Binds the landscape bar's title and gradient on top of the base action bar binding, which the
 * constructor runs first and unbind calls last.
 */
package co.cytero.videoapp.ui.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import co.cytero.videoapp.R;

public class LandscapeActionBarFragment_ViewBinding extends BaseActionBarFragment_ViewBinding {
  private LandscapeActionBarFragment target;

  @UiThread
  public LandscapeActionBarFragment_ViewBinding(LandscapeActionBarFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.video_title, "field 'mTitle'", TextView.class);
    // Required like the title, but bound as a plain View with no type check.
    target.mToolbarGradient = Utils.findRequiredView(source, R.id.toolbar_gradient, "field 'mToolbarGradient'");
  }

  @Override
  public void unbind() {
    LandscapeActionBarFragment target = this.target;
    // This class keeps its own target, so a repeated unbind throws here before reaching the base.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mToolbarGradient = null;

    super.unbind();
  }
}
