/*
 * Shows a channel's videos in a three-column vertical grid and passes list growth and item taps
 * back to the hosting activity. The channel and the first list come from the arguments set by
 * newInstance and are read in onCreate. onActivityCreated then sizes the items from the screen
 * width, builds the adapter over the shared videos list and attaches the scroll listener.
 * setVideos, the adapter and the view holders all read that one list, so setVideos changes it in
 * place and then notifies the adapter. The host activity must implement ChannelSelectedListener
 * and OnMoreVideosNeededListener, because both are cast from activity.
 */
package co.cytero.videoapp.ui.fragment

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.cytero.core.api.model.Channel
import co.cytero.core.api.model.VideoItem
import co.cytero.core.util.DPLog
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.adapter.BaseVideoViewHolder
import co.cytero.videoapp.ui.adapter.BaseVideosAdapter
import co.cytero.videoapp.ui.adapter.SpacesItemDecoration
import co.cytero.videoapp.ui.base.BaseFragment
import co.cytero.videoapp.ui.event.ChannelSelectedListener
import co.cytero.videoapp.ui.event.OnMoreVideosNeededListener
import co.cytero.videoapp.util.ActivityUtil
import co.cytero.videoapp.util.LogTags
import co.cytero.videoapp.util.ScreenUtil
import kotlin.math.roundToInt

class MoviesGridFragment : BaseFragment() {
    /**
     * Set only when arguments exist, yet bindVideos reads it, so a fragment built without
     * newInstance arguments fails when its grid is first built.
     */
    private lateinit var channel: Channel
    /**
     * The same list instance is given to VideosAdapter, so clearing and refilling it here changes
     * what the grid shows without building a new adapter.
     */
    private val videos = ArrayList<VideoItem>()

    private var channelSelectedListener: ChannelSelectedListener? = null
    private var onMoreVideosNeededListener: OnMoreVideosNeededListener? = null

