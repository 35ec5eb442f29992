/*
 * Shows the details of one movie or series and starts playback from them. onCreateView builds a
 * MovieActivityView, a MovieActivityViewModel fed by the fragment arguments, and a
 * SelectionViewModel shared with the host activity. setupViewModel, run from onActivityCreated,
 * pushes each non-empty movie into movieSubject, which enables the play button, sets its label
 * from saved progress and binds the view. Pressing play publishes a SelectedItem to the shared
 * model; when that model reports a movie, episode or extra, the fragment hides itself. The
 * companion's show either re-shows a hidden fragment for the same movie uid or removes it and adds
 * a new one.
 */
package co.cytero.videoapp.ui.activity.movie

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.res.Configuration
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import co.cytero.common.cache.ICacheRepository
import co.cytero.common.data.IDataRepository
import co.cytero.core.analytics.AnalyticsHelper
import co.cytero.core.analytics.Screen
import co.cytero.core.analytics.ScreenSelection
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.core.api.model.progress.IProgressState
import co.cytero.core.util.DPLog
import co.cytero.videoapp.MainActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.repositories.progress.IHistoryProgressRepository
import co.cytero.videoapp.ui.base.BaseFragment
import co.cytero.videoapp.ui.parental.gate.ParentalGateActivity
import co.cytero.videoapp.ui.util.AlertHelper
import co.cytero.videoapp.ui.viewmodel.movieinfo.SelectedItem
import co.cytero.videoapp.ui.viewmodel.movieinfo.SelectionViewModel
import co.cytero.videoapp.util.AppSettings
import co.cytero.videoapp.util.LogTags
import co.cytero.videoapp.util.ShareUrlHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import javax.inject.Inject

class MovieInfoFragment : BaseFragment() {
    @Inject
    lateinit var mDataRepository: IDataRepository
    @Inject
    lateinit var historyProgressRepository: IHistoryProgressRepository
    @Inject
    lateinit var cacheRepository: ICacheRepository

    /**
     * Keeps the latest movie so the click listener and onHiddenChanged can read it through value;
     * it stays empty until setupViewModel receives a non-empty result.
     */
    private val movieSubject = BehaviorSubject.create<VideoItem>()

    private lateinit var selectionViewModel : SelectionViewModel

    private lateinit var view: MovieActivityView
    private lateinit var viewModel: MovieActivityViewModel
    /**
     * Holds every subscription of the view's lifetime; it is null before onCreateView and after
     * onDestroyView, so the ?. adds then do nothing.
     */
    private var compositeDisposable: CompositeDisposable? = null

    /**
     * Set by handleProgress and read by the play click to pick the episode to resume; it is not
     * refreshed while the fragment is hidden.
     */
    private var progressState: IProgressState? = null

