/*
 * Shows one EPG tab: it loads the tab's channels through EpgPresenter, lays them on one shared
 * timeline with EpgRefresher, and renders a horizontal time header plus one program row per
 * channel. EpgStateHandler holds the selected channel and emits the current entry and clock ticks,
 * which become the now-playing title and once-a-minute redraws. Selecting a row redraws the old
 * and new rows with a SELECTION_UPDATED payload and, only while the fragment is visible, starts
 * that channel in MainActivity's shared player. Visibility changes start or stop playback, and
 * onDestroyView releases every subscription and the header's scroll listener.
 */
package co.cytero.videoapp.ui.fragment.epg

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import co.cytero.core.analytics.Screen
import co.cytero.core.analytics.ScreenSelection
import co.cytero.core.api.model.LeftMenuItem
import co.cytero.core.api.model.LiveChannel
import co.cytero.core.util.DPLog
import co.cytero.videoapp.MainActivity
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.adapter.epg.channels.EpgChannelViewHolder
import co.cytero.videoapp.ui.adapter.epg.timeline.TimesAdapter
import co.cytero.videoapp.ui.fragment.BaseOverlayFragment
import co.cytero.videoapp.ui.util.AlertHelper
import co.cytero.videoapp.ui.view.VideoSurfaceView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * The program guide of one EPG tab: a player on top, the timeline and a row per live channel.
 * The first channel is selected once the guide loads; the selected channel plays while the screen
 * is visible.
 */
class EpgFragment : BaseOverlayFragment(), EpgChannelViewHolder.ChannelCallback {

    private val presenter = EpgPresenter()
    private val stateHandler = EpgStateHandler()
    private lateinit var refresher: EpgRefresher
    /**
     * Replaced as a whole by show; the adapter reads it by position, so it must not change without
     * a matching notify.
     */
    private var channels: List<LiveChannel> = emptyList()
    /**
     * Mirrors onVisibilityChanged; a row selected while hidden is stored but only played once the
     * screen shows again.
     */
    private var visible = false

    private lateinit var videoSurface: VideoSurfaceView
    private lateinit var nowTitle: TextView
    private lateinit var timeline: RecyclerView
    private lateinit var channelsList: RecyclerView
    private lateinit var progress: View
    private lateinit var timesAdapter: TimesAdapter
    /**
     * The time header's own listener, kept so onDestroyView can unregister it from the refresher.
     */
    private var timelineListener: EpgRefresher.AutoScrollListener? = null
    /**
     * Recreated in onViewCreated because a disposed CompositeDisposable disposes anything added to
     * it later, and onDestroyView disposes it each time the view goes.
     */
    private var disposables = CompositeDisposable()
    /**
     * Read from the arguments on every access; throws if the fragment was built without
     * newInstance or the tab index is out of range.
     */
    private val tab get() = (arguments!!.getSerializable(ARG_ITEM) as LeftMenuItem).tabs[arguments!!.getInt(ARG_TAB)]

