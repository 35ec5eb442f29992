/*
 * Full-screen leanback video player that plays one item from the cache and then decides what comes
 * next. onCreate resolves the video, channel and series from intent extras, picks a play-next
 * strategy, and builds and initialises a TVPlaybackManager. The strategy later calls back through
 * IVideoQueueHandler to load the next video or to leave when the queue ends. Ad state events
 * control the loading spinner and the controls overlay, and the manager's playing state drives the
 * keep-screen-on window flag. Lifecycle calls are forwarded to the manager's UI connector, and
 * onDestroy releases subscriptions, ads, the strategy and audio focus.
 */
package co.cytero.tvapp.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v17.leanback.app.VideoSupportFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import co.cytero.common.cache.ICacheRepository;
import co.cytero.common.data.IDataRepository;
import co.cytero.common.playback.tv.TVPlaybackManager;
import co.cytero.common.playback.tv.TVPlaybackManagerCallback;
import co.cytero.core.analytics.AnalyticsHelper;
import co.cytero.core.analytics.FailedReason;
import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.VideoGroup;
import co.cytero.core.api.model.VideoItem;
import co.cytero.core.util.DPLog;
import co.cytero.core.util.PlaybackInfoState;
import co.cytero.tvapp.ui.playback.IVideoQueueHandler;
import co.cytero.tvapp.ui.playback.PlayNextEpisodeState;
import co.cytero.tvapp.ui.playback.PlayNextState;
import co.cytero.tvapp.ui.playback.PlayNextVideoFromChannelState;
import co.cytero.tvapp.ui.playback.UndefinedState;
import co.cytero.videoapp.CyteroApplication;
import co.cytero.videoapp.ads.AdsState;
import co.cytero.videoapp.ads.IAdsManager;
import co.cytero.videoapp.ads.UIEvent;

import com.google.android.youtube.player.YouTubeIntents;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Inject;

public class VideoConsumptionExampleFragment extends VideoSupportFragment implements IVideoQueueHandler {
    public static final String TAG = "VideoConsumption";
    @Inject
    public IDataRepository mDataRepository;
    @Inject
    public ICacheRepository mCacheRepository;
    @Inject
    public IAdsManager mAdsManager;
    /**
     * Holds the playing-state and ads-state subscriptions; both stay active until onDestroy clears
     * them.
     */
    private CompositeDisposable mDisposeOnDestroy = new CompositeDisposable();
    
