/*
 * Drives TV playback through a Leanback transport glue wrapped around the ExoPlayer supplied by
 * the base manager, and feeds glue events into the base class's progress, completion and error
 * handling. Construction builds the adapter and glue, wraps them in a TvPlaybackConnector, and
 * attaches the play-state callback and progress listener. Each initPlayer call sets the title and
 * subtitle, then installs a seek provider once the glue is prepared and seeks to any saved
 * progress. Errors either show a toast and skip ahead, or hand YouTube items to the registered
 * callback.
 */
package co.cytero.common.playback.tv

import android.support.v17.leanback.app.VideoSupportFragmentGlueHost
import android.support.v17.leanback.media.PlaybackGlue
import android.support.v17.leanback.media.PlaybackTransportControlGlue
import android.widget.Toast

import co.cytero.common.data.ExceptionType
import co.cytero.common.data.LoadUrlException
import co.cytero.common.playback.CommonPlaybackManager
import co.cytero.common.playback.PlaybackConnector
import co.cytero.common.playback.UiConnector
import co.cytero.core.analytics.AnalyticsHelper
import co.cytero.core.api.model.VideoGroup
import co.cytero.core.api.model.VideoItem
import co.cytero.tvapp.PlaybackSeekDataProvider
import co.cytero.tvapp.ui.VideoConsumptionExampleFragment
import co.cytero.tvapp.ui.VideoPlayerGlue
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication

