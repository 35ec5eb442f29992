/*
 * Drives the discover overlay from a DiscoverModel that holds the categories, the selected index
 * and content already loaded per category. Picking a tab clears the previous category's work, then
 * shows saved content or fetches it; showContent then listens for each channel's items and
 * refreshes that row when they arrive. Rows are an optional featured row followed by one row per
 * channel, each with its own horizontal adapter, and taps return through InnerDiscoveryCallbacks.
 */
package co.cytero.videoapp.ui.fragment.discover

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import co.cytero.common.data.IDataRepository
import co.cytero.core.analytics.Screen
import co.cytero.core.analytics.ScreenSelection
import co.cytero.core.api.model.CategoryContent
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.FeaturedVideoItem
import co.cytero.core.api.model.LeftMenuItem
import co.cytero.core.api.model.VideoItem
import co.cytero.core.util.DPLog
import co.cytero.videoapp.CyteroApplication
import co.cytero.videoapp.MainActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.data.DataProvider
import co.cytero.videoapp.ui.adapter.MoviesAdapter
import co.cytero.videoapp.ui.event.ChannelSelectedListener
import co.cytero.videoapp.ui.fragment.BaseSelectChannelFragment
import co.cytero.videoapp.ui.settings.AppearanceFactory
import co.cytero.videoapp.ui.util.AlertHelper
import co.cytero.videoapp.util.AppSettings

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

/**
 * The discover overlay: the categories of the side menu's discover item as tabs; a category
 * shows a row of its featured videos, then a row per channel.
 */
class DiscoverFragment : BaseSelectChannelFragment(), InnerDiscoveryCallbacks {

    @Inject
    lateinit var dataRepository: IDataRepository

