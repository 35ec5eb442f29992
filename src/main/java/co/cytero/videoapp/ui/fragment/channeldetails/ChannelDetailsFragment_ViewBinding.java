/*
 * Binds the channel-details layout into the fragment's view fields and routes share clicks to
 * onShareClick. Every lookup is required, so a missing id or a view of the wrong type fails while
 * binding rather than later. The fragment binds in onCreateView and unbinds in onDestroyView;
 * unbind nulls the fields and the share listener, and a second call throws.
 */
package co.cytero.videoapp.ui.fragment.channeldetails;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.view.CyteroImageView;

public class ChannelDetailsFragment_ViewBinding implements Unbinder {
  private ChannelDetailsFragment target;

  /**
   * The share view has no field in the fragment, so it is kept here to detach its listener on
   * unbind.
   */
  private View view2131362601;

  public ChannelDetailsFragment_ViewBinding(final ChannelDetailsFragment target, View source) {
    this.target = target;

    View view;
    target.mTitleContainer = Utils.findRequiredView(source, R.id.channel_title_container, "field 'mTitleContainer'");
    target.mVideosGrid = Utils.findRequiredViewAsType(source, R.id.grid, "field 'mVideosGrid'", RecyclerView.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TextView.class);
    target.mThumbView = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'mThumbView'", ImageView.class);
    target.mArtworkView = Utils.findRequiredViewAsType(source, R.id.artwork, "field 'mArtworkView'", CyteroImageView.class);
    target.mLoadingProgressView = Utils.findRequiredView(source, R.id.progress, "field 'mLoadingProgressView'");
    target.mLandFakeActionBar = Utils.findRequiredView(source, R.id.fake_action_bar, "field 'mLandFakeActionBar'");
    // The share view is looked up only to attach the click handler.
    view = Utils.findRequiredView(source, R.id.share, "method 'onShareClick'");
    view2131362601 = view;
    // ButterKnife's debouncing listener swallows rapid repeat clicks, so a quick double tap shares
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onShareClick();
      }
    });
  }

  @Override
  public void unbind() {
    ChannelDetailsFragment target = this.target;
    // A null target means unbind already ran, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleContainer = null;
    target.mVideosGrid = null;
    target.mTitleView = null;
    target.mThumbView = null;
    target.mArtworkView = null;
    target.mLoadingProgressView = null;
    target.mLandFakeActionBar = null;

    // Removing the listener drops its reference to the fragment, since the listener captures
    // target.
    view2131362601.setOnClickListener(null);
    view2131362601 = null;
  }
}
