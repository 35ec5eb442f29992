/*
 * Fetches all seasons' episodes of the parent's movie in one background request and turns them
 * into one tab per season. Selecting a tab swaps in a new adapter over that season; tapping an
 * episode posts it, with its season and position, to the activity-scoped SelectionViewModel. The
 * request is released in onDetach.
 */
package co.cytero.videoapp.ui.fragment

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import co.cytero.common.data.IDataRepository
import co.cytero.core.api.model.VideoItem
import co.cytero.core.util.DPLog
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.activity.movie.MovieActivityViewModel
import co.cytero.videoapp.ui.adapter.BaseExtraAdapter
import co.cytero.videoapp.ui.adapter.ExtraViewHolder
import co.cytero.videoapp.ui.base.BaseFragment
import co.cytero.videoapp.ui.viewmodel.movieinfo.SelectedItem
import co.cytero.videoapp.ui.viewmodel.movieinfo.SelectionViewModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

/**
 * The episodes of the series shown by the parent movie info screen, a tab per season; picking one
 * selects it in the activity's SelectionViewModel.
 */
class MovieEpisodesFragment : BaseFragment() {

    @Inject
    lateinit var dataRepository: IDataRepository

    private lateinit var seasons: TabLayout
    private lateinit var episodes: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must come before dataRepository is first used in onActivityCreated.
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_movie_episodes, container, false)
        seasons = view.findViewById(R.id.seasons)
        episodes = view.findViewById(R.id.episodes)
        episodes.layoutManager = LinearLayoutManager(context)
        return view
    }

    // The parent creates the view model in its onCreateView, so it is read no earlier than here.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to the parent fragment, not the activity; throws if there is no parent.
        val series = ViewModelProviders.of(parentFragment!!).get(MovieActivityViewModel::class.java).movie
        // Delivered on the main thread because showSeasons builds views; a failure is only logged,
        // leaving no tabs.
        disposeOnDetach(dataRepository.getSeriesEpisodes(series.uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ showSeasons(series, it) }, { DPLog.e(it) }))
    }

    private fun showSeasons(series: VideoItem, all: Array<Array<VideoItem>>) {
        val selection = ViewModelProviders.of(activity!!).get(SelectionViewModel::class.java)
        // Resets tabs and listeners so a repeated call does not stack duplicates.
        seasons.clearOnTabSelectedListeners()
        seasons.removeAllTabs()
        // Registered before the tabs are added: TabLayout selects the first tab added, so this
        // fires for season 0 and fills the list without further code.
        seasons.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                val season = all[tab.position]
                episodes.adapter = object : BaseExtraAdapter(context!!, season) {
                    override fun onBindViewHolder(holder: ExtraViewHolder, position: Int) {
                        super.onBindViewHolder(holder, position)
                        // Reset on every bind, so a recycled holder reports the episode it now
                        // shows.
                        holder.view.setOnClickListener {
                            selection.selectItem(SelectedItem.selectEpisode(season, position, series))
                        }
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        all.indices.forEach {
            // Uses the season's own title when the movie data has one at this index; otherwise
            // season_format with a 1-based number, so index 0 shows season 1.
            val title = series.movieData?.seasons?.getOrNull(it)?.title ?: getString(R.string.season_format, it + 1)
            seasons.addTab(seasons.newTab().setText(title))
        }
    }
}
