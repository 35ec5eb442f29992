/*
 * Binds a queue of video items from a DataProvider into portrait rows of a RecyclerView, and
 * leaves playback, rating, surface handling and click actions to subclasses through abstract
 * hooks. A full bind sets the title or ads state, thumbnail, shade, moment tag and live-event
 * controls. A bind with payloads refreshes only the shade, the playback controls or the ads mode.
 * For the current row, updateControlsAndPlayback registers the holder as the current view holder,
 * hands its surface to the subclass and wires the seek, share and playback listeners. Nothing is
 * bound while the fragment is inactive, and the shade flag affects later binds.
 */
package co.cytero.videoapp.ui.fragment.videos.adapter;

import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import co.cytero.core.api.model.VideoItem;
import co.cytero.core.util.DPLog;
import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.data.DataProvider;
import co.cytero.videoapp.ui.fragment.videos.Callbacks;
import co.cytero.videoapp.ui.util.ViewUtil;
import co.cytero.videoapp.ui.view.VideoSurfaceView;
import co.cytero.videoapp.util.AnimUtil;
import co.cytero.videoapp.util.FormatUtil;
import co.cytero.videoapp.util.LogTags;

import java.util.List;

public abstract class VideosAdapter extends RecyclerView.Adapter<VideoViewHolder> {
    private static final String TAG = VideosAdapter.class.getSimpleName();

    /**
     * Payload markers read by the three-argument onBindViewHolder;
     * PAYLOAD_UPDATE_SHADE_AND_PLAYBACK triggers both the shade refresh and the controls refresh.
     */
    public static final String PAYLOAD_UPDATE_ADS_MODE = "ads_mode";
    public static final String PAYLOAD_UPDATE_PLAYBACK = "playback";
    public static final String PAYLOAD_UPDATE_SHADE = "shade";
    public static final String PAYLOAD_UPDATE_SHADE_AND_PLAYBACK = "shade_and_playback";
    public static final String PAYLOAD_UPDATE_RATE = "rate";
    private RateCallbacks mRateCallbacks;
    /**
     * Supplies the current video index during full binds and is handed to every new holder, so it
     * must be set for as long as rows are still being created or bound.
     */
    private VideoViewCallbacks mVideoViewCallbacks;

    /**
     * Starts true, so non-current rows are shaded until a subclass turns this off.
     */
    private boolean mShadeInactiveVideos = true;

    // Timeline positions are in seconds, playback positions in milliseconds
    private static final int TIMELINE_FACTOR = 1000;

    public VideosAdapter(RateCallbacks callbacks, VideoViewCallbacks videoViewCallbacks) {
        mRateCallbacks = callbacks;
        mVideoViewCallbacks = videoViewCallbacks;
    }

    public boolean areInactiveVideosShaded() {
        return mShadeInactiveVideos;
    }

    public void setShadeInactiveVideos(boolean shadeInactiveVideos) {
        mShadeInactiveVideos = shadeInactiveVideos;
    }

    public abstract Callbacks getCallbacks();
    public abstract void requestVideoInfoIfNeeded(int position, IBindVideoItemFunction bindFunction);
    public abstract void fetchRating(VideoItem videoItem, VideoViewHolder videoViewHolder, int position);
    public abstract void setCurrentVideoViewHolder(VideoViewHolder videoViewHolder);
    public abstract VideoViewHolder getCurrentVideoViewHolder();
    public abstract boolean isPreparing();
    public abstract void sendVideoSurfaceUpdate(int position, VideoSurfaceView videoSurfaceView);
    public abstract boolean isShowChannelThumbnails();
    public abstract View.OnClickListener onGoToVideoClickListener(int videoIndex);
    public abstract View.OnClickListener onInfoClicked(int videoIndex, VideoItem videoItem);
    public abstract View.OnClickListener onInactiveAreaClickListener();
    protected abstract void onStartTrackingTouch();
    protected abstract void onStopTrackingTouch();
    public abstract boolean isAdsMode();
    public abstract void onVideoContainerClicked();
    public abstract void onTogglePlaybackClicked();
    public abstract void applyKeepScreenOn();
    public abstract void shareVideo(VideoItem videoItem);
    protected abstract boolean isFragmentActive();
    protected abstract void onLiveChatClick();
    public abstract void bindLandscapeItem(VideoItem item, VideoViewHolder videoViewHolder, int videoIndex);

