/*
 * Looks up the fragment's views by id inside the source view, stores them in the fragment's
 * fields, and connects two views to fragment methods through debounced click listeners. The
 * constructor does all the binding in one pass, and unbind later clears those fields and both
 * listeners. Every lookup except the moments wheel is required, so a layout without one of the
 * other ids fails during construction.
 */
package co.cytero.videoapp.ui.fragment.videos;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.view.WheelListView;

public class VideosFragment_ViewBinding implements Unbinder {
  private VideosFragment target;

  /**
   * Kept so unbind can detach the share-moment click listener after the fragment's fields have
   * been cleared.
   */
  private View view2131624095;

  private View view2131624098;

  public VideosFragment_ViewBinding(final VideosFragment target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredView(source, android.R.id.empty, "field 'mEmptyView'");
    target.mLoadingView = Utils.findRequiredView(source, R.id.progress, "field 'mLoadingView'");
    // Optional lookup: mMomentsWheel is left null when the layout has no moments_wheel view, so
    // fragment code has to allow for null here.
    target.mMomentsWheel = Utils.findOptionalViewAsType(source, R.id.moments_wheel, "field 'mMomentsWheel'", WheelListView.class);
    target.mMomentsEmptyView = Utils.findRequiredView(source, R.id.no_moments, "field 'mMomentsEmptyView'");
    view = Utils.findRequiredView(source, R.id.share_moment, "field 'mShareMomentButton' and method 'showShareMoment'");
    target.mShareMomentButton = view;
    view2131624095 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showShareMoment();
      }
    });
    target.mRightPane = Utils.findRequiredView(source, R.id.right_pane, "field 'mRightPane'");
    target.liveChatContainer = Utils.findRequiredViewAsType(source, R.id.live_chat_container, "field 'liveChatContainer'", FrameLayout.class);
    // The add-moment view is not stored on the fragment; view2131624098 is its only reference, and
    // unbind uses it to remove the listener.
    view = Utils.findRequiredView(source, R.id.btn_add_moment, "method 'showAddMoment'");
    view2131624098 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showAddMoment();
      }
    });
  }

  @Override
  public void unbind() {
    VideosFragment target = this.target;
    // Clearing target before the fields makes unbind one-shot, because a second call finds null
    // and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mEmptyView = null;
    target.mLoadingView = null;
    target.mMomentsWheel = null;
    target.mMomentsEmptyView = null;
    target.mShareMomentButton = null;
    target.mRightPane = null;
    target.liveChatContainer = null;

    view2131624095.setOnClickListener(null);
    view2131624095 = null;
    view2131624098.setOnClickListener(null);
    view2131624098 = null;
  }
}
