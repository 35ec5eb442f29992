/*
 * Binds the share-moment screen's views from an inflated layout into the fragment's fields, after
 * the parent binding has bound its own, and routes clicks on the share view to the fragment's
 * shareMoment method. Each lookup is required, so a missing id or a view of the wrong type fails
 * during binding rather than later. unbind reverses this: it clears the fields and the click
 * listener, then hands off to the parent, and a second call throws.
 */
package co.cytero.videoapp.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;

import com.facebook.drawee.view.SimpleDraweeView;

public class ShareMomentFragment_ViewBinding extends BaseMomentFragment_ViewBinding {
  private ShareMomentFragment target;

  /**
   * Keeps the share view so unbind can detach its click listener after the fragment's own field
   * has been cleared.
   */
  private View view2131362602;

  public ShareMomentFragment_ViewBinding(final ShareMomentFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mVideoTitleView = Utils.findRequiredViewAsType(source, R.id.video_title, "field 'mVideoTitleView'", TextView.class);
    target.mTagText = Utils.findRequiredViewAsType(source, R.id.tag, "field 'mTagText'", TextView.class);
    target.mTimeMarkerView = Utils.findRequiredViewAsType(source, R.id.time_marker, "field 'mTimeMarkerView'", TextView.class);
    target.mGifButton = Utils.findRequiredViewAsType(source, R.id.create_gif, "field 'mGifButton'", Button.class);
    view = Utils.findRequiredView(source, R.id.share_moment, "field 'mShareMomentButton' and method 'shareMoment'");
    target.mShareMomentButton = view;
    view2131362602 = view;
    // ButterKnife's debouncing listener swallows rapid repeat clicks, so a quick double tap
    // triggers shareMoment once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.shareMoment();
      }
    });
    target.mContinueButton = Utils.findRequiredViewAsType(source, R.id.continue_watching, "field 'mContinueButton'", Button.class);
    target.mNetworkImageView = Utils.findRequiredViewAsType(source, R.id.network_image, "field 'mNetworkImageView'", SimpleDraweeView.class);
    target.mPreviewContainer = Utils.findRequiredViewAsType(source, R.id.preview_container, "field 'mPreviewContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    ShareMomentFragment target = this.target;
    // A null target means unbind already ran, so a second call fails here instead of touching the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVideoTitleView = null;
    target.mTagText = null;
    target.mTimeMarkerView = null;
    target.mGifButton = null;
    target.mShareMomentButton = null;
    target.mContinueButton = null;
    target.mNetworkImageView = null;
    target.mPreviewContainer = null;

    view2131362602.setOnClickListener(null);
    view2131362602 = null;

    // The parent clears its own bindings last, after this level's fields are nulled.
    super.unbind();
  }
}