    public abstract DataProvider getData();

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Every row inflates the portrait layout whatever the viewType; landscape differences are
        // applied later in binding through refreshByOrientation and bindLandscapeItem.
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.item_video_port, viewGroup, false);

        return new VideoViewHolder(view, mVideoViewCallbacks);
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position, List<Object> payloads) {
        // While the fragment is inactive the call returns early, so the row keeps whatever it
        // showed before.
        if (!isFragmentActive()) {
            return;
        }

        // An empty payload list means a full rebind. Otherwise only the named parts change: for
        // example, the payload list ["shade_and_playback"] runs the animated updateShade and
        // updateControlsAndPlayback but not updateAdsMode.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            if (payloads.contains(PAYLOAD_UPDATE_SHADE) || payloads.contains(PAYLOAD_UPDATE_SHADE_AND_PLAYBACK)) {
                updateShade(holder, position, true);
            }

            if (payloads.contains(PAYLOAD_UPDATE_SHADE_AND_PLAYBACK) || payloads.contains(PAYLOAD_UPDATE_PLAYBACK)) {
                updateControlsAndPlayback(holder, position);
            }

            if (payloads.contains(PAYLOAD_UPDATE_ADS_MODE)) {
                updateAdsMode(holder, position);
            }

            // The orientation layout is refreshed after every partial update, whatever the
            // payload.
            VideoItem videoItem = getData().getQueuedVideo(position);

            holder.refreshByOrientation(videoItem.isLiveEvent());
        }
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        final VideoItem videoItem = getData().getQueuedVideo(position);

        // Runs first so the title is set to either the ads string or the item's HTML title before
        // the rest of the row.
        updateAdsMode(holder, position);

        holder.videoThumb.setLogSubject(String.format("video [%d] preview portrait", position));
        holder.videoThumb.showImage(videoItem.getThumb());

        // Holders are recycled, so the error and subtitle left over from a previous row are
        // cleared here.
        holder.mFailedPlaybackView.hideError();
        holder.mSubtitleView.setVisibility(View.GONE);

        holder.videoSurface.setTag("" + position);

        // This comes from the view callbacks' index, while the partial-update helpers ask
        // getData().isCurrentIndex instead.
        final boolean currentVideo = position == mVideoViewCallbacks.getCurrentVideoIndex();

        holder.updateCastingMessage(currentVideo, false);

        if (currentVideo) {
            applyKeepScreenOn();
            mVideoViewCallbacks.onVideoUpdated();
        } else {
            // Non-current rows hide their controls but keep the time text visible, and show the
            // not-playing toggle image.
            holder.controlsGradient.setVisibility(View.INVISIBLE);
            holder.shareVideoButton.setVisibility(View.INVISIBLE);
            holder.togglePlayback.setVisibility(View.INVISIBLE);
            holder.timeText.setVisibility(View.VISIBLE);
            holder.forward15Button.setVisibility(View.INVISIBLE);
            holder.timeline.setVisibility(View.INVISIBLE);
            holder.updateTogglePlaybackImage(false);
        }

        // The current row is never shaded; other rows are shaded only while shading is enabled.
        if (mShadeInactiveVideos) {
            holder.updateShade(position, !currentVideo, currentVideo, false);
        } else {
            holder.updateShade(position, false, currentVideo, false);
        }

        holder.info.setOnClickListener(onInfoClicked(position, videoItem));
        // Opens live chat only when the data's current video, not necessarily this row's item, is
        // a live event.
        holder.commentsButton.setOnClickListener(view -> {
            VideoItem item = getData().getCurrentVideo();
            if (item != null && item.isLiveEvent()) {
                onLiveChatClick();
            }
        });

        // Moments show their tag and a time marker formatted from seconds and hide the thumbnail;
        // the tag scrolls only on the current row.
        if (videoItem.isMoment()) {
            holder.tag.setText(videoItem.getTag());
            holder.timeMarker.setText(FormatUtil.formatTimeInSec(videoItem.getTimeMarker()));
            holder.momentTagContainer.setVisibility(View.VISIBLE);
            holder.setVideoThumbVisibility(position, false);

            if (currentVideo) {
                holder.tag.startScroll();
            } else {
                holder.tag.stopScroll();
            }
        } else {
            holder.momentTagContainer.setVisibility(View.GONE);
        }

        // Runs before the live-event block below, which then overrides some of the control
        // visibilities it leaves.
        updateControlsAndPlayback(holder, position);

        holder.root.setOnClickListener(onInactiveAreaClickListener());
        // A tap on the shade jumps to this row's video, while taps on the rest of the row go to
        // the inactive-area listener.
        holder.shade.setOnClickListener(onGoToVideoClickListener(position));
        holder.refreshByOrientation(videoItem.isLiveEvent());

        // Landscape extras are applied after the portrait bind, so they can override it.
        if (isLandscape()) {
            bindLandscapeItem(videoItem, holder, position);
        }

        // The current live event hides the playback, seek and gradient controls, and shows
        // comments only if the holder has them enabled; every other row has the comments button
        // GONE.
        if (videoItem.isLiveEvent() && currentVideo) {
            holder.togglePlayback.setVisibility(View.INVISIBLE);
            holder.forward15Button.setVisibility(View.INVISIBLE);
            holder.commentsButton.setVisibility(holder.isCommentsEnabled ? View.VISIBLE: View.INVISIBLE);
            holder.controlsGradient.setVisibility(View.INVISIBLE);
        } else {
            holder.commentsButton.setVisibility(View.GONE);
        }

        holder.initTimeLabel(videoItem.isLiveEvent() && currentVideo);
    }

    private boolean isLandscape() {
        // Orientation is read from the application's resources, not from the RecyclerView's
        // context.
        Configuration config = CyteroApplication.getInstance().getResources().getConfiguration();
        return Configuration.ORIENTATION_LANDSCAPE == config.orientation;
    }

    private void updateAdsMode(VideoViewHolder holder, int position) {
        VideoItem videoItem = getData().getQueuedVideo(position);

        // A row counts as an ad if its item is an ad, or if ads mode is on and it is the current
        // index. Example: with ads mode on and current index 2, row 2 is an ad, and row 3 is one
        // only if its own item is.
        boolean isAds = (isAdsMode() && getData().getCurrentVideoIndex() == position) || videoItem.isAds();

        if (isAds) {
            holder.title.setText(R.string.ads_video_title);
            // The container is disabled and the locker faded in, so taps do not reach the video
            // while an ad shows.
            holder.videoContainer.setEnabled(false);
            holder.setControlsShaded(true);
            AnimUtil.showWithFade(holder.adsLocker);
        } else {
            ViewUtil.showHtmlText(holder.title, videoItem.getTitle());
            holder.videoContainer.setEnabled(true);
            holder.setControlsShaded(false);
            AnimUtil.hideWithFade(holder.adsLocker);
        }
    }

    private void updateShade(VideoViewHolder holder, int position, boolean animate) {
        boolean isCurrent = getData().isCurrentIndex(position);
        holder.updateShade(position, mShadeInactiveVideos && !isCurrent, isCurrent, animate);
        holder.updateCastingMessage(isCurrent, false);
    }

    private void updateControlsAndPlayback(VideoViewHolder holder, int position) {
        final VideoItem videoItem = getData().getQueuedVideo(position);
        final boolean isCurrent = getData().isCurrentIndex(position);

        if (isCurrent) {
            // Captured before setCurrentVideoViewHolder overwrites it, so the playback-state
            // update is requested only when no current holder was set before.
            final boolean wasNoViewHolder = getCurrentVideoViewHolder() == null;

            setCurrentVideoViewHolder(holder);

            DPLog.dt(LogTags.PLAYBACK, "Current video view holder: [%s]", holder);

            sendVideoSurfaceUpdate(position, holder.videoSurface);

            // The rating is fetched only while it is still unknown.
            if (!videoItem.isRatingKnown()) {
                fetchRating(videoItem, holder, position);
            }

            setupCurrentItemEvents(holder, videoItem);

            if (wasNoViewHolder) {
                if (getCallbacks() != null) {
                    getCallbacks().onPlaybackStateUpdateNeeded();
                }
            }
        } else {
            holder.timeline.setVisibility(View.INVISIBLE);
            holder.controlsGradient.setVisibility(View.INVISIBLE);
            holder.shareVideoButton.setVisibility(View.INVISIBLE);
        }

        // When a playlist is selected, video info is requested per position with a bind function
        // that reuses this adapter's orientation check.
        if (getData().isPlaylistSelected()) {
            requestVideoInfoIfNeeded(position, new BindVideoItemFunction(position, holder) {
                @Override
                protected boolean isLandscape() {
                    return VideosAdapter.this.isLandscape();
                }
            });
        }

        // The current row shows the spinner while preparing and other rows hide it; if the current
        // row is not preparing, its spinner is left as it is.
        if (holder.progress.getVisibility() != View.VISIBLE && isCurrent && isPreparing()) {
            holder.progress.setVisibility(View.VISIBLE);
        } else if (!isCurrent) {
            holder.progress.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return getData().getQueueSize();
    }

    private void setupCurrentItemEvents(VideoViewHolder holder, VideoItem videoItem) {
        holder.videoContainer.setOnClickListener(view -> onVideoContainerClicked());
        holder.togglePlayback.setOnClickListener(view -> onTogglePlaybackClicked());
        // 15000 ms is a 15-second forward seek.
        holder.forward15Button.setOnClickListener(view -> getCallbacks().onSeekBy(15000));
        holder.shareVideoButton.setOnClickListener((view -> shareVideo(videoItem)));
        holder.timeline.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress changes made by code are ignored, so only user drags cause a seek.
                if (!fromUser) {
                    return;
                }

                // Timeline progress is in seconds, so a progress of 90 seeks to 90000 ms.
                if (getCallbacks() != null) getCallbacks().onSeekTo(timelineToMillis(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                DPLog.d("onStartTrackingTouch");
                VideosAdapter.this.onStartTrackingTouch();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                DPLog.d("onStopTrackingTouch");
                VideosAdapter.this.onStopTrackingTouch();
            }
        });
    }

    /**
     * Drops both callback references.
     */
    public void clearCallbacks() {
        mRateCallbacks = null;
        mVideoViewCallbacks= null;
    }

    @Override
    public void onViewDetachedFromWindow(VideoViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        // The thumbnail drawable is released on detach; the next full bind loads it again through
        // showImage.
        holder.videoThumb.setImageDrawable(null);
    }

    private int timelineToMillis(int timelinePosition) {
        // For example, a timeline position of 42 becomes 42000.
        return timelinePosition * TIMELINE_FACTOR;
    }
}
