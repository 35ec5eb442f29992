/*
 * ButterKnife binding for BaseActionBarFragment's view fields; subclass bindings call this
 * constructor first and this unbind last.
 */
package co.cytero.videoapp.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;

/**
 * Binds the player settings button every action bar layout has; the other buttons are looked up
 * by initViews.
 */
public class BaseActionBarFragment_ViewBinding implements Unbinder {
  private BaseActionBarFragment target;

  @UiThread
  public BaseActionBarFragment_ViewBinding(BaseActionBarFragment target, View source) {
    this.target = target;

    // Throws when the layout lacks this id or the view is not an ImageButton.
    target.mPlayerSettings = Utils.findRequiredViewAsType(source, R.id.btn_player_settings, "field 'mPlayerSettings'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseActionBarFragment target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the field lets the fragment outlive its views without holding them.
    target.mPlayerSettings = null;
  }
}
