/*
 * Holds the bound views of one video row and changes them in place as playback, orientation and
 * casting change. The constructor binds the fields and adds a touch handler to the timeline.
 * refreshByOrientation sets heights, margins and constraints on the root ConstraintLayout. The
 * other methods change alpha, enabled state and visibility of controls, the thumbnail and the
 * casting message. The callbacks object supplies the portrait video height, the current index and
 * the casting device name. The isCommentsEnabled flag decides whether the comments button takes
 * part in changePlaybackVisibility.
 */
package co.cytero.videoapp.ui.fragment.videos.adapter;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.playback.PlaybackDestination;
import co.cytero.videoapp.ui.view.FailedPlaybackTextView;
import co.cytero.videoapp.ui.view.TickerView;
import co.cytero.videoapp.ui.view.CyteroImageView;
import co.cytero.videoapp.ui.view.VideoSurfaceView;
import co.cytero.videoapp.util.AnimUtil;
import co.cytero.videoapp.util.PlaybackState;
import co.cytero.videoapp.util.TypefaceUtil;

import com.google.android.exoplayer2.ui.SubtitleView;

/**
 * Views of one video row. Layout follows orientation, and control visibility follows live,
 * orientation and comment state.
 */
public class VideoViewHolder extends RecyclerView.ViewHolder {

    /**
     * Package-visible fields like this one are assigned by the generated binding class in the same
     * package.
     */
    TextView title;
    View info;

    public View titleContainer;
    public ViewGroup videoContainer;
    public VideoSurfaceView videoSurface;
    public CyteroImageView videoThumb;
    public FrameLayout videoExtraContainer;
    public FailedPlaybackTextView mFailedPlaybackView;
    public SubtitleView mSubtitleView;
    public ViewGroup adsContainer;
    public View adsLocker;

    public ImageView togglePlayback;
    public ImageView forward15Button;
    public View controlsBg;
    public View controlsGradient;

    public View progress;
    View shade;
    public TextView castingMessage;

    public ImageButton shareVideoButton;

    public SeekBar timeline;
    public TextView timeText;

    public View marker;
    View momentTagContainer;
    TickerView tag;
    TextView timeMarker;
    public ImageView commentsButton;

    public ConstraintLayout root;

    private final VideoViewCallbacks mVideoViewCallbacks;
    /**
     * Starts false, so changePlaybackVisibility keeps the comments button hidden or untouched
     * until this flag is set to true.
     */
    boolean isCommentsEnabled = false;

