/*
 * Assigns each VideoViewHolder field from the row view by id, and ButterKnife.bind in the holder's
 * constructor reaches this class. Every lookup is required, so a missing id or a wrong view type
 * fails at construction, with the quoted field description in the error. Unlike the fragment
 * binding, no click listeners are attached here, so unbind only nulls the fields it set. unbind
 * works once, because the target reference is cleared and a second call throws.
 */
package co.cytero.videoapp.ui.fragment.videos.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.view.FailedPlaybackTextView;
import co.cytero.videoapp.ui.view.TickerView;
import co.cytero.videoapp.ui.view.CyteroImageView;
import co.cytero.videoapp.ui.view.VideoSurfaceView;

import com.google.android.exoplayer2.ui.SubtitleView;

public class VideoViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; it serves as the flag that makes unbind
   * one-shot.
   */
  private VideoViewHolder target;

  public VideoViewHolder_ViewBinding(VideoViewHolder target, View source) {
    this.target = target;

    // Each lookup searches only within source, the row view, so an id such as progress matches
    // only inside this row.
    target.title = Utils.findRequiredViewAsType(source, R.id.video_title, "field 'title'", TextView.class);
    target.info = Utils.findRequiredView(source, R.id.info_icon, "field 'info'");
    target.titleContainer = Utils.findRequiredView(source, R.id.title_container, "field 'titleContainer'");
    // Typed as ViewGroup so the holder can change its layout height in refreshByOrientation.
    target.videoContainer = Utils.findRequiredViewAsType(source, R.id.video_container, "field 'videoContainer'", ViewGroup.class);
    target.videoSurface = Utils.findRequiredViewAsType(source, R.id.video_surface, "field 'videoSurface'", VideoSurfaceView.class);
    // A required lookup, so videoThumb is non-null after binding even though some holder methods
    // check it for null.
    target.videoThumb = Utils.findRequiredViewAsType(source, R.id.video_preview, "field 'videoThumb'", CyteroImageView.class);
    target.videoExtraContainer = Utils.findRequiredViewAsType(source, R.id.video_extra_container, "field 'videoExtraContainer'", FrameLayout.class);
    target.mFailedPlaybackView = Utils.findRequiredViewAsType(source, R.id.playback_failed, "field 'mFailedPlaybackView'", FailedPlaybackTextView.class);
    target.mSubtitleView = Utils.findRequiredViewAsType(source, R.id.subtitles, "field 'mSubtitleView'", SubtitleView.class);
    target.adsContainer = Utils.findRequiredViewAsType(source, R.id.ads_container, "field 'adsContainer'", ViewGroup.class);
    // Bound as a plain View, so only View methods are available on adsLocker.
    target.adsLocker = Utils.findRequiredView(source, R.id.ads_locker, "field 'adsLocker'");
    target.togglePlayback = Utils.findRequiredViewAsType(source, R.id.toggle_playback, "field 'togglePlayback'", ImageView.class);
    target.forward15Button = Utils.findRequiredViewAsType(source, R.id.forward_15, "field 'forward15Button'", ImageView.class);
    target.controlsBg = Utils.findRequiredView(source, R.id.controls_bg, "field 'controlsBg'");
    target.controlsGradient = Utils.findRequiredView(source, R.id.controls_gradient, "field 'controlsGradient'");
    target.progress = Utils.findRequiredView(source, R.id.progress, "field 'progress'");
    // The shade view that updateShade and refreshByOrientation toggle; a plain View is enough for
    // visibility changes.
    target.shade = Utils.findRequiredView(source, R.id.shade, "field 'shade'");
    target.castingMessage = Utils.findRequiredViewAsType(source, R.id.casting_message, "field 'castingMessage'", TextView.class);
    target.shareVideoButton = Utils.findRequiredViewAsType(source, R.id.share_video_button, "field 'shareVideoButton'", ImageButton.class);
    // Must resolve to a SeekBar, because the holder's constructor adds its touch listener right
    // after binding.
    target.timeline = Utils.findRequiredViewAsType(source, R.id.video_timeline, "field 'timeline'", SeekBar.class);
    target.timeText = Utils.findRequiredViewAsType(source, R.id.video_time, "field 'timeText'", TextView.class);
    target.marker = Utils.findRequiredView(source, R.id.marker_visibility, "field 'marker'");
    target.momentTagContainer = Utils.findRequiredView(source, R.id.moment_tag_container, "field 'momentTagContainer'");
    target.tag = Utils.findRequiredViewAsType(source, R.id.tag, "field 'tag'", TickerView.class);
    target.timeMarker = Utils.findRequiredViewAsType(source, R.id.timing, "field 'timeMarker'", TextView.class);
    // The comments button is bound like the others, but its visibility also depends on the
    // holder's isCommentsEnabled flag.
    target.commentsButton = Utils.findRequiredViewAsType(source, R.id.comments_button, "field 'commentsButton'", ImageView.class);
  }

  @Override
  public void unbind() {
    VideoViewHolder target = this.target;
    // Reading target into a local first lets the guard and the field clearing use the same
    // reference after this.target is nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these assignments any holder method that touches a view would hit a null field, so the
    // holder must not update views once unbound.
    target.title = null;
    target.info = null;
    target.titleContainer = null;
    target.videoContainer = null;
    target.videoSurface = null;
    target.videoThumb = null;
    target.videoExtraContainer = null;
    target.mFailedPlaybackView = null;
    target.mSubtitleView = null;
    target.adsContainer = null;
    target.adsLocker = null;
    target.togglePlayback = null;
    target.forward15Button = null;
    target.controlsBg = null;
    target.controlsGradient = null;
    target.progress = null;
    target.shade = null;
    target.castingMessage = null;
    target.shareVideoButton = null;
    target.timeline = null;
    target.timeText = null;
    target.marker = null;
    target.momentTagContainer = null;
    target.tag = null;
    target.timeMarker = null;
    target.commentsButton = null;
  }
}