    private TVPlaybackManager mPlaybackManager;
    private PlayNextState mPlayNextState;
    private VideoItem mVideoItem;
    private VideoItem mSeries;
    private Channel mChannel;
    /**
     * Last state reported by the ads manager. It is null until the first event, and null lets the
     * controls overlay show.
     */
    private AdsState mLastAdsState;
    /**
     * A no-op listener, kept in a field so the same object can be passed to requestAudioFocus and
     * later to abandonAudioFocus.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = focusChange -> { };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection must run first, because the cache repository used on the next lines is an
        // injected field.
        CyteroApplication.getInstance().getAppComponent().inject(this);
        Intent intent = getActivity().getIntent();
        mVideoItem = mCacheRepository.getItemByUid(intent.getStringExtra("videoUid"));
        mChannel = mCacheRepository.getChannelByUid(intent.getStringExtra("channelId"));
        String seriesUid = intent.getStringExtra("seriesUid");
        
        // An explicit seriesUid extra wins; otherwise the series is looked up from the video's own
        // series uid, if it has one.
        if(seriesUid != null) {
            mSeries = mCacheRepository.getItemByUid(seriesUid);
        }
        else if (mVideoItem.getSeriesUid() != null) {
            mSeries = mCacheRepository.getItemByUid(mVideoItem.getSeriesUid());
        }
        
        // The episode queue is used only when the intent named a series, so a series found only
        // through the video does not count. Continuation from the channel is used when isVideo is
        // set, and UndefinedState in every other case.
        if(seriesUid != null) {
            mPlayNextState = new PlayNextEpisodeState(this, mSeries, mCacheRepository.getSeriesEpisodes(seriesUid), mVideoItem);
        }
        else if(intent.getBooleanExtra("isVideo", false)) {
            mPlayNextState = new PlayNextVideoFromChannelState(this, mChannel, mVideoItem, mCacheRepository);
        }
        else {
            mPlayNextState = new UndefinedState(this);
        }
        
        // The live flag comes from the first video; initRequired reuses this same manager for
        // later items without recreating it.
        mPlaybackManager = new TVPlaybackManager(this, mVideoItem.isLiveEvent());
        mPlaybackManager.setPlaybackManagerCallback(new TVPlaybackManagerCallback() {
            @Override
            public void handleYoutubeVideo(VideoItem item, VideoGroup group) {
                // YouTube sources are not played here. The YouTube app is launched with the source
                // uid (an empty string if the uid is null), and this player's activity finishes
                // whether or not that launch works.
                if (item != null && item.getSource() != null) {
                    String videoUid = item.getSource().getUid();
                    Intent intent = YouTubeIntents.createPlayVideoIntentWithOptions(getActivity(), videoUid != null ? videoUid : "", true, true);

                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        DPLog.e(ex);
                        // If no app can handle the intent, the failure is logged and reported to
                        // analytics as unplayable.
                        AnalyticsHelper.failedPlayback(item, group, FailedReason.UNPLAYBLE);
                    }                   
                    getActivity().finish();
                }
            }

            @Override
            public void goToNextVideo() {
                mPlayNextState.playNext();
            }
        });

        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested for the music stream; a refusal is only logged, and playback still
        // starts.
        int res = audioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (res != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.w(TAG, "video player cannot obtain audio focus!");
        }
        // true marks the first load; later loads through initRequired pass false.
        initPlaybackManager(true);
        setBackgroundType(BG_LIGHT);
        // Observed on the main thread because window flags must be changed from the UI thread.
        mDisposeOnDestroy.add(mPlaybackManager.onPlayingStateChanged().observeOn(AndroidSchedulers.mainThread()).subscribe(this::changeKeepScreenOnFlag));
    }

    @Override
    public void onQueueCompleted() {
        // When the play-next strategy runs out of items, the screen leaves as if Back had been
        // pressed.
        getActivity().onBackPressed();
    }

    @Override
    public void initRequired(VideoItem video) {
        mVideoItem = video;
        sendPlaybackPageEvent(mVideoItem);
        initPlaybackManager(false);
    }
     
    private void initPlaybackManager(boolean initialInit) {
        mPlaybackManager.init(mVideoItem, mChannel, initialInit);
    }

    @Override
    public void onResume() {
        super.onResume();
        sendPlaybackPageEvent(mVideoItem);
    }

    private void sendPlaybackPageEvent(VideoItem video) {
        // The channel and series stay those resolved in onCreate, even after initRequired has
        // switched to another video.
        PlaybackInfoState.VideoInfo videoInfo = new PlaybackInfoState.VideoInfo(video, mChannel, mSeries);

        AnalyticsHelper.sendPlaybackEvent(videoInfo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mDisposeOnDestroy.add(
                mAdsManager.onAdsStateChanged().subscribe(state -> {
                    DPLog.d("TVScreen Ads state changed " + state);
                    mLastAdsState = state;
                    // LOADING shows the spinner and LOADED hides it; CONTENT_PAUSE_REQUESTED hides
                    // the controls without animation. Any other state changes nothing on screen
                    // but is still stored for showControlsOverlay.
                    switch (state) {
                        case LOADING:{
                            setLoadingProgressVisible(true);
                            break;
                        }
                        case LOADED: {
                            setLoadingProgressVisible(false);
                            break;
                        }
                        case CONTENT_PAUSE_REQUESTED: {
                            hideControlsOverlay(false);
                            break;
                        }
                    }
                })
        );
        return view;
    }

    private void setLoadingProgressVisible(boolean visible) {
        if(visible) getProgressBarManager().show();
        else getProgressBarManager().hide();
    }

    @Override
    public void showControlsOverlay(boolean runAnimation) {
        // The overlay stays hidden while an ad is loading, loaded or has paused content. For
        // example, after LOADED a key press does not bring up the controls until a later state
        // arrives.
        if(mLastAdsState != AdsState.LOADING && mLastAdsState != AdsState.LOADED && mLastAdsState != AdsState.CONTENT_PAUSE_REQUESTED) {
            super.showControlsOverlay(runAnimation);
        }
    }

    @Override
    public void onPause() {
        mPlaybackManager.getUiConnector().onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        mPlaybackManager.getUiConnector().onStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        mPlaybackManager.getUiConnector().onDestroyView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Subscriptions are disposed first, so no late ads or playing-state event reaches a
        // fragment that is being torn down.
        mDisposeOnDestroy.clear();
        mAdsManager.onUiEvent(UIEvent.ACTIVITY_DESTROYED);
        mPlaybackManager.getUiConnector().onDestroy();
        mPlayNextState.release();
        ((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(mAudioFocusListener);
        super.onDestroy();
    }

    // ignore video sizes with a zero dimension
    @Override
    protected void onVideoSizeChanged(int width, int height) {
        if( width == 0 || height == 0 ) return;
        super.onVideoSizeChanged(width, height);
    }

    /**
     * The screen stays on only while the manager reports playing; pausing clears the flag so the
     * TV may sleep.
     */
    private void changeKeepScreenOnFlag(boolean value) {
        if (value) {
            requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
