/*
 * Holds one movie or series item for the movie screen and loads whatever it lacks. When the item
 * has no movieData, onMovieSubject fetches the full movie or series from dataRepository by uid. A
 * movie that already has full data gets its playback url prepared and handed to BelsarioHelper.
 * Results reach the screen through movieSubject, and a failed fetch emits an empty Optional.
 * loadingLiveData turns true when a fetch starts and false when it ends, whether it succeeded or
 * failed.
 */
package co.cytero.videoapp.ui.activity.movie

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import co.cytero.common.utils.Optional
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.core.util.DPLog
import co.cytero.videoapp.playback.belsario.BelsarioHelper
import co.cytero.videoapp.ui.util.DataViewModel

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

class MovieActivityViewModel(
        private val microsite: String,
        var movie: VideoItem,
        val channel: Channel,
        val contentType: String
) : DataViewModel() {

    private val loadingLiveData = MutableLiveData<Boolean>()
    /**
     * A BehaviorSubject seeded with the constructor movie, so each new subscriber at once gets the
     * latest Optional, starting with the initial item.
     */
    private val movieSubject = BehaviorSubject.createDefault(Optional(movie))
    val movieUid: String
        get() = movie.uid

    /**
     * The current movie picks the branch. For example, an item without movieData and contentType
     * "series" fetches the series, while one with movieData and no series goes straight to url
     * preparation. The same subject is returned in every case.
     */
    fun onMovieSubject(): Observable<Optional<VideoItem>> {
        if (movie.movieData == null) {
            loadingLiveData.postValue(true)
            when (contentType) {
                "series" -> requestSeriesData()
                "movies" -> requestMovieData()
            }
        } else {
            if (!movie.hasSeries()) {
                requestVideoUrl(movie)
            }
        }
        return movieSubject
    }

    fun isLoading(): LiveData<Boolean> {
        return loadingLiveData
    }

    val hasFullData: Boolean
        get() = movie.movieData != null

    private fun requestMovieData() {
        compositeDisposable.add(dataRepository.getMovie(movieUid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result: VideoItem ->
                    movie = result
                    // movie is reassigned before this emission, so movieUid and hasFullData
                    // already describe the fetched item when subscribers react.
                    movieSubject.onNext(Optional(result))
                    loadingLiveData.postValue(false)
                    // Url preparation runs only after the movie fetch; the series fetch below
                    // never starts it.
                    requestVideoUrl(movie)
                }
                ) { throwable: Throwable? ->
                    movieSubject.onNext(Optional(null))
                    loadingLiveData.postValue(false)
                })
    }

    private fun requestSeriesData() {
        compositeDisposable.add(dataRepository.getSeries(movieUid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result: VideoItem ->
                    movie = result
                    // The fetched series takes the Channel this view model was built with.
                    movie.channel = channel
                    movieSubject.onNext(Optional(result))
                    loadingLiveData.postValue(false)
                }
                ) { throwable: Throwable? ->
                    movieSubject.onNext(Optional(null))
                    loadingLiveData.postValue(false)
                })
    }

    /**
     * The parameter shadows the movie property. The result is observed on the main thread, and the
     * subscription joins compositeDisposable like the fetches.
     */
    private fun requestVideoUrl(movie: VideoItem) {
        compositeDisposable.add(
                prepareManager.prepare(movie)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ videoItem: VideoItem ->
                            val url = videoItem.url
                            // Only a non-null url reaches BelsarioHelper; preparation errors are
                            // only logged.
                            if (url != null) {
                                BelsarioHelper.onUrlLoaded(url, videoItem.uid)
                            }
                        }
                        ) { throwable: Throwable? ->
                            DPLog.e(throwable)
                        })
    }


}