    private lateinit var videosGrid: RecyclerView
    private var gridAdapter: VideosAdapter? = null
    private lateinit var gridLayoutManager: GridLayoutManager
    /**
     * Set in updateGridLayout and read by bindVideos for SpacesItemDecoration, so updateGridLayout
     * has to run first, as onActivityCreated does.
     */
    private var itemWidth = 0
    private var itemHeight = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = arguments
        if (args != null) {
            channel = args.getSerializable(ARG_CHANNEL) as Channel
            // The list is read back under the type newInstance stored; the cast is unchecked.
            videos.addAll(args.getSerializable(ARG_MOVIES) as ArrayList<VideoItem>)
            DPLog.dtrace(2, "moviesGrid onCreate %s", videos.toString())
        }
    }

    override fun getLoadingProgressView(): View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        DPLog.checkpoint(LogTags.LIFECYCLE)
        val view = inflater.inflate(R.layout.fragment_movies_grid, container, false)
        videosGrid = view.findViewById(R.id.grid)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Throws ClassCastException if the host activity does not implement the interface; the
        // same holds for OnMoreVideosNeededListener below.
        channelSelectedListener = activity as ChannelSelectedListener
        // The layout and adapter are built once for each view; a grid without an adapter is not set
        // up yet.
        if (videosGrid.adapter == null) {
            updateGridLayout()
            bindVideos()
        }
        onMoreVideosNeededListener = activity as OnMoreVideosNeededListener
        videosGrid.addOnScrollListener(gridScrollListener)
    }

    // Asks for more videos once fewer than 8 items remain below the last visible one
    private val gridScrollListener: RecyclerView.OnScrollListener =
        object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // This runs on every scroll state change, such as dragging, settling and idle, so
                // one gesture can ask for more videos several times. With 30 items and the last
                // visible at position 23, 30 - 23 = 7 is below 8, so more are requested.
                val lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition()
                if (gridAdapter != null) {
                    val gridItemsLeft: Int = gridAdapter!!.itemCount - lastVisibleItem
                    if (gridItemsLeft < 8) {
                        onMoreVideosNeededListener?.onMoreVideosNeeded()
                    }
                }
            }
        }

    override fun onDestroy() {
        super.onDestroy()
        videosGrid.removeOnScrollListener(gridScrollListener)
        channelSelectedListener = null
        onMoreVideosNeededListener = null
    }

    /**
     * allVideos is the full list, not only the additions; it replaces the current contents.
     */
    fun setVideos(allVideos: ArrayList<VideoItem>, reset: Boolean) {
        val oldCount = videos.size
        videos.clear()
        videos.addAll(allVideos)
        // A reset or a shorter list can't be shown as an insertion, so the whole data set is
        // redrawn.
        if (reset || videos.size < oldCount) {
            DPLog.dtrace(2, "moviesGrid notifyDataSetChanged %s", videos.toString())
            // Before onActivityCreated the adapter is null and only the list changes; bindVideos
            // later builds the adapter over the updated list.
            gridAdapter?.notifyDataSetChanged()
        } else {
            DPLog.dtrace(2, "moviesGrid notifyItemRangeInserted %s", videos.toString())
            // This assumes the new list extends the old one. With 20 old and 35 new videos,
            // positions 20 to 34 are notified as inserted (count 15).
            gridAdapter?.notifyItemRangeInserted(oldCount, videos.size - oldCount)
        }
    }

    private fun bindVideos() {
        DPLog.dtrace(2, "moviesGrid bindVideos %s", videos.toString())
        gridAdapter = VideosAdapter(channel, videos)
        // Stable ids come from getItemId below.
        gridAdapter!!.setHasStableIds(true)
        videosGrid.adapter = gridAdapter
        val spacingInPixels = resources.getDimensionPixelSize(R.dimen.small_margin)
        videosGrid.addItemDecoration(
            SpacesItemDecoration(
                spacingInPixels, COL_COUNT,
                itemWidth, itemHeight
            )
        )
    }

    private fun updateGridLayout() {
        gridLayoutManager = GridLayoutManager(activity, COL_COUNT)
        gridLayoutManager.orientation = LinearLayoutManager.VERTICAL
        gridLayoutManager.spanCount = COL_COUNT
        val screenWidth: Int = ScreenUtil.getScreenWidth(activity)
        // On a 1080 px wide screen, itemWidth is 360 and itemHeight is 360 / 2 * 3 = 540. Integer
        // division drops any remainder of the width.
        itemWidth = screenWidth / COL_COUNT
        // Items keep a 2:3 width-to-height ratio
        itemHeight = (itemWidth.toFloat() / 2 * 3).roundToInt()
        videosGrid.layoutManager = gridLayoutManager
    }

    private inner class VideosAdapter(channel: Channel, items: ArrayList<VideoItem>) :
        BaseVideosAdapter(channel, items) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseVideoViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_channel_details_video, parent, false)
            return VideoViewHolder(view, channel!!)
        }

        override fun getItemId(position: Int): Long {
            // The id is the hash of the item's uid, so an item whose uid is null throws here.
            return this@MoviesGridFragment.videos[position].uid?.hashCode()!!.toLong()
        }
    }

    private inner class VideoViewHolder(itemView: View, channel: Channel) :
        BaseVideoViewHolder(itemView, channel, false) {
        override fun onVideoInfoClick() {}
        override fun onClick(view: View) {
            // Taps are ignored when the holder has no channel. Otherwise the shared list item gets
            // the channel before it is passed to the listener.
            if (mChannel != null) {
                val video = this@MoviesGridFragment.videos[mIndex]
                video.channel = mChannel
                ActivityUtil.hideSoftKeyboard(activity, this@MoviesGridFragment.view)
                channelSelectedListener?.onMovieSelected(mChannel, video)
            }
        }
    }

    companion object {
        private const val ARG_CHANNEL = "channel"
        private const val ARG_MOVIES = "movies"
        private const val COL_COUNT = 3

        @JvmStatic
        fun newInstance(channel: Channel, movies: ArrayList<VideoItem>):
                MoviesGridFragment {
            // onCreate reads these keys back. The arguments persist when the fragment is
            // recreated, so the grid then rebuilds from this first list and not from later
            // setVideos calls.
            val args = Bundle()
            args.putSerializable(ARG_CHANNEL, channel)
            args.putSerializable(ARG_MOVIES, movies)

            val fragment = MoviesGridFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
