/*
 * Abstract binding base that keeps the video info layout's views in public final fields, set once
 * by the subclass constructor, so callers write to the views directly.
 */
package co.cytero.videoapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.TextView;

import co.cytero.videoapp.ui.view.CyteroImageView;

/**
 * Binding of fragment_video_info: its views with ids, no variables.
 */
public abstract class FragmentVideoInfoBinding extends ViewDataBinding {
  public final View progress;

  public final CyteroImageView thumbnail;

  public final TextView title;

  public final TextView timeAgo;

  public final TextView details;

  public final TextView description;

  /**
   * Takes the views the subclass has already looked up. A null passed in stays null for the whole
   * life of the binding.
   */
  protected FragmentVideoInfoBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
      View progress, CyteroImageView thumbnail, TextView title, TextView timeAgo, TextView details,
      TextView description) {
    super(bindingComponent, root, localFieldCount);
    this.progress = progress;
    this.thumbnail = thumbnail;
    this.title = title;
    this.timeAgo = timeAgo;
    this.details = details;
    this.description = description;
  }
}
