/*
 * Wires the views of LiveEventInfoFragment's layout into its fields on construction and clears
 * them again in unbind.
 */
package co.cytero.videoapp.ui.liveevent.info;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.view.CyteroTextView;
import co.cytero.videoapp.ui.view.ImageCheckButton;
import co.cytero.videoapp.ui.view.InfoItemView;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Every lookup is required; the fields are lateinit on the fragment and read from onViewCreated.
 */
public class LiveEventInfoFragment_ViewBinding implements Unbinder {
  private LiveEventInfoFragment target;

  /**
   * Each lookup throws when the id is missing or the view has the wrong type, naming the field
   * from its string, so a layout change fails here rather than at first use.
   */
  @UiThread
  public LiveEventInfoFragment_ViewBinding(LiveEventInfoFragment target, View source) {
    // Kept only so unbind can reach the fragment.
    this.target = target;

    target.mThumbnailView = Utils.findRequiredViewAsType(source, R.id.view_liveevent_info_thumbnail, "field 'mThumbnailView'", SimpleDraweeView.class);
    target.mVideoTitleView = Utils.findRequiredViewAsType(source, R.id.view_liveevent_info_title, "field 'mVideoTitleView'", TextView.class);
    target.mTimeAgoView = Utils.findRequiredViewAsType(source, R.id.view_liveevent_info_time_ago, "field 'mTimeAgoView'", TextView.class);
    target.mRateUpView = Utils.findRequiredViewAsType(source, R.id.view_liveevent_info_like_btn, "field 'mRateUpView'", ImageCheckButton.class);
    target.mRateDownView = Utils.findRequiredViewAsType(source, R.id.view_liveevent_info_dislike_btn, "field 'mRateDownView'", ImageCheckButton.class);
    target.mAboutView = Utils.findRequiredViewAsType(source, R.id.view_liveevent_info_about_item, "field 'mAboutView'", InfoItemView.class);
    // These two are bound as plain View, so no type check is made.
    target.mLandFakeActionBar = Utils.findRequiredView(source, R.id.fake_toolbar, "field 'mLandFakeActionBar'");
    target.mProgressView = Utils.findRequiredView(source, R.id.progress, "field 'mProgressView'");
    target.mLiveStatus = Utils.findRequiredViewAsType(source, R.id.liveevent_status, "field 'mLiveStatus'", CyteroTextView.class);
    target.mBtnPlay = Utils.findRequiredViewAsType(source, R.id.btn_play, "field 'mBtnPlay'", ImageView.class);
  }

  @Override
  public void unbind() {
    // Works once per binding: target is cleared first, so a second call throws.
    LiveEventInfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field bound above so the fragment holds no views after unbind; a later read of
    // one of its lateinit fields throws.
    target.mThumbnailView = null;
    target.mVideoTitleView = null;
    target.mTimeAgoView = null;
    target.mRateUpView = null;
    target.mRateDownView = null;
    target.mAboutView = null;
    target.mLandFakeActionBar = null;
    target.mProgressView = null;
    target.mLiveStatus = null;
    target.mBtnPlay = null;
  }
}