    /**
     * Rows read channels directly, so the list and the notifications in show and onChannelClicked
     * must stay in step.
     */
    private val channelsAdapter = object : RecyclerView.Adapter<EpgChannelViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = EpgChannelViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_epg_channel, parent, false), this@EpgFragment)

        override fun onBindViewHolder(holder: EpgChannelViewHolder, position: Int) = holder.bind(channels[position], position)

        // A payload such as SELECTION_UPDATED asks the holder to refresh only the changed parts;
        // an empty payload list means a full bind.
        override fun onBindViewHolder(holder: EpgChannelViewHolder, position: Int, payloads: MutableList<Any>) {
            if (payloads.isEmpty()) holder.bind(channels[position], position)
            else holder.bindPayloads(channels[position], position, payloads)
        }

        override fun getItemCount() = channels.size

        // Forwarded so a holder can act only while its row is on screen.
        override fun onViewAttachedToWindow(holder: EpgChannelViewHolder) = holder.onViewAttached()

        override fun onViewDetachedFromWindow(holder: EpgChannelViewHolder) = holder.onViewDetached()
    }

    override fun getAvailableOrientations() = 3

    override fun getLoadingProgressView(): View? = progress

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_epg, container, false)
        videoSurface = view.findViewById(R.id.video_surface)
        nowTitle = view.findViewById(R.id.now_title)
        timeline = view.findViewById(R.id.timeline)
        channelsList = view.findViewById(R.id.channels)
        progress = view.findViewById(R.id.progress)
        // Built per view because it needs resources; each new view therefore starts from a zero
        // offset.
        refresher = EpgRefresher(resources)
        timesAdapter = TimesAdapter(context)
        timeline.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        timeline.adapter = timesAdapter
        channelsList.layoutManager = LinearLayoutManager(context)
        channelsList.adapter = channelsAdapter
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Null entries make the refresher align the header by fixed half-hour cells; registering
        // before the load lets scrollToTime in show move it too.
        timelineListener = refresher.addScrollListener(timeline, null)
        disposables = CompositeDisposable()
        showLoadingProgress()
        // On error the spinner is hidden and a toast shown, and the list stays empty.
        disposables.add(presenter.loadChannels(tab.id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ show(it) }, {
                    DPLog.e(it)
                    hideLoadingProgress()
                    AlertHelper.toast(this, R.string.error_request_failed)
                }))
        disposables.add(stateHandler.onCurrentEntryChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { nowTitle.text = (it as? LiveChannel.Entry)?.title ?: "" })
        disposables.add(stateHandler.onCurrentTimeSubjectChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { refresher.refresh(it, timesAdapter, channelsAdapter) })
    }

    private fun show(loaded: List<LiveChannel>) {
        hideLoadingProgress()
        // The start is computed before alignRows, which pads each row back to it; e.g. programs
        // from 10:10 with now at 10:40 give a 10:00 start and a ten-minute space at the front of
        // that row.
        val now = System.currentTimeMillis()
        val start = EpgRefresher.getTimelineStart(loaded, now)
        EpgRefresher.alignRows(loaded, start)
        channels = loaded
        // Must be set before scrollToTime, which measures the offset from timelineStart.
        refresher.timelineStart = start
        timesAdapter.setData(EpgRefresher.getTimes(loaded, start, now))
        channelsAdapter.notifyDataSetChanged()
        refresher.scrollToTime(now)
        // Only a first load auto-selects; a reload after the view is recreated keeps the position
        // already stored.
        if (stateHandler.getSelectedPosition() == -1 && loaded.isNotEmpty()) {
            onChannelClicked(loaded[0], 0)
        }
    }

    /**
     * Re-tapping the selected row does nothing; otherwise the old row, if any, and the new one are
     * redrawn with the selection payload.
     */
    override fun onChannelClicked(liveChannel: LiveChannel, position: Int) {
        val previous = stateHandler.getSelectedPosition()
        if (previous == position) return
        stateHandler.setSelectedLiveChannel(liveChannel, position)
        if (previous != -1) channelsAdapter.notifyItemChanged(previous, EpgRefresher.SELECTION_UPDATED)
        channelsAdapter.notifyItemChanged(position, EpgRefresher.SELECTION_UPDATED)
        if (visible) play(liveChannel)
    }

    override fun isSamePositionSelected(position: Int) = position == stateHandler.getSelectedPosition()

    /**
     * Called by a row's holder with its program list; the row's own position picks its schedule,
     * and a list not found in channelsList or a stale position gets an empty schedule.
     */
    override fun addScrollListener(programs: RecyclerView): EpgRefresher.AutoScrollListener {
        val position = channelsList.findContainingViewHolder(programs)?.adapterPosition ?: -1
        return refresher.addScrollListener(programs, if (position in channels.indices) channels[position].epg.getModifiedEntries() else emptyList())
    }

    override fun removeScrollListener(autoScrollListener: EpgRefresher.AutoScrollListener?) =
            refresher.removeScrollListener(autoScrollListener)

    /**
     * Showing sets the analytics screen, tells the state handler and resumes the stored channel;
     * hiding stops the shared local player whether or not this screen started it.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        this.visible = visible
        if (visible) {
            setScreenSelection(ScreenSelection(Screen.EPG).setBaseUid(tab.id))
            stateHandler.onShown()
            stateHandler.getSelectedLiveChannel()?.let { play(it) }
        } else {
            stateHandler.onHide()
            (activity as? MainActivity)?.playbackManager?.stopLocalPlayer()
        }
    }

    /**
     * Does nothing without a MainActivity; once prepared, the manager is told first, then the
     * state handler, and only then does playback start if needed.
     */
    private fun play(liveChannel: LiveChannel) {
        val activity = activity as? MainActivity ?: return
        val playbackManager = activity.playbackManager
        playbackManager.initLiveChannelPlayer(activity, videoSurface, liveChannel, "hls")
        playbackManager.localPlayer.setOnPreparedListener {
            playbackManager.onLocalPlayerPrepared()
            stateHandler.handleChannelPreparedEvent()
            playbackManager.startLocalPlaybackIfNeeded()
        }
        playbackManager.setLocalPlayerSurface(videoSurface)
    }

    override fun onDestroyView() {
        // Disposed before super so no subscription updates views after they are torn down.
        disposables.dispose()
        refresher.removeScrollListener(timelineListener)
        super.onDestroyView()
    }

    companion object {
        private const val ARG_ITEM = "item"
        private const val ARG_TAB = "tab"

        @JvmStatic
        fun newInstance(item: LeftMenuItem, tabId: Int) = EpgFragment().apply {
            arguments = Bundle().apply {
                putSerializable(ARG_ITEM, item)
                putInt(ARG_TAB, tabId)
            }
        }
    }
}
