/*
 * Decides when on-screen playback controls may hide on their own and signals this after five quiet
 * seconds. A flag built from screen visibility, local playback and a lock is recomputed on each
 * refresh and pushed into a BehaviorSubject. Refreshes come from the visibility LiveData, merged
 * repository events and the public event methods.
 */
package co.cytero.videoapp.ui.viewmodel.playback

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import co.cytero.core.util.DPLog
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.repositories.IOrientationRepository
import co.cytero.videoapp.repositories.IPlaybackRepository

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.BehaviorSubject

import java.util.concurrent.TimeUnit

import javax.inject.Inject

class PlaybackControlsViewModel : ViewModel() {
    @Inject lateinit var orientationRepository: IOrientationRepository
    @Inject lateinit var playbackRepository: IPlaybackRepository

    private val compositeDisposable = CompositeDisposable()

    /**
     * Starts at false so that a value exists before the first refresh; setValue requires
     * construction on the main thread.
     */
    private val videosScreenVisible = MutableLiveData<Boolean>().default(false)
    private var lockHiding: Boolean = false

    private val autoHideControls = BehaviorSubject.createDefault(false)

    init {
        // Must run first, because the lateinit repositories are read just below and reading them
        // earlier throws.
        CyteroApplication.getInstance().appComponent.inject(this)

        videosScreenVisible.observeForever {
            refreshAutoHideControls()
        }

        // Repeated equal playback states and destinations are dropped, but every orientation
        // change and seek triggers a refresh.
        compositeDisposable.add(Observable.merge(
                orientationRepository.onOrientationChanged(),
                playbackRepository.getPlaybackState().distinctUntilChanged(),
                playbackRepository.getPlaybackDestination().distinctUntilChanged(),
                playbackRepository.onSeek()
            )
            .subscribe({refreshAutoHideControls()})
        )
    }

    private fun refreshAutoHideControls() {
        val isVideoScreenVisible = videosScreenVisible.requireValue()
        val isLocalPlayback = playbackRepository.isPlayingLocally()
        DPLog.d("Controls refresh isVIdeoScreenVisible: $isVideoScreenVisible, isLocalPlayback: $isLocalPlayback")
        // Emits even when the flag is unchanged, which restarts the debounce, so each click or
        // event postpones hiding.
        autoHideControls.onNext(isVideoScreenVisible && isLocalPlayback && !lockHiding)
    }

    fun onSurfaceClicked() {
        refreshAutoHideControls()
    }

    fun onVideoSelected() {
        refreshAutoHideControls()
    }

    fun onSettingsApplied() {
        refreshAutoHideControls()
    }

    fun lockHiding() {
        DPLog.dtrace(3, "Controls lock")
        lockHiding = true
        refreshAutoHideControls()
    }

    fun unlockHiding() {
        DPLog.dtrace(3, "Controls unlock")
        lockHiding = false
        refreshAutoHideControls()
    }

    fun setVideosScreenVisibility(visible: Boolean) {
        videosScreenVisible.value = visible
    }

    fun onAutoHideControlsRequired(): Observable<Boolean> {
        // For example, true at 0 s and a click at 3 s give a hide signal at 8 s, while a final
        // false is filtered out, so nothing fires.
        return autoHideControls.debounce(5, TimeUnit.SECONDS).filter { it }
    }

    override fun onCleared() {
        compositeDisposable.clear()
        super.onCleared()
    }
}

/** Sets the initial value of this live data and returns it. */
fun <T : Any> MutableLiveData<T>.default(initialValue: T): MutableLiveData<T> {
    value = initialValue
    return this
}

/** Returns the current value, failing when it has not been set. */
@Suppress("UNCHECKED_CAST")
fun <T : Any> MutableLiveData<T>.requireValue(): T = value as T
