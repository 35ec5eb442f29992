/*
 * Resolves each extra uid of the parent's movie to a video, one request after another, and shows
 * the survivors in one list once all have finished. Tapping an extra posts it with the parent's
 * channel to the activity-scoped SelectionViewModel. The whole chain is released in onDetach.
 */
package co.cytero.videoapp.ui.fragment

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import co.cytero.common.data.IDataRepository
import co.cytero.core.util.DPLog
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.activity.movie.MovieActivityViewModel
import co.cytero.videoapp.ui.adapter.BaseExtraAdapter
import co.cytero.videoapp.ui.adapter.ExtraViewHolder
import co.cytero.videoapp.ui.base.BaseFragment
import co.cytero.videoapp.ui.viewmodel.movieinfo.SelectedItem
import co.cytero.videoapp.ui.viewmodel.movieinfo.SelectionViewModel

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

/**
 * The extras of the movie shown by the parent movie info screen, loaded by uid; an extra that
 * fails to load is left out. Picking one selects it in the activity's SelectionViewModel.
 */
class MovieExtrasFragment : BaseFragment() {

    @Inject
    lateinit var dataRepository: IDataRepository

    private lateinit var extras: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_movie_extras, container, false)
        extras = view.findViewById(R.id.extras)
        extras.layoutManager = LinearLayoutManager(context)
        return view
    }

    // The parent creates the view model in its onCreateView, so it is read no earlier than here.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to the parent fragment; throws if there is none.
        val viewModel = ViewModelProviders.of(parentFragment!!).get(MovieActivityViewModel::class.java)
        // With no movie data or no extras list nothing loads; an empty array still completes with
        // an empty list.
        val uids = viewModel.movie.movieData?.extras ?: return
        val selection = ViewModelProviders.of(activity!!).get(SelectionViewModel::class.java)
        // concatMapMaybe keeps uid order, and onErrorComplete turns a failed lookup into nothing,
        // so for uids a, b, c where b fails the list is a, c. toList emits once, after every
        // lookup.
        disposeOnDetach(Observable.fromArray(*uids)
                .concatMapMaybe { dataRepository.getVideo(it).toMaybe().onErrorComplete() }
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ loaded ->
                    extras.adapter = object : BaseExtraAdapter(context!!, loaded.toTypedArray()) {
                        // Rebinding replaces the listener, so a recycled holder reports its
                        // current extra.
                        override fun onBindViewHolder(holder: ExtraViewHolder, position: Int) {
                            super.onBindViewHolder(holder, position)
                            holder.view.setOnClickListener {
                                // The channel is read at tap time, not when the list loaded.
                                selection.selectItem(SelectedItem.selectExtra(videos[position], viewModel.channel))
                            }
                        }
                    }
                }, { DPLog.e(it) }))
    }
}
