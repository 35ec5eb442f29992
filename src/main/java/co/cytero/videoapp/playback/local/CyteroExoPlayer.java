/*
 * Plays video through an ExoPlayer SimpleExoPlayer behind the CyteroLocalPlayer contract.
 * initPlayback checks the URL, reports failures to analytics, tears down any previous player and
 * builds a fresh one, with a Widevine DRM session manager when the video item carries a DRM
 * config. It then picks a DASH, HLS or extractor media source and prepares it. A URL that fails
 * the check is swapped for a bundled asset video, and an error message is shown in the container
 * next to the video surface. Three inner listeners share the inherited playback state and the
 * quality field: StateListener drives PREPARING to PREPARED and forwards buffering, completion and
 * errors, InitListener applies the saved quality cap on first readiness, and VideoListener
 * forwards size changes.
 */
package co.cytero.videoapp.playback.local;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import co.cytero.common.data.DrmConfig;
import co.cytero.common.data.UrlCheckState;
import co.cytero.common.data.UrlUtils;
import co.cytero.common.utils.Prefs;
import co.cytero.core.analytics.AnalyticsHelper;
import co.cytero.core.analytics.FailedReason;
import co.cytero.core.api.model.Playlist;
import co.cytero.core.api.model.VideoGroup;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.util.DPLog;
import co.cytero.videoapp.R;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.data.DataProvider;
import co.cytero.videoapp.playback.closedcaptions.ClosedCaptionsManager;
import co.cytero.videoapp.playback.closedcaptions.CyteroTrackSelector;
import co.cytero.videoapp.playback.local.exoplayer.EventListenerAdapter;
import co.cytero.videoapp.playback.local.exoplayer.EventLogger;
import co.cytero.videoapp.ui.view.FailedPlaybackTextView;
import co.cytero.videoapp.util.PlaybackState;
import co.cytero.videoapp.util.PlayerUtil;

import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;
import com.google.android.exoplayer2.util.Util;

import java.util.List;

import javax.inject.Inject;

public class CyteroExoPlayer extends CyteroLocalPlayer {

    /**
     * Played in place of any URL that UrlUtils.checkUrl does not mark CORRECT, so the player still
     * has a source to prepare while the error text is shown.
     */
    public static final String STUB_VIDEO_FAIL_PLAYBACK_URL = "asset:///video/failplayback.mp4";

    /**
     * Static, so every data source factory built with useBandwidthMeter true feeds one shared
     * estimate across all instances of this class.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    /**
     * Handler() binds to the looper of the thread that first loads this class; the DRM session
     * manager posts its events through it.
     */
    private static final Handler DRM_HANDLER = new Handler();

    /**
     * Null until beforeInitPlayback creates it and null again after releasePlayer, which is why
     * the control methods check it before use.
     */
    private SimpleExoPlayer mPlayer;
    private String mUserAgent;
    /**
     * Set only between beforeInitPlayback and releasePlayer; onPlayerError reads a non-null value
     * as meaning a retry through initPlayback is still possible.
     */
    private Context mContext;

    /**
     * The listeners are created once per instance and attached to each new player that
     * createPlayer builds.
     */
    private EventLogger mEventLogger = new EventLogger();
    private StateListener mStateListener = new StateListener();
    private InitListener mInitListener = new InitListener();
    private VideoListener mVideoListener = new VideoListener();

    private Handler mMainHandler;
    private ExtractorsFactory mExtractorsFactory;
    private DataSource.Factory mMediaDataSourceFactory;

    @Inject
    public ClosedCaptionsManager mClosedCaptionsManager;

    private CyteroTrackSelector trackSelector;
    /**
     * Chosen video height in pixels, with 0 meaning automatic; createPlayer reloads it from
     * preferences, so a manual choice lasts only for the current player.
     */
    private Integer quality = null;
    /**
     * Null until the first initPlayback, so isLastUrlCheckStatusFailed reports false before any
     * check has run.
     */
    private UrlCheckState lastUrlCheckState = null;

    /**
     * Injection must run here because createPlayer hands mClosedCaptionsManager to the track
     * selector; mMainHandler binds to the constructing thread's looper and carries media source
     * events.
     */
    CyteroExoPlayer(Context context, CyteroLocalPlayer.SavedState savedState) {
        super(savedState);
        mUserAgent = Util.getUserAgent(context, "ExoDemo");

        CyteroApplication.getInstance().getAppComponent().inject(this);

        mMainHandler = new Handler();
        mExtractorsFactory = new DefaultExtractorsFactory();

    }

