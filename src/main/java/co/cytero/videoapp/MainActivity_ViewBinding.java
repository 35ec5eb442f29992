/*
 * Looks up the main activity's content, overlay, search, shade, video, action bar and loading
 * views, stores them in its fields, and clears those fields on unbind. Every lookup is required,
 * so a layout missing any of these ids throws in the constructor. Only the overlay container is
 * checked as a FrameLayout. There are no listeners, so unbind only nulls fields, and it throws if
 * called twice.
 */
package co.cytero.videoapp;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target) {
    // Binds against the decor view, so the ids are searched across the whole window, not only the
    // content view.
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.contentView = Utils.findRequiredView(source, R.id.content, "field 'contentView'");
    target.mOverlayContainer = Utils.findRequiredViewAsType(source, R.id.fragment_container, "field 'mOverlayContainer'", FrameLayout.class);
    target.mSearchContainer = Utils.findRequiredView(source, R.id.search, "field 'mSearchContainer'");
    target.mShadeView = Utils.findRequiredView(source, R.id.shade, "field 'mShadeView'");
    target.mVideosContainer = Utils.findRequiredView(source, R.id.videos, "field 'mVideosContainer'");
    // Both the portrait and landscape action bar ids are required, so every layout bound here must
    // contain both.
    target.actionBarPortraitContainer = Utils.findRequiredView(source, R.id.ab_port, "field 'actionBarPortraitContainer'");
    target.actionBarLandscapeContainer = Utils.findRequiredView(source, R.id.ab_land, "field 'actionBarLandscapeContainer'");
    target.loadingView = Utils.findRequiredView(source, R.id.loading_view, "field 'loadingView'");
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentView = null;
    target.mOverlayContainer = null;
    target.mSearchContainer = null;
    target.mShadeView = null;
    target.mVideosContainer = null;
    target.actionBarPortraitContainer = null;
    target.actionBarLandscapeContainer = null;
    target.loadingView = null;
  }
}
