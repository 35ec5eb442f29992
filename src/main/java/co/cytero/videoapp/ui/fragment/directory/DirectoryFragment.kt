/*
 * Lists one directory's channels, named by the id in the arguments. A list from the cache
 * repository is shown at once; otherwise it is fetched in the background behind the loading
 * indicator. Taps go through onChannelClick, and every switch to visible reports the directory
 * screen to analytics.
 */
package co.cytero.videoapp.ui.fragment.directory

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import co.cytero.common.cache.ICacheRepository
import co.cytero.common.data.IDataRepository
import co.cytero.core.analytics.Screen
import co.cytero.core.analytics.ScreenSelection
import co.cytero.core.api.model.Channel
import co.cytero.core.util.DPLog
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.MainActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.fragment.BaseSelectChannelFragment
import co.cytero.videoapp.ui.fragment.channeldetails.ChannelDetailsFragment
import co.cytero.videoapp.ui.util.AlertHelper
import co.cytero.videoapp.ui.view.CyteroImageView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

/**
 * The channels of a directory. Picking a video channel plays it; movies, series and live events
 * open the channel's details, as does each row's details button.
 */
class DirectoryFragment : BaseSelectChannelFragment() {

    @Inject
    lateinit var dataRepository: IDataRepository
    @Inject
    lateinit var cacheRepository: ICacheRepository

    /**
     * Read by the adapter on every bind; replaced whole by show and empty until the first load.
     */
    private var channels: List<Channel> = emptyList()
    /**
     * Assigned in onCreateView, before showLoadingProgress first reads it in onViewCreated.
     */
    private lateinit var progress: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CyteroApplication.getInstance().appComponent.inject(this)
    }

    /**
     * Mask 3 allows portrait and landscape.
     */
    override fun getAvailableOrientations() = 3

    override fun getLoadingProgressView(): View? = progress

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_directory, container, false)
        progress = view.findViewById(R.id.progress)
        val list = view.findViewById<RecyclerView>(R.id.channels)
        list.layoutManager = LinearLayoutManager(context)
        // The adapter property exists from construction and reads channels on each bind, so it can
        // be attached before any data and reattached to a recreated view.
        list.adapter = adapter
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws if the fragment was not made through newInstance.
        val directoryId = arguments!!.getString(ARG_DIRECTORY_ID)!!
        val cached = cacheRepository.getChannelsByDirectoryId(directoryId)
        // Any non-null cached list, even an empty one, skips the request.
        if (cached != null) {
            show(cached)
            return
        }
        showLoadingProgress()
        // On failure the list keeps what it had and a toast is shown; the request is released in
        // onDetach.
        disposeOnDetach(dataRepository.getDirectoryChannels(directoryId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideLoadingProgress()
                    show(it)
                }, {
                    DPLog.e(it)
                    hideLoadingProgress()
                    AlertHelper.toast(this, R.string.error_request_failed)
                }))
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        // Passes null as the uid when arguments are missing.
        if (visible) setScreenSelection(ScreenSelection(Screen.DIRECTORY).setBaseUid(arguments?.getString(ARG_DIRECTORY_ID)))
    }

    private fun show(loaded: List<Channel>) {
        channels = loaded
        // Redraws every row; there is no diffing.
        adapter.notifyDataSetChanged()
    }

    private fun onChannelClick(channel: Channel) {
        // Everything that is not a movie, series or live event plays from index 0 with no category
        // and a null queue, which means the channel's own items.
        if (channel.isMovie || channel.isSeries || channel.isLiveEvents) {
            openDetails(channel)
        } else {
            sendChannelSelected(null, channel, 0, null)
        }
    }

    /**
     * Does nothing unless the host is a MainActivity with a router.
     */
    private fun openDetails(channel: Channel) {
        (activity as? MainActivity)?.router?.replaceToFragment(ChannelDetailsFragment.newInstance(channel))
    }

    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_directory_channel, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The click listeners capture the channel bound to this row.
            val channel = channels[position]
            holder.itemView.findViewById<CyteroImageView>(R.id.thumbnail).showImage(channel.thumbnail)
            holder.itemView.findViewById<TextView>(R.id.title).text = channel.title
            holder.itemView.setOnClickListener { onChannelClick(channel) }
            // The details button skips onChannelClick and opens details even for plain video
            // channels.
            holder.itemView.findViewById<View>(R.id.details).setOnClickListener { openDetails(channel) }
        }

        override fun getItemCount() = channels.size
    }

    companion object {
        private const val ARG_DIRECTORY_ID = "directory_id"

        @JvmStatic
        fun newInstance(directoryId: String) = DirectoryFragment().apply {
            arguments = Bundle().apply { putString(ARG_DIRECTORY_ID, directoryId) }
        }
    }
}