    override fun getLoadingProgressView() = null

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_movie_details, container, false)
        this.view = MovieActivityView(view, childFragmentManager)

        // The view model factory needs the bundle that show builds, so a fragment created without
        // arguments fails here.
        val arguments = arguments ?: throw RuntimeException("Arguments shouldn't be null")
        val microsite = AppSettings.getMicrosite()

        viewModel = ViewModelProviders.of(this, MovieActivityViewModelFactory(microsite, arguments))
                .get(MovieActivityViewModel::class.java)

        (activity?.application as CyteroApplication).appComponent.inject(this)

        // Scoped to the activity, so every party using the same activity sees the same selections;
        // activity!! throws if the fragment is detached.
        selectionViewModel = ViewModelProviders.of(activity!!).get(SelectionViewModel::class.java)

        this.view.setPlayButtonClickListener(playButtonClickListener)

        this.view.initActionBar()

        this.view.getMenuButton().setOnClickListener { v -> activity?.onBackPressed() }

        // Sharing runs behind the parental gate, and only when the hosting context is a
        // ParentalGateActivity; otherwise the click does nothing.
        this.view.getShareButton().setOnClickListener { _ ->
            val parentalGateActivity = context as? ParentalGateActivity

            parentalGateActivity?.openParentalGateScreen(SHARE_MOVIE_INFO)
        }

        // Must exist before the two observe calls below, since they add to it.
        compositeDisposable = CompositeDisposable()

        observeSelectionViewModel()
        observeMovieInfo()

        this.view.refreshCollapsingLayout()

        return view
    }

    /**
     * Called by the host once the gate finishes; only a completed gate with the share request code
     * shares, and a content type of "series" shares series details while any other value shares
     * movie details.
     */
    fun onParentalGateCompleted(isCompleted: Boolean, requestCode: Int) {
        if (isCompleted) {
            if (requestCode == SHARE_MOVIE_INFO) {
                val shareUrlHelper  = ShareUrlHelper()
                val channel = viewModel.channel
                if (viewModel.contentType == "series") {
                    shareUrlHelper.shareSeriesDetails(this, channel, viewModel.movie)
                } else {
                    shareUrlHelper.shareMovieDetails(this, channel, viewModel.movie)
                }
            }
        }
    }

    fun observeMovieInfo() {
        // doOnNext sets the play button's enabled state before the subscribe callback sets its
        // label and binds the view.
        compositeDisposable?.add(movieSubject.doOnNext({ movie ->
            if (movie.isSeries || movie.hasSeries()) {
                // Play stays disabled until the episodes are loaded
                view.setPlayButtonEnableState(false)

                // Episodes load on the io scheduler and arrive on the main thread; play is enabled
                // only if a season and position can be derived from them. This inner subscription
                // joins the same composite, so it ends with the view.
                compositeDisposable?.add(mDataRepository.getSeriesEpisodes(movie.uid)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ episodes ->
                            val seasonWithPosition = movie.getSeasonWithPositionByProgress(episodes)
                            view.setPlayButtonEnableState(seasonWithPosition != null)
                        }, {
                            view.setPlayButtonEnableState(false)
                        }))
            } else {
                // A non-series item is playable only when it carries movieData.
                view.setPlayButtonEnableState(movie.movieData != null)
            }
        }).subscribe({ movie ->
            handleProgress(movie)

            view.bind(movie)
        }, { e ->
            DPLog.e(e)
        }))
    }

    private val playButtonClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            fun showLoadingView() {
                val activity = activity

                if (activity is MainActivity) {
                    activity.showLoadingView()
                }
            }

            // The !! assumes a movie has already been emitted into movieSubject.
            val selectedMovie = movieSubject.value

            if (selectedMovie!!.hasSeries) {
                // An unfinished progress entry passes its id so the derived season and position
                // follow it; a finished entry or no progress passes null.
                val uid: String? = progressState?.let { state ->
                    if (!state.isFinished) state.id else null
                }

                // Uses the cached episode list rather than fetching again; if no season can be
                // derived the click returns before the loading view is shown.
                val seasonWithPosition = selectedMovie.getSeasonWithPositionByProgress(
                                                    cacheRepository.getSeriesEpisodes(selectedMovie.uid), uid) ?: return

                showLoadingView()

                selectionViewModel.selectItem(SelectedItem.selectEpisode(seasonWithPosition.first,
                                                        seasonWithPosition.second,
                                                        selectedMovie))
            } else {
                showLoadingView()
                // A plain movie is selected together with the view model's channel.
                selectionViewModel.selectItem(SelectedItem.selectMovie(selectedMovie, viewModel.channel))
            }
        }
    }

    fun hide() {
        // No-op when the fragment is detached from its activity.
        activity?.let {
            it.supportFragmentManager.beginTransaction().hide(this).commit()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // isHidden already reflects the new state here, so handleProgress only refreshes the label
        // when the fragment becomes visible again.
        movieSubject.value?.let {
            handleProgress(it)
        }
    }

    private fun observeSelectionViewModel() {
        compositeDisposable?.add(selectionViewModel
                .onPublishItemSelected()
                .subscribe({ selectedItem ->
                    when (selectedItem.type) {
                        // These three selection types mean playback is taking over, so the details
                        // are hidden; any other type is ignored.
                        SelectedItem.Type.Movie,
                        SelectedItem.Type.Episode,
                        SelectedItem.Type.Extra -> {
                            hide()
                        }

                        else -> { }
                    }
        }))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Runs after onCreateView, so compositeDisposable and view already exist for the
        // subscriptions made here.
        setupViewModel()
    }

    override fun onDestroyView() {
        compositeDisposable?.dispose()
        compositeDisposable = null

        // Publishes an unselect so other users of the shared SelectionViewModel see the selection
        // cleared when this view goes away.
        selectionViewModel.selectItem(SelectedItem.unselect())

        super.onDestroyView()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        newConfig?.let {
            // The view adjusts its collapsing toolbar to the new orientation.
            view.updateToolbarCollapsing(it.orientation)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Runs after onDestroyView, when the subscriptions have already been disposed.
        view.clear()
    }

    private fun setupViewModel() {
        compositeDisposable?.add(viewModel
                .onMovieSubject()
                .subscribe({ value ->
                    DPLog.dt(LogTags.VIEW_MODEL, "Movie updated: [%s]", value)

                    // An empty result shows an error toast and leaves movieSubject unchanged.
                    if (!value.isEmpty()) {
                        movieSubject.onNext(value.get())
                    } else {
                        AlertHelper.toast(context, R.string.error_request_failed)
                    }
                }))

        viewModel.isLoading().observe(viewLifecycleOwner, Observer<Boolean> { value ->
            DPLog.it(LogTags.VIEW_MODEL, "IsLoading=" + value)

            // A null value counts as loading, since only false hides it; once a movie exists,
            // later reloads never cover the shown content.
            if (value != false && !movieSubject.hasValue()) {
                view.showLoading()
            } else {
                view.hideLoading()
            }
        })
    }

    private fun handleProgress(movie: VideoItem) {
        if (!isHidden) {
            // Priority: unfinished progress gives resume, else hasSeries gives play_series, else
            // play_movie; finished progress falls through to the latter two.
            progressState= historyProgressRepository.getProgressState(movie)

            if (progressState != null && !progressState!!.isFinished) {
                view.setPlayButtonTextResId(R.string.resume)
            } else if (movie.hasSeries) {
                 view.setPlayButtonTextResId(R.string.play_series)
            } else {
                view.setPlayButtonTextResId(R.string.play_movie)
            }
        }
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (visible) {
            // The screen is chosen from the channel's isSeries, while the movie and channel id are
            // attached to the event.
            val screen = if (viewModel.channel.isSeries) Screen.SERIES_INFO else Screen.MOVIE_INFO
            AnalyticsHelper.goingToScreen(ScreenSelection(screen)
                                                    .setVideoItem(viewModel.movie)
                                                    .setBaseUid(viewModel.channel.getChannelId()))

        }
    }

    companion object {
        /**
         * Request code sent to the parental gate and matched in onParentalGateCompleted.
         */
        private var SHARE_MOVIE_INFO = 0X1389
        private var EXTRA_MOVIE = "movie"
        private var EXTRA_CONTENT_TYPE = "content_type"

        private var EXTRA_CHANNEL = "channel"

        @JvmStatic
        val FRAGMENT_TAG = "MovieInfo"

        @JvmStatic
        fun getMovieExtra(arguments: Bundle) = arguments.getSerializable(EXTRA_MOVIE) as VideoItem

        @JvmStatic
        fun getContentTypeExtra(arguments: Bundle) = arguments.getSerializable(EXTRA_CONTENT_TYPE) as String? ?: "movies"

        @JvmStatic
        fun getChannelExtra(arguments: Bundle) = arguments.getSerializable(EXTRA_CHANNEL) as Channel

        @JvmStatic
        fun findFragment(activity: AppCompatActivity) =
                activity.supportFragmentManager.findFragmentByTag(FRAGMENT_TAG) as? MovieInfoFragment

        @JvmStatic
        fun show(activity: AppCompatActivity, channel: Channel, movie: VideoItem) {
            val fragmentManager = activity.supportFragmentManager
            val fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG)

            // Reuse needs all three: an existing fragment, hidden, and holding a movie with the
            // same uid; only the channel is then replaced in its arguments.
            if (fragment != null && fragment.isHidden && isSameFragment(fragment, movie.uid)) {
                fragment.arguments?.putSerializable(EXTRA_CHANNEL, channel)

                activity.supportFragmentManager
                        .beginTransaction()
                        .show(fragment)
                        .commit()
            } else {
                // Any other existing fragment is removed before a new one is added under the same
                // tag and put on the back stack.
                fragment?.let {
                    activity.supportFragmentManager.beginTransaction().remove(it).commit()
                }

                val newFragment = MovieInfoFragment()
                newFragment.arguments = Bundle().apply {
                    putSerializable(EXTRA_MOVIE, movie)
                    putSerializable(EXTRA_CHANNEL, channel)
                    putString(EXTRA_CONTENT_TYPE, if(movie.isSeries) "series" else "movies")
                }

                activity.supportFragmentManager
                        .beginTransaction()
                        .addToBackStack(FRAGMENT_TAG)
                        .add(R.id.fragment, newFragment, FRAGMENT_TAG)
                        .commit()
            }
        }

        private fun isSameFragment(fragment: Fragment, movieUid: String?): Boolean {
            // The cast expects every fragment under this tag to carry a VideoItem in its
            // arguments.
            return (fragment.arguments?.getSerializable(EXTRA_MOVIE) as VideoItem).uid == movieUid
        }

        enum class Subject {
            MOVIE,
            EXTRAS,
            EPISODES
        }
    }
}