import com.google.android.exoplayer2.ext.leanback.LeanbackPlayerAdapter

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class TVPlaybackManager(videoConsumptionExampleFragment: VideoConsumptionExampleFragment, val isLiveChannel: Boolean) :
        CommonPlaybackManager<TVPlaybackManagerCallback>() {

    /**
     * Assigned inside the initWithPlayer lambda in init; reading it before that lambda has run
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mMediaPlayerGlue: VideoPlayerGlue
    private lateinit var mPlayerAdapter: LeanbackPlayerAdapter

    override fun getConnector(): PlaybackConnector {
        return mPlaybackConnector
    }

    public val uiConnector: UiConnector = UiConnector(this)

    /**
     * Starts at false, so a new subscriber gets "not playing" before any glue event arrives.
     */
    private val mPlayingStateSubject = BehaviorSubject.createDefault(false);

    /**
     * distinctUntilChanged drops repeats: after the initial false, glue reports of true, true,
     * false reach subscribers as false, true, false.
     */
    fun onPlayingStateChanged(): Observable<Boolean> = mPlayingStateSubject.distinctUntilChanged()

    private val mPlaybackConnector: TvPlaybackConnector

    /**
     * Shows the unplayable toast and then skips, which does nothing when no manager callback is
     * registered.
     */
    override fun onPlayerError() {
        super.onPlayerError()
        Toast.makeText(CyteroApplication.getInstance(), R.string.playback_failed_unplayble, Toast.LENGTH_SHORT).show()
        goToNextVideo()
    }

    public var videoPlayerCallback = object: PlaybackGlue.PlayerCallback() {
        override fun onPlayCompleted(glue: PlaybackGlue?) {
            super.onPlayCompleted(glue)
            onPlaybackCompleted()
        }

        override fun onPlayStateChanged(glue: PlaybackGlue?) {
            super.onPlayStateChanged(glue)
            // A null glue is reported as paused.
            if (glue != null && glue.isPlaying) {
                mPlayingStateSubject.onNext(true)
                AnalyticsHelper.videoPlayingResumed()
            } else {
                mPlayingStateSubject.onNext(false)
                AnalyticsHelper.videoPlayingPaused()
            }
        }
    }

    init {
        initWithPlayer { exoplayer ->
            mPlayerAdapter = LeanbackPlayerAdapter(videoConsumptionExampleFragment.requireContext(), exoplayer, 16)
            mMediaPlayerGlue = VideoPlayerGlue(videoConsumptionExampleFragment.requireContext(), mPlayerAdapter, isLiveChannel)
            mMediaPlayerGlue.host = VideoSupportFragmentGlueHost(videoConsumptionExampleFragment)
        }

        // Runs after initWithPlayer so that the glue passed to the connector has already been
        // assigned.
        mPlaybackConnector = TvPlaybackConnector(videoConsumptionExampleFragment,
                mMediaPlayerGlue)

        mMediaPlayerGlue.addPlayerCallback(videoPlayerCallback)

        // Glue progress in milliseconds goes straight to the base onPlaybackProgress.
        mMediaPlayerGlue.setOnProgressChangedListener(object: VideoPlayerGlue.OnProgressChangedListener(){
            override fun onProgressChanged(currentPositionInMs: Long) {
                onPlaybackProgress(currentPositionInMs)
            }
        })
    }

    /**
     * The base call runs first; the seek provider is then installed now, or later once the glue
     * becomes prepared.
     */
    protected override fun initPlayer(videoItem: VideoItem, videoGroup: VideoGroup, sourcePath: String, urlType: String) {
        super.initPlayer(videoItem, videoGroup, sourcePath, urlType)
        mMediaPlayerGlue.title = videoItem.title

        mMediaPlayerGlue.subtitle = videoItem.description

        initSeekProvider(mMediaPlayerGlue)
    }

    public override fun play() {
        mMediaPlayerGlue.play()
    }

    override fun pause() {
        // Only a playing glue is paused, so calling pause when already paused does nothing.
        if(mMediaPlayerGlue.isPlaying){
            mMediaPlayerGlue.pause()

        }
    }

    private fun initSeekProvider(glue: PlaybackTransportControlGlue<*>) {
        if (glue.isPrepared) {
            // The seek step is a hundredth of the duration: a 600000 ms video gets 6000 ms steps,
            // and integer division makes the step 0 for durations under 100 ms.
            glue.seekProvider = PlaybackSeekDataProvider(glue.getDuration(), glue.getDuration() / 100)
            onSeekProviderSet()
        }
        else {
            // Not prepared yet, so wait for the prepared-state change before reading the duration.
            glue.addPlayerCallback(object : PlaybackGlue.PlayerCallback() {
                override fun onPreparedStateChanged(glue: PlaybackGlue?) {
                    if (glue!!.isPrepared) {
                        // Removed first, so the provider and the resume seek happen only once for
                        // this registration.
                        glue.removePlayerCallback(this)
                        val transportGlue = glue as PlaybackTransportControlGlue<*>
                        transportGlue.seekProvider = PlaybackSeekDataProvider(transportGlue.getDuration(), transportGlue.getDuration() / 100)
                        onSeekProviderSet()
                    }
                }
            })
        }
    }

    private fun onSeekProviderSet() {
        // Looks up saved progress for the current item; with nothing stored, the glue stays at its
        // current position.
        val state = mHistoryRepository.getProgressState(mVideoItem)
        if (state != null) {
            val progressInSec = state.progressInSec
            // Stored progress is in seconds: 42 s becomes a 42000 ms seek.
            mMediaPlayerGlue.seekTo(progressInSec * 1000)
        }
    }

    override fun clear() {
        super.clear()
        // Detaches the play-state callback so later glue events no longer emit states or
        // analytics.
        mMediaPlayerGlue.removePlayerCallback(videoPlayerCallback)
    }

    override fun handleError(t: Throwable) {
        super.handleError(t)
        // A Throwable that is not a LoadUrlException, and types not listed below, get only the
        // base handling.
        val loadUrlException = t as? LoadUrlException ?: return
        when (loadUrlException.exceptionType) {
            // For these types the exception message is shown and playback moves on.
            ExceptionType.UNPLAYABLE, ExceptionType.PRIVATE, ExceptionType.GEOBLOCKED, ExceptionType.LOGIN_REQUIRED -> {
                Toast.makeText(CyteroApplication.getInstance(), t.message, Toast.LENGTH_SHORT).show()
                goToNextVideo()
            }
            ExceptionType.YOUTUBE -> {
                // Copied to a local so that the null check and the call use the same reference.
                val callback = mPlaybackManagerCallback
                if (callback != null) {
                    callback.handleYoutubeVideo(mVideoItem, mVideoGroup)
                }
            }
        }
    }

    override fun goToNextVideo() {
        // Without a registered callback, skipping does nothing.
        val callback = mPlaybackManagerCallback
        if (callback != null) {
            callback.goToNextVideo()
        }
    }
}