    @Override
    protected SimpleExoPlayer getPlayer() {
        return mPlayer;
    }

    @Override
    public boolean isAlive() {
        return mPlayer != null;
    }

    @Override
    protected void releasePlayer() {
        DPLog.itrace(TAG, 5, "Release local player");
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.removeListener(mEventLogger);
            mPlayer.removeListener(mStateListener);
            mPlayer.removeVideoListener(mVideoListener);
            mPlayer.release();
            mPlayer = null;
        }
        mContext = null;
    }

    /**
     * Requires mContext to be set, since the renderers factory reads it. A new track selector is
     * made per player and registered with the captions manager, so caption choices act on the
     * current player. A null DRM manager builds a player for clear content only.
     */
    private void createPlayer(DrmConfig drmConfig) {
        quality = Prefs.getInt(Prefs.Keys.DefaultVideoQuality, 0);
        trackSelector = new CyteroTrackSelector(mClosedCaptionsManager);
        mClosedCaptionsManager.setSelector(trackSelector);

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(mContext);

        DrmSessionManager<FrameworkMediaCrypto> drmSessionManager = null;
        if (drmConfig != null) {
            drmSessionManager = createDrmSessionManager(drmConfig);
        }

        mPlayer = ExoPlayerFactory.newSimpleInstance(renderersFactory, trackSelector,
                new DefaultLoadControl(), drmSessionManager);
        mPlayer.addListener(mInitListener);
        mPlayer.addListener(mEventLogger);
        mPlayer.addListener(mStateListener);

        mPlayer.addVideoListener(mVideoListener);
    }

    /**
     * License requests go to the config's license URL with the auth token sent as the "customdata"
     * request property. If the device lacks Widevine, the error is logged and null is returned, so
     * the player is built without DRM.
     */
    private DrmSessionManager<FrameworkMediaCrypto> createDrmSessionManager(DrmConfig drmConfig) {
        if (drmConfig == null) {
            return null;
        }
        try {
            DefaultHttpDataSourceFactory httpDataSourceFactory
                    = new DefaultHttpDataSourceFactory("user-agent");
            httpDataSourceFactory.getDefaultRequestProperties().set("customdata", drmConfig.getAuthToken());
            HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(drmConfig.getLicenseUrl(), httpDataSourceFactory);

            return new DefaultDrmSessionManager<>(
                    C.WIDEVINE_UUID,
                    FrameworkMediaDrm.newInstance(C.WIDEVINE_UUID),
                    drmCallback,
                    null,
                    DRM_HANDLER,
                    null
            );
        } catch (UnsupportedDrmException e) {
            DPLog.e("Cannot create DRM session manager", e);
            return null;
        }
    }

    /**
     * Order matters: releasePlayer clears mContext, so the new context is assigned afterwards, and
     * the data source factory and player are then built from it.
     */
    private void beforeInitPlayback(Context context, VideoItem videoItem, UrlCheckState status) {
        releasePlayer();
        mContext = context;

        mMediaDataSourceFactory = buildDataSourceFactory(true);
        DrmConfig drmConfig = videoItem != null ? videoItem.getDrmConfig() : null;
        createPlayer(drmConfig);
    }

    @Override
    public List<Format> getQualities() {
        return PlayerUtil.getQuality(trackSelector);
    }

    @Override
    public Integer getSelectedQuality() {
        return quality;
    }

    @Override
    public void selectQuality(Format format, boolean isAuto) {
        quality = isAuto || format == null ? 0 : format.height;
        bindTrackSelector(isAuto ? null : format);
    }

    /**
     * Caps the maximum video bitrate at the chosen format's bitrate, e.g. 2,500,000 bps, so the
     * selector can pick that track or any lower one but none above it. A null format lifts the cap.
     */
    private void bindTrackSelector(Format format) {
        trackSelector.setParameters(
                trackSelector
                    .getParameters()
                    .buildUpon()
                    .setMaxVideoBitrate(format != null ? format.bitrate : Integer.MAX_VALUE)
                    .build());
    }

    @Override
    public boolean isLastUrlCheckStatusFailed() {
        return lastUrlCheckState != null && UrlCheckState.CORRECT != lastUrlCheckState;
    }

    @Override
    protected void initPlayback(Context context, VideoItem videoItem, String url, String mimeType) {
        DPLog.d("initPlayback called for url: " + url);
        setPlaybackState(PlaybackState.PREPARING);
        lastUrlCheckState = UrlUtils.checkUrl(url);
        if (lastUrlCheckState != UrlCheckState.CORRECT) {
            FailedReason reason = UrlUtils.getFailedReason(lastUrlCheckState);
            if (reason != null) {
                VideoGroup channel = DataProvider.getInstance().getChannel();
                Playlist playlist = DataProvider.getInstance().getPlaylist();
                AnalyticsHelper.failedPlayback(
                        videoItem != null
                                ? videoItem
                                : DataProvider.getInstance().getCurrentVideo(),
                        channel == null ? playlist : channel,
                        reason);
            }
        }
        beforeInitPlayback(context, videoItem, lastUrlCheckState);
        MediaSource source = buildMediaSource(
                lastUrlCheckState == UrlCheckState.CORRECT
                        ? Uri.parse(url)
                        : Uri.parse(STUB_VIDEO_FAIL_PLAYBACK_URL),
                mimeType);
        // Prepares without touching playWhenReady, which a new SimpleExoPlayer leaves false, so
        // frames play only once startPlayback runs.
        mPlayer.prepare(source);
        if (UrlCheckState.CORRECT == lastUrlCheckState)
            AnalyticsHelper.onInitPlayback();

        // The error text and subtitle views live in a container beside the surface; without a
        // surface, a ViewGroup parent or that container, neither is wired for this playback.
        ViewParent parent;
        if (getVideoSurface() != null) {
            parent = getVideoSurface().getParent();
        } else {
            parent = null;
        }

        if (parent instanceof ViewGroup) {
            ViewGroup parentView = (ViewGroup) parent;
            FrameLayout extraContainer = parentView.findViewById(R.id.video_extra_container);
            if (extraContainer != null) {
                refreshErrorState(lastUrlCheckState, extraContainer);
                initSubtitlesView(extraContainer);
            }
        }
    }

    /**
     * The SubtitleView found now is captured by the lambda, so it keeps receiving cues for this
     * player; a missing view still lets cues be logged.
     */
    private void initSubtitlesView(ViewGroup extraContainer) {
        SubtitleView subtitleView = extraContainer.findViewById(R.id.subtitles);
        mPlayer.setTextOutput(cues -> {
            if (subtitleView != null) {
                subtitleView.onCues(cues);
            }
            DPLog.d("TextOutput " + (cues.size() > 0 ? String.valueOf(cues.get(0).text) : "Emty cues"));
        });
    }

    /**
     * CORRECT and any unlisted state hide the message, so a later successful playback clears an
     * error shown for an earlier one.
     */
    private void refreshErrorState(UrlCheckState urlCheckState, ViewGroup extraContainer) {
        DPLog.d("Show error state " + urlCheckState);
        FailedPlaybackTextView textView = extraContainer.findViewById(R.id.playback_failed);
        switch (urlCheckState) {
            case UNPLAYBLE:
                textView.showError(R.string.playback_failed_unplayble);
                break;

            case PRIVATE:
                textView.showError(R.string.playback_failed_private);
                break;

            case GEOBLOCKING:
                textView.showError(R.string.playback_failed_geoblocking);
                break;

            case UNAUTHORIZED:
                textView.showError(R.string.playback_failed_unauthorized);
                break;

            default:
                textView.hideError();
        }
    }

    @Override
    public void initRawLoopedPlayback(Context context, int rawId, SimpleExoPlayer.VideoListener listener) {
        beforeInitPlayback(context, null, UrlCheckState.CORRECT);

        Uri videoUri = RawResourceDataSource.buildRawResourceUri(rawId);
        final RawResourceDataSource raw = new RawResourceDataSource(context);
        try {
            raw.open(new DataSpec(videoUri));
        } catch (RawResourceDataSource.RawResourceDataSourceException e) {
            DPLog.e(e);
        }
        DataSource.Factory factory = new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                return raw;
            }
        };
        MediaSource videoSource = new ExtractorMediaSource(
                videoUri,
                factory,
                mExtractorsFactory,
                mMainHandler,
                mEventLogger);
        mPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
        mPlayer.addVideoListener(listener);
        mPlayer.setPlayWhenReady(true);
        mPlayer.prepare(videoSource);
    }

    /**
     * Returns a new {@link MediaSource} for {@code uri}.
     *
     * @param uri The content URI to play.
     * @return The new {@link MediaSource}.
     */
    private MediaSource buildMediaSource(Uri uri, String forceExt) {
        // A forceExt of "hls" or "dash", in any case, wins. Otherwise the type comes from the last
        // path segment, overridden by a non-empty "enc" query parameter; e.g. ".../play?enc=m3u8"
        // infers OTHER from "play", then HLS from ".m3u8".
        @C.ContentType int type;
        if ("hls".equalsIgnoreCase(forceExt)) {
            type = C.TYPE_HLS;
        } else if ("dash".equalsIgnoreCase(forceExt)) {
            type = C.TYPE_DASH;
        } else {
            type = Util.inferContentType(uri.getLastPathSegment());
            String enc = uri.getQueryParameter("enc");
            if (!TextUtils.isEmpty(enc)) {
                type = Util.inferContentType("." + enc);
            }
        }

        switch (type) {
            case C.TYPE_DASH:
                DefaultDashChunkSource.Factory dashChunkSourceFactory =
                        new DefaultDashChunkSource.Factory(mMediaDataSourceFactory);
                // The DASH manifest and segments are retried up to 3 times before an error is
                // raised.
                return new DashMediaSource.Factory(dashChunkSourceFactory, mMediaDataSourceFactory)
                        .setMinLoadableRetryCount(3)
                        .createMediaSource(uri);
            case C.TYPE_HLS:
                DPLog.dt(TAG, "HLS source: [%s]", uri);
                // The 0 is the minimum loadable retry count, so HLS uses the library's default
                // retry behaviour; load events go to mEventLogger on the main handler.
                return new HlsMediaSource(uri, mMediaDataSourceFactory, 0, mMainHandler, mEventLogger);
            case C.TYPE_OTHER:
                DPLog.dt(TAG, "OTHER source: [%s]", uri);
                // Progressive files such as MP4, including the stub asset, are handled here with
                // the default extractors.
                return new ExtractorMediaSource(
                        uri,
                        mMediaDataSourceFactory, mExtractorsFactory, 0, mMainHandler,
                        mEventLogger, null, ExtractorMediaSource.DEFAULT_LOADING_CHECK_INTERVAL_BYTES);
            // Any other inferred type, such as Smooth Streaming, throws out of initPlayback to its
            // caller after the player has already been rebuilt.
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }


    /**
     * Returns a new DataSource factory.
     *
     * @param useBandwidthMeter Whether to set {@link #BANDWIDTH_METER} as a listener to the new
     *                          DataSource factory.
     * @return A new DataSource factory.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        // Passes the shared meter or null to the overload that builds the factory.
        return buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    /**
     * Returns a new DataSource factory.
     *
     * @param bandwidthMeter The DefaultBandwidthMeter to obtain and pass to the newly created
     *                       DataSource, or null.
     * @return A new DataSource factory.
     */
    private DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // DefaultDataSourceFactory serves file, asset and content URIs itself and sends http(s)
        // URIs to the HTTP factory, which is how the asset stub and network streams share one
        // factory; mContext must be non-null here.
        return new DefaultDataSourceFactory(mContext, bandwidthMeter,
                buildHttpDataSourceFactory(bandwidthMeter));
    }

    /**
     * Returns a new HttpDataSource factory.
     *
     * @param bandwidthMeter The DefaultBandwidthMeter to obtain and pass to the newly created
     *                       DataSource factory, or null.
     * @return A new HttpDataSource factory.
     */
    private HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // Network requests carry the user agent built in the constructor, and transfers report to
        // the meter when one is given.
        return new DefaultHttpDataSourceFactory(mUserAgent, bandwidthMeter);
    }

    @Override
    protected void startPlayback() {
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    protected void stopPlayback() {
        if (mPlayer != null) {
            releasePlayer();
        }
    }

    @Override
    protected void pausePlayback() {
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    protected void seekPlaybackTo(long position) {
        if (mPlayer != null) {
            mPlayer.seekTo(position);
        }
    }

    @Override
    protected void seekToLiveEdge() {
        if (mPlayer != null) {
            mPlayer.seekToDefaultPosition();
        }
    }

    @Override
    public void setPlaybackSurface(SurfaceView videoSurface) {
        if (mPlayer != null) {
            mPlayer.setVideoSurfaceView(videoSurface);
        }
    }

    @Override
    public long getCurrentPosition() {
        if (mPlayer == null) {
            return 0;
        } else {
            return mPlayer.getCurrentPosition();
        }
    }

    @Override
    public long getDuration() {
        if (mPlayer == null) {
            return 0;
        } else {
            return mPlayer.getDuration();
        }
    }

    @Override
    public void getSubtitles() {
        mPlayer.getCurrentManifest();
    }

    @Override
    public void onIMAAdsLoaded(AdsManager adsManager) {
    }

    private class StateListener extends EventListenerAdapter {
        /**
         * Starts at 0, which matches no Player state, so the first READY after creation is never
         * counted as a resume.
         */
        int lastPlaybackState = 0;

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            DPLog.checkpoint(TAG);
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            DPLog.it(TAG, "onLoadingChanged: [%s]", isLoading);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            DPLog.it(TAG, "onPlayerStateChanged: [%s]", playbackStateToString(playbackState));
            switch (playbackState) {
                case Player.STATE_READY:
                    if (mPlaybackState == PlaybackState.PREPARING) {
                        setPlaybackState(PlaybackState.PREPARED);
                        if (mOnPreparedListener != null) {
                            mOnPreparedListener.onPrepared();
                        }
                    }
                    if ((lastPlaybackState == Player.STATE_BUFFERING || lastPlaybackState == Player.STATE_IDLE)
                            && getPlayer() != null && getPlayer().getPlayWhenReady()) {
                        AnalyticsHelper.videoPlayingResumed();
                    }
                    if (mBufferingListener != null) {
                        mBufferingListener.onBufferingStateChanged(false);
                    }
                    break;
                case Player.STATE_BUFFERING:
                    AnalyticsHelper.videoPlayingPaused();
                    if (mBufferingListener != null) {
                        mBufferingListener.onBufferingStateChanged(true);
                    }
                    break;
                case Player.STATE_ENDED:
                    // Sends final position and duration so analytics can tell how far the viewer
                    // got.
                    AnalyticsHelper.videoPlayingCompleted(mPlayer.getCurrentPosition(), mPlayer.getDuration());
                    if (mOnCompletionListener != null) {
                        mOnCompletionListener.onCompletion();
                    }
                    break;
                default:
                    // do nothing
            }

            lastPlaybackState = playbackState;
        }

        @SuppressWarnings("SwitchIntDef")
        private String playbackStateToString(int playbackState) {
            switch (playbackState) {
                case Player.STATE_IDLE:
                    return "IDLE";
                case Player.STATE_BUFFERING:
                    return "BUFFERING";
                case Player.STATE_ENDED:
                    return "ENDED";
                case Player.STATE_READY:
                    return "READY";

                default:
                    return "Unknown state: " + playbackState;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            if (mOnErrorListener != null && mOnErrorListener.handleError(error)) {
                // so nothing else to do
            } else {
                if (mContext != null) {
                    initPlayback(mContext, null, "video/unplayable",
                            null);
                } else if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion();
                }
            }
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            DPLog.checkpoint();
        }
    }

    /**
     * Registered before StateListener in createPlayer; ExoPlayer notifies listeners in the order
     * they were added, so this still sees PREPARING on the first READY. The quality field is tried
     * first, then the stored default, with 0 meaning no cap.
     */
    private class InitListener extends EventListenerAdapter {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case Player.STATE_READY:
                    if (mPlaybackState == PlaybackState.PREPARING) {
                        Integer defaultQuality = Prefs.getInt(Prefs.Keys.DefaultVideoQuality, 0);
                        if (quality != null && quality > 0) {
                            bind(quality);
                        } else if (defaultQuality != null  && defaultQuality > 0) {
                            bind(defaultQuality);
                        }
                    }
                    break;
            }
        }

        /**
         * Does nothing without a selector or its parameters. PlayerUtil.findQuality matches the
         * height, e.g. 720, against the tracks now on offer, and when no format matches, the
         * bitrate cap is left as it was.
         */
        private void bind(int quality) {
            if (trackSelector == null) return;
            if (trackSelector.getParameters() == null) return;
            List<Format> qualities = getQualities();
            Format bindQuality = PlayerUtil.findQuality(quality, qualities);
            if (bindQuality != null) {
                bindTrackSelector(bindQuality);
            }
        }
    }

    /**
     * Forwards only width and height; rotation and pixel ratio are dropped.
     */
    private class VideoListener implements SimpleExoPlayer.VideoListener {

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            if (mOnVideoSizeChangedListener != null) {
                mOnVideoSizeChangedListener.onVideoSizeChanged(width, height);
            }
        }

        @Override
        public void onRenderedFirstFrame() {
            // do nothing
        }
    }

}