    public VideoViewHolder(View v, final VideoViewCallbacks videoViewCallbacks) {
        super(v);
        // The item view itself must be a ConstraintLayout, because refreshByOrientation clones and
        // applies constraints on root.
        root = (ConstraintLayout) v;
        // Binding has to come before the timeline listener below, since timeline is null until
        // ButterKnife fills it.
        ButterKnife.bind(this, v);

        mVideoViewCallbacks = videoViewCallbacks;

        // On touch down the parent is asked not to intercept, so a drag on the seek bar is not
        // taken over by the list's scrolling. On touch up interception is allowed again.
        timeline.setOnTouchListener((view, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    break;

                case MotionEvent.ACTION_UP:
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }

            // The event is forwarded so the seek bar still moves its thumb, and returning true
            // consumes it.
            view.onTouchEvent(event);
            return true;
        });
    }

    /**
     * Landscape makes the row full screen height and hides the title and shade. Portrait wraps the
     * row and sizes the video from the callback. Both branches then reapply margins and rewire the
     * constraints to match.
     */
    public void refreshByOrientation(boolean isShareButtonVisible) {
        if (isLandscape()) {
            titleContainer.setVisibility(View.INVISIBLE);

            // Both heights come from the application's display metrics, so a 1080-pixel-tall
            // display gives the row and the video container 1080 each.
            root.getLayoutParams().height = CyteroApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
            videoContainer.getLayoutParams().height = CyteroApplication.getInstance().getResources().getDisplayMetrics().heightPixels;

            shade.setVisibility(View.INVISIBLE);
            // With no LayoutTransition, the landscape layout change is applied without animation,
            // while portrait gets a fresh transition that animates later child changes.
            root.setLayoutTransition(null);
        } else {
            titleContainer.setVisibility(View.VISIBLE);

            root.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            videoContainer.getLayoutParams().height = mVideoViewCallbacks.getVideoHeight();
            root.setLayoutTransition(new LayoutTransition());
        }

        controlsBg.setVisibility(isLandscape() ? View.INVISIBLE : View.VISIBLE);
        refreshPlaybackControlsMargin();

        // The clone copies the current constraints of root, so only the sides connected below
        // change when applyTo writes them back.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(root);

        // Connecting to UNSET clears the existing constraint on that side
        if (isLandscape()) {
            // Landscape detaches the video from the title and places the controls in one row along
            // the video's bottom: play, then forward, then the timeline up to the time text. The
            // gradient spans from the top of play to the bottom of the video.
            constraintSet.connect(R.id.video_container, ConstraintSet.TOP, ConstraintSet.UNSET, ConstraintSet.BOTTOM);
            constraintSet.connect(R.id.toggle_playback, ConstraintSet.TOP, ConstraintSet.UNSET, ConstraintSet.BOTTOM);
            constraintSet.connect(R.id.toggle_playback, ConstraintSet.BOTTOM, R.id.video_container, ConstraintSet.BOTTOM);
            constraintSet.connect(R.id.video_timeline, ConstraintSet.BOTTOM, R.id.toggle_playback, ConstraintSet.BOTTOM);
            constraintSet.connect(R.id.video_timeline, ConstraintSet.TOP, R.id.toggle_playback, ConstraintSet.TOP);
            constraintSet.connect(R.id.video_timeline, ConstraintSet.START, R.id.forward_15, ConstraintSet.END);
            constraintSet.connect(R.id.video_timeline, ConstraintSet.END, R.id.video_time, ConstraintSet.START);
            constraintSet.connect(R.id.controls_gradient, ConstraintSet.TOP, R.id.toggle_playback, ConstraintSet.TOP);
            constraintSet.connect(R.id.controls_gradient, ConstraintSet.BOTTOM, R.id.video_container, ConstraintSet.BOTTOM);

            constraintSet.connect(R.id.share_video_button, ConstraintSet.START, R.id.forward_15, ConstraintSet.END);
            constraintSet.connect(R.id.forward_15, ConstraintSet.START, R.id.toggle_playback, ConstraintSet.END);
            constraintSet.connect(R.id.forward_15, ConstraintSet.TOP, R.id.toggle_playback, ConstraintSet.TOP);
            constraintSet.connect(R.id.forward_15, ConstraintSet.BOTTOM, R.id.toggle_playback, ConstraintSet.BOTTOM);
        } else {
            // Portrait puts the video under the title and play under the video. The timeline runs
            // the full parent width over the video's bottom edge, and the gradient fills the space
            // from the top of the timeline to the top of play.
            constraintSet.connect(R.id.video_container, ConstraintSet.TOP, R.id.title_container, ConstraintSet.BOTTOM);
            constraintSet.connect(R.id.toggle_playback, ConstraintSet.TOP, R.id.video_container, ConstraintSet.BOTTOM);
            constraintSet.connect(R.id.toggle_playback, ConstraintSet.BOTTOM, ConstraintSet.UNSET, ConstraintSet.BOTTOM);
            constraintSet.connect(R.id.video_timeline, ConstraintSet.BOTTOM, R.id.video_container, ConstraintSet.BOTTOM);
            constraintSet.connect(R.id.video_timeline, ConstraintSet.TOP, ConstraintSet.UNSET, ConstraintSet.TOP);
            constraintSet.connect(R.id.video_timeline, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            constraintSet.connect(R.id.video_timeline, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
            constraintSet.connect(R.id.controls_gradient, ConstraintSet.TOP, R.id.video_timeline, ConstraintSet.TOP);
            constraintSet.connect(R.id.controls_gradient, ConstraintSet.BOTTOM, R.id.toggle_playback, ConstraintSet.TOP);

            // With share visible the button starts at the parent's start edge; otherwise it is
            // anchored after the forward button, as in landscape.
            if (isShareButtonVisible) {
                constraintSet.connect(R.id.share_video_button, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
            } else {
                constraintSet.connect(R.id.share_video_button, ConstraintSet.START, R.id.forward_15, ConstraintSet.END);
            }
        }

        constraintSet.applyTo(root);
    }

    /**
     * Margins are read again from dimension resources on every orientation refresh instead of
     * being kept from inflation.
     */
    private void refreshPlaybackControlsMargin() {
        ConstraintLayout.LayoutParams p = (ConstraintLayout.LayoutParams) togglePlayback.getLayoutParams();
        p.bottomMargin = itemView.getResources().getDimensionPixelSize(R.dimen.playback_buttons_bottom_margin);
        p.setMarginStart(itemView.getResources().getDimensionPixelSize(R.dimen.playback_buttons_horizontal_margin));

        p = (ConstraintLayout.LayoutParams) timeText.getLayoutParams();
        p.setMarginEnd(itemView.getResources().getDimensionPixelSize(R.dimen.playback_buttons_horizontal_margin));

        p = (ConstraintLayout.LayoutParams) timeline.getLayoutParams();
        p.setMarginStart(itemView.getResources().getDimensionPixelSize(R.dimen.playback_seekbar_horizontal_margin));
        p.setMarginEnd(itemView.getResources().getDimensionPixelSize(R.dimen.playback_seekbar_horizontal_margin));
    }

    /**
     * Shading sets play, forward, time and timeline to 30% alpha, fades info to fully transparent
     * and disables the interactive views. The share button is disabled but keeps its alpha.
     */
    public void setControlsShaded(boolean shaded) {
        float alpha = shaded ? .3f : 1f;
        togglePlayback.setAlpha(alpha);
        timeText.setAlpha(alpha);
        forward15Button.setAlpha(alpha);
        timeline.setAlpha(alpha);

        info.setAlpha(shaded ? 0f : 1f);

        boolean enabled = !shaded;
        togglePlayback.setEnabled(enabled);
        forward15Button.setEnabled(enabled);
        shareVideoButton.setEnabled(enabled);
        timeline.setEnabled(enabled);
        info.setEnabled(enabled);
    }

    public void updateTogglePlaybackImage(boolean selected) {
        // true shows the pause icon, false shows the play icon.
        togglePlayback.setImageResource(selected ? R.drawable.ic_pause_button : R.drawable.ic_play_button);
    }

    /**
     * A shaded row dims to 10% opacity. smoothAlpha animates the change instead of jumping. The
     * shade view is hidden for the current row.
     */
    public void updateShade(int currentlyPlayedVideoPosition, boolean shaded, boolean isCurrent, boolean smoothAlpha) {
        // The smooth path always animates between the fixed values 1 and 0.1, while the other path
        // sets the end value directly.
        if (smoothAlpha) {
            if (shaded) {
                AnimUtil.animateAlpha(root, 1f, .1f);
            } else {
                AnimUtil.animateAlpha(root, .1f, 1f);
            }
        } else {
            root.setAlpha(shaded ? .1f : 1f);
        }

        // The shade overlay depends only on isCurrent, not on the shaded flag: it is GONE for the
        // current row and VISIBLE for any other row.
        shade.setVisibility(isCurrent ? View.GONE : View.VISIBLE);
    }

    public void setVideoThumbVisibility(boolean visible) {
        // Delegates to the two-argument form, passing the current index from the callbacks.
        setVideoThumbVisibility(mVideoViewCallbacks.getCurrentVideoIndex(), visible);
    }

    public void setVideoThumbVisibility(int currentlyPlayingVideoPosition, boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        // Visibility is written only when it differs from the thumbnail's current value.
        if (visibility != videoThumb.getVisibility()) {
            videoThumb.setVisibility(visibility);
        }
    }

    public void updateCastingMessage(boolean isSmooth, boolean hideVideoThumb) {
        updateCastingMessageViews(videoThumb, castingMessage, isSmooth, hideVideoThumb);
    }

    /**
     * A non-empty device name with isSmooth shows the darkened thumbnail and fades in the
     * formatted message, while non-smooth calls leave the views as they are. An empty or null name
     * clears the filter. If isSmooth is set, it fades out the message, and fades out the thumbnail
     * only when hideVideoThumb is set. That whole branch runs only if videoThumb is non-null.
     */
    private void updateCastingMessageViews(CyteroImageView videoThumb, TextView castingMessage, boolean isSmooth, boolean hideVideoThumb) {
        String deviceName = mVideoViewCallbacks.getCastingDeviceName();
        if (!TextUtils.isEmpty(deviceName)) {
            if (isSmooth) {
                if (videoThumb != null) {
                    if (videoThumb.getVisibility() != View.VISIBLE) {
                        videoThumb.setVisibility(View.VISIBLE);
                    }

                    // Color.argb(120, 0, 0, 0) is black at alpha 120 of 255, about 47%, and DARKEN
                    // keeps the darker of it and each thumbnail pixel.
                    videoThumb.setColorFilter(Color.argb(120, 0, 0, 0), PorterDuff.Mode.DARKEN);
                }

                castingMessage.setText(CyteroApplication.getInstance().getResources().getString(R.string.casting_message_format, deviceName));
                AnimUtil.showWithFade(castingMessage);
            }
        } else {
            if (videoThumb != null) {
                videoThumb.setColorFilter(null);

                if (isSmooth) {
                    if (hideVideoThumb) {
                        AnimUtil.hideWithFade(videoThumb);
                    }
                    AnimUtil.hideWithFade(castingMessage);
                }
            }
        }
    }

    public void updateThumbVisibility(PlaybackDestination destination, PlaybackState playbackState) {
        int videoPreviewVisibility = View.VISIBLE;
        // The thumbnail is hidden only for local playback that has started. Any other destination,
        // or a not-started state, shows it, so a casting session keeps the preview visible.
        if (destination == PlaybackDestination.LOCAL && !playbackState.isNotStarted()) {
            videoPreviewVisibility = View.GONE;
        }

        if (videoThumb != null && videoThumb.getVisibility() != videoPreviewVisibility) {
            videoThumb.setVisibility(videoPreviewVisibility);
        }
    }

    protected boolean isLandscape() {
        // Orientation comes from the application's resources, not from this row's context.
        return Configuration.ORIENTATION_LANDSCAPE == CyteroApplication.getInstance().getResources().getConfiguration().orientation;
    }

    /**
     * Three paths. A smooth show animates the controls in. A smooth hide animates them out only
     * in landscape. A non-smooth call sets every control at once. Live shows the
     * comments button in place of the playback controls.
     */
    public void changePlaybackVisibility(boolean visibilityFlag, boolean smooth, boolean isLiveOn, boolean isLandscape) {
        // The marker follows visibilityFlag directly in all three paths.
        marker.setVisibility(visibilityFlag ? View.VISIBLE : View.INVISIBLE);

        // The smooth show always slides in the time text. Live adds the comments button only when
        // comments are enabled, and non-live adds the gradient, forward, timeline and play. Share
        // appears without animation, and only in portrait.
        if (smooth && visibilityFlag) {
            AnimUtil.show(timeText, R.anim.slide_in_up);
            if (isLiveOn) {
                if (isCommentsEnabled) {
                    AnimUtil.show(commentsButton, R.anim.slide_in_up);
                }
            } else {
                AnimUtil.show(controlsGradient, R.anim.slide_in_up);
                AnimUtil.show(forward15Button, R.anim.slide_in_up);
                AnimUtil.show(timeline, R.anim.slide_in_up);
                AnimUtil.show(togglePlayback, R.anim.slide_in_up);
            }

            if (!isLandscape) {
                shareVideoButton.setVisibility(View.VISIBLE);
            }
        } else if (smooth) {
            if (isLandscape) {
                AnimUtil.makeInvisible(controlsGradient, R.anim.slide_out_down);
                AnimUtil.makeInvisible(togglePlayback, R.anim.slide_out_down);
                // The comments button is animated out only when comments are enabled, so a
                // disabled button is left as it is.
                if (isCommentsEnabled) {
                    AnimUtil.makeInvisible(commentsButton, R.anim.slide_out_down);
                }
                AnimUtil.makeInvisible(timeText, R.anim.slide_out_down);
                AnimUtil.makeInvisible(forward15Button, R.anim.slide_out_down);
                AnimUtil.makeInvisible(timeline, R.anim.slide_out_down);

                AnimUtil.makeInvisible(shareVideoButton, R.anim.slide_out_down);
            } else {
                // In portrait, a smooth hide removes only the gradient and timeline. Play,
                // forward, time and share keep their state.
                controlsGradient.setVisibility(View.INVISIBLE);
                timeline.setVisibility(View.INVISIBLE);
            }
        } else {
            // Example, portrait, hide requested, not live: the gradient, share, comments and
            // timeline are hidden, while time, play and forward stay visible. Landscape, show,
            // live, comments on: the gradient, time and comments are visible, while play, forward,
            // timeline and share are hidden.
            controlsGradient.setVisibility(visibilityFlag ? View.VISIBLE : View.INVISIBLE);
            // In portrait, time, play and forward stay visible even when hidden is
            // requested. Live always hides play, forward and timeline.
            timeText.setVisibility(visibilityFlag || !isLandscape ? View.VISIBLE : View.INVISIBLE);
            togglePlayback.setVisibility((visibilityFlag || !isLandscape) && !isLiveOn ? View.VISIBLE : View.INVISIBLE);
            forward15Button.setVisibility((visibilityFlag || !isLandscape) && !isLiveOn ? View.VISIBLE : View.INVISIBLE);
            // Share is visible only when showing in portrait, the same rule the smooth show uses.
            shareVideoButton.setVisibility(!visibilityFlag || isLandscape ? View.INVISIBLE : View.VISIBLE);
            // && binds tighter than ||, so the button is hidden when hiding in landscape, when
            // not live, or when comments are off.
            commentsButton.setVisibility(!visibilityFlag && isLandscape || !isLiveOn || !isCommentsEnabled ? View.INVISIBLE : View.VISIBLE);
            timeline.setVisibility(visibilityFlag && !isLiveOn ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Live shows the time text as the live label in red bold. Non-live only restores white and the
     * light typeface, leaving the text and visibility as they were.
     */
    void initTimeLabel(boolean isLiveOn) {
        Context context = timeText.getContext();
        if (isLiveOn) {
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(R.string.live);
            timeText.setTextColor(ContextCompat.getColor(context, R.color.red));
            timeText.setTypeface(TypefaceUtil.getInstance().getJustLolBoldTypeface(context));
        } else {
            timeText.setTextColor(ContextCompat.getColor(context, R.color.white));
            timeText.setTypeface(TypefaceUtil.getInstance().getJustLolLightTypeface(context));
        }
    }
}
