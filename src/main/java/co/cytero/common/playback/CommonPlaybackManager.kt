/*
 * Drives an ExoPlayer container for one video item at a time and ties it to ads, analytics and
 * watch history. init() reports the previous video as stopped, optionally applies a channel's ads
 * config, then asks PrepareManager to resolve the item. On the main thread it builds a media
 * source and prepares the player. When the player reports PREPARED, the duration is recorded and
 * either the ads manager takes over or play() is called. Ads-state events pause, resume or advance
 * playback, and completion saves progress and may advance. All subscriptions live in
 * compositeDisposable until clear().
 */
package co.cytero.common.playback

import co.cytero.common.data.ExceptionType
import co.cytero.common.data.LoadUrlException
import co.cytero.core.analytics.AnalyticsHelper
import co.cytero.core.analytics.FailedReason
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.ImaVideoGroup
import co.cytero.core.api.model.VideoGroup
import co.cytero.core.api.model.VideoItem
import co.cytero.core.util.DPLog
import co.cytero.videoapp.ads.AdsState

import com.google.android.exoplayer2.SimpleExoPlayer

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

@Suppress("UNCHECKED_CAST")
abstract class CommonPlaybackManager<T : PlaybackManagerCallback> : BasePlaybackManager() {
    protected var compositeDisposable = CompositeDisposable()

    private val mPlayerContainer = ExoPlayerContainer()
    private val mMediaSourceGenerator = MediaSourceGenerator()
    protected var mVideoItem: VideoItem? = null
    protected var mVideoGroup: VideoGroup? = null
    /**
     * Set by onPlaybackCompleted and reset by onPlaybackProgress. It blocks an ads resume request
     * from restarting finished content and stops forcePause from overwriting the saved progress.
     */
    private var isCompleted = false
    protected var mPlaybackManagerCallback: T? = null
        private set

    protected fun initWithPlayer(block: (player: SimpleExoPlayer) -> Unit) {
        mPlayerContainer.initWithPlayer(block)
    }

    open fun onPlayerError() {
        AnalyticsHelper.failedPlayback(mVideoItem, mVideoGroup, FailedReason.UNPLAYBLE)
    }

    /**
     * mAdsManager is already injected here because BasePlaybackManager's init block runs before
     * this one.
     */
    init {
        compositeDisposable.add(mPlayerContainer.onPlayerState(PlayerState.PREPARED).subscribe(Consumer { onPlaybackPrepared() }))

        compositeDisposable.add(mAdsManager.onAdsStateChanged().subscribe(Consumer { adsState ->
            DPLog.d("Ads state changed $adsState, isPlaybackCompleted $isCompleted")
            when (adsState) {
                AdsState.CONTENT_PAUSE_REQUESTED -> pause()
                AdsState.CONTENT_RESUME_REQUESTED -> if (!isCompleted) play()
                AdsState.CONTENT_AND_ADS_COMPLETED -> goToNextVideo()
                else -> Any()
            }
        }))

        compositeDisposable.add(
            onPlayerEvent(EventType.ERROR)
                .subscribe(Consumer { onPlayerError() })
        )
    }