    private lateinit var model: DiscoverModel
    private lateinit var featuredChannel: Channel
    private lateinit var progress: View
    private var featured: List<FeaturedVideoItem> = emptyList()
    private var channels: List<Channel> = emptyList()
    /**
     * Holds the current category's fetch and per-channel listeners; cleared on every tab switch
     * and in onDestroyView, so an earlier category's responses stop reaching the rows.
     */
    private val categoryDisposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CyteroApplication.getInstance().appComponent.inject(this)
        model = DiscoverModel()
        // The tabs of the first side-menu item of type discover; null if any link in the chain is
        // missing.
        model.categories = DataProvider.getInstance().consumer?.leftMenu?.items
                ?.firstOrNull { it.type == LeftMenuItem.TYPE_DISCOVER }?.tabs
        // Built locally to title the featured row and serve as that row's channel; it is not among
        // the loaded channels.
        featuredChannel = Channel(FEATURED_CHANNEL_ID, getString(R.string.featured), Channel.ContentType.VIDEOS)
    }

    override fun getAvailableOrientations() = 3

    override fun getLoadingProgressView(): View? = progress

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_discover, container, false)
        progress = view.findViewById(R.id.progress)
        val rows = view.findViewById<RecyclerView>(R.id.rows)
        rows.layoutManager = LinearLayoutManager(context)
        rows.adapter = rowsAdapter
        val tabs = view.findViewById<TabLayout>(R.id.tabs)
        // Tabs go in before the listener, so TabLayout's automatic selection of the first tab
        // loads nothing here.
        for (i in 0 until model.getCategoriesCount()) {
            tabs.addTab(tabs.newTab().setText(model.getCategory(i).label))
        }
        // The model outlives the view, so a recreated view re-selects the last tab; maxOf turns a
        // negative index into 0.
        tabs.getTabAt(maxOf(0, model.selectedCategoryIndex))?.select()
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                showCategory(tab.position)
                sendScreen()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loads the selected tab here because selecting it in onCreateView ran before the listener
        // existed; with no categories the rows stay empty.
        if (model.hasCategories()) showCategory(maxOf(0, model.selectedCategoryIndex))
    }

    private fun showCategory(index: Int) {
        model.selectedCategoryIndex = index
        // Ends the previous category's request and listeners first, so a slow response from
        // another tab cannot overwrite this one.
        categoryDisposables.clear()
        val categoryId = model.getCategoryId(index)
        // Content saved by an earlier successful fetch is reused; a failed fetch saves nothing, so
        // revisiting the tab asks again.
        if (model.hasCategoryContent(categoryId)) {
            showContent(model.getCategoryContent(categoryId))
            return
        }
        showLoadingProgress()
        categoryDisposables.add(dataRepository.getCategoryContent(categoryId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hideLoadingProgress()
                    model.saveCategoryContent(categoryId, it)
                    showContent(it)
                }, {
                    DPLog.e(it)
                    hideLoadingProgress()
                    AlertHelper.toast(this, R.string.error_request_failed)
                }))
    }

    private fun showContent(content: CategoryContent) {
        featured = content.featured
        channels = content.channels
        rowsAdapter.notifyDataSetChanged()
        // Row offset for channels: with featured videos channel i sits at row i + 1, so channel 2
        // is row 3; without them, at row i.
        val first = if (featured.isEmpty()) 0 else 1
        channels.forEachIndexed { i, channel ->
            categoryDisposables.add(dataRepository.onChannelItemsLoaded(channel)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ rowsAdapter.notifyItemChanged(first + i) }, { DPLog.e(it) }))
        }
    }

    override fun onVideoClick(channel: Channel, video: VideoItem, index: Int) {
        // A featured video belongs to the local featured channel, so the model maps it to a
        // channel and index; other videos use the row's channel and tapped index.
        val (target, position) = if (video is FeaturedVideoItem) model.getChannelWithVideoIndex(video) else Pair(channel, index)
        val videos = model.getVideos(target)
        // For example a featured video whose channel has no videos in the model, or a negative
        // index, goes to the single-video overload, which opens info or plays a queue of one.
        if (position >= 0 && videos != null && !target.isMovie && !target.isSeries) {
            sendChannelSelected(model.getSelectedCategory(), target, position, videos)
        } else {
            sendChannelSelected(model.getSelectedCategory(), target, video)
        }
    }

    override fun onVideoInfoClick(channel: Channel, video: VideoItem) {
        (activity as? MainActivity)?.router?.showInfo(channel, video)
    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (visible) sendScreen()
    }

    private fun sendScreen() {
        model.getSelectedCategory()?.let { setScreenSelection(ScreenSelection(Screen.DISCOVER_CATEGORY).setBaseUid(it.id)) }
    }

    override fun onDestroyView() {
        // The fetch and row listeners end with the view; the model keeps loaded content for the
        // next one.
        categoryDisposables.clear()
        super.onDestroyView()
    }

    private val rowsAdapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_discover_row, parent, false)
            view.findViewById<RecyclerView>(R.id.videos).layoutManager =
                    LinearLayoutManager(parent.context, LinearLayoutManager.HORIZONTAL, false)
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val featuredRow = featured.isNotEmpty() && position == 0
            // With featured videos, position 3 maps to channels[2]; without, to channels[3].
            val channel = if (featuredRow) featuredChannel else channels[position - (if (featured.isEmpty()) 0 else 1)]
            holder.itemView.findViewById<TextView>(R.id.title).text = channel.title
            val videos = holder.itemView.findViewById<RecyclerView>(R.id.videos)
            // Movie and series channels get a MoviesAdapter tied to the activity as
            // ChannelSelectedListener, null if it is not one, instead of this fragment's
            // callbacks; the featured row never takes this branch.
            if (!featuredRow && (channel.isMovie || channel.isSeries)) {
                videos.adapter = MoviesAdapter(channel, activity as? ChannelSelectedListener)
                        .apply { submitList(model.getVideos(channel)) }
            } else {
                // A channel whose items are not loaded yet gets an empty row until its listener
                // refreshes it; the featured row uses its own info setting.
                videos.adapter = RowAdapter(channel, if (featuredRow) featured else model.getVideos(channel) ?: emptyList(),
                        if (featuredRow) AppSettings.isFeaturedVideoInfoEnabled() else AppSettings.isVideoInfoEnabled())
            }
        }

        override fun getItemCount() = channels.size + (if (featured.isEmpty()) 0 else 1)
    }

    private inner class RowAdapter(val channel: Channel, val videos: List<VideoItem>, val showVideoInfo: Boolean)
        : RecyclerView.Adapter<VideoViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = AppearanceFactory.createVideoHolder(
                AppearanceFactory.createVideoView(channel, parent), channel, this@DiscoverFragment, showVideoInfo)

        override fun onBindViewHolder(holder: VideoViewHolder, position: Int) = holder.bind(videos[position], position)

        override fun getItemCount() = videos.size
    }

    companion object {
        private const val FEATURED_CHANNEL_ID = "APP_AUTOGENERATED_FEATURED_CHANNEL"
    }
}