    fun init(videoItem: VideoItem, videoGroup: VideoGroup, resetAdsConfig: Boolean) {
        // Runs before mVideoItem is replaced, so the stop report uses the position and duration of
        // whatever the player currently holds.
        AnalyticsHelper.videoPlayingStopped(getConnector().getPlayerConnector().getCurrentPosition(), getConnector().getPlayerConnector().getDuration(), true)

        mVideoItem = videoItem
        mVideoGroup = videoGroup

        // Only Channel groups carry an ads config; for other groups the current config is left
        // unchanged.
        if (resetAdsConfig) {
            (videoGroup as? Channel)?.let {
                mAdsManager.setVideosGroupAdsConfig(it.adsConfig, false)
            }
        }
        compositeDisposable
            .add(
                mPrepareManager.prepare(videoItem)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer {
                        // The prepared item, not the argument, becomes mVideoItem through
                        // initPlayer, and its url and urlType must both be non-null.
                        initPlayer(it, videoGroup, it.url!!, it.urlType!!)
                    }, Consumer { throwable ->
                        if (throwable is LoadUrlException) handleError(throwable)
                        else DPLog.e(throwable)
                    })
            )
    }

    open protected fun initPlayer(videoItem: VideoItem, videoGroup: VideoGroup, sourcePath: String, urlType: String) {
        mVideoItem = videoItem
        mVideoGroup = videoGroup
        mPlayerContainer.prepare(mMediaSourceGenerator.generate(sourcePath, urlType))
    }

    fun onPlayerEvent(eventType: EventType? = null): Observable<PlayerEvent> =
        mPlayerContainer.onPlayerEvent(eventType)

     /**
      * Maps each load failure type to an analytics reason. YOUTUBE is only logged here for
      * subclasses to override, and a throwable that is not a LoadUrlException does nothing.
      */
     open fun handleError(throwable: Throwable) {
        val exceptionType = (throwable as? LoadUrlException)
            ?.exceptionType

        exceptionType?.let {
            when (it) {
                ExceptionType.PRIVATE,
                ExceptionType.LOGIN_REQUIRED ->
                    AnalyticsHelper.failedPlayback(mVideoItem, mVideoGroup, FailedReason.PRIVATE)

                ExceptionType.GEOBLOCKED ->
                    AnalyticsHelper.failedPlayback(mVideoItem, mVideoGroup, FailedReason.GEOBLOCKING)

                ExceptionType.UNPLAYABLE ->
                    AnalyticsHelper.failedPlayback(mVideoItem, mVideoGroup, FailedReason.UNPLAYBLE)
                ExceptionType.YOUTUBE -> DPLog.d("Ignored failed playback \"$it\" - should be handled in subClasses")
                else -> {
                }
            }
        }
    }

    /**
     * play() is skipped only when the group is an ImaVideoGroup, an ads container exists and
     * onVideoPrepared returns true; in that case the ads manager starts content through
     * CONTENT_RESUME_REQUESTED.
     */
    protected open fun onPlaybackPrepared() {
        mVideoItem?.let {
            val player = getConnector().getPlayerConnector()
            // The stored duration is what onPlaybackCompleted later saves as progress.
            it.duration = player.getDuration()
            AnalyticsHelper.videoPlayingInitiated(mVideoGroup, it)
            val parentAsset = mVideoGroup as? ImaVideoGroup
            val container = getConnector().getAdsContainer()
            if (!(parentAsset != null && container != null && mAdsManager.onVideoPrepared(it, parentAsset, player, container))) {
                play()
            }
        }
    }

    abstract fun goToNextVideo()

    abstract fun play()

    abstract fun pause()

    protected fun onPlaybackProgress(currentPositionInMs: Long) {
        isCompleted = false
        AnalyticsHelper.videoPlayingInProgress(currentPositionInMs, getConnector().getPlayerConnector().getDuration())
    }

    protected fun onPlaybackCompleted() {
        isCompleted = true
        AnalyticsHelper.videoPlayingCompleted(getConnector().getPlayerConnector().getCurrentPosition(), getConnector().getPlayerConnector().getDuration())
        mVideoItem?.let {
            // Saves the full duration in seconds, so a 125000 ms video is stored as 125.
            saveProgress(it.duration / 1000)
        }
        // If the ads manager returns false, advancing is left to the CONTENT_AND_ADS_COMPLETED
        // event handled in the init block.
        if (mAdsManager.onVideoCompleted()) {
            goToNextVideo()
        }
    }

    /**
     * Does nothing until an item has been set by init or initPlayer.
     */
    protected fun saveProgress(positionInSec: Long) {
        if (mVideoItem != null) {
            mHistoryRepository.saveProgress(mVideoItem!!, positionInSec)
        }
    }

    fun setPlaybackManagerCallback(playbackManagerCallback: T) {
        mPlaybackManagerCallback = playbackManagerCallback
    }

    override fun forcePause() {
        pause()
        // Skipped after completion so the full-duration progress saved on completion is not
        // replaced by the current position.
        if (!isCompleted) {
            saveProgress(getConnector().getPlayerConnector().getCurrentPosition() / 1000)
        }
    }

    /**
     * clear() also drops the player-state, ads and error subscriptions made in the init block, and
     * only init() adds new ones afterwards; clear rather than dispose keeps the container usable.
     */
    override fun clear() {
        mPlaybackManagerCallback = null
        compositeDisposable.clear()
        AnalyticsHelper.clear(true)
    }

    /**
     * Only logs; subclasses that need to free the player have to override this.
     */
    override fun release() {
        DPLog.d("CommonPlaybackManager", "Released")
    }
}
