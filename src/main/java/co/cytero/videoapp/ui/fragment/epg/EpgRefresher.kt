/*
 * Keeps the EPG time header and every attached program row scrolled to one shared horizontal
 * offset. Each list registers an AutoScrollListener; a user scroll on one adds its dx to the
 * offset and replays it on the others, while align lets a newly attached list jump straight to the
 * current offset. Positions come from toPx, which maps epoch millis to pixels at one cell width
 * per half hour. The static helpers prepare the data before display: a half-hour timeline start,
 * leading spaces so every row begins there, and the header's half-hour marks.
 */
package co.cytero.videoapp.ui.fragment.epg

import android.content.res.Resources
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import co.cytero.core.api.model.LiveChannel
import co.cytero.videoapp.R
import co.cytero.videoapp.ui.adapter.epg.timeline.TimesAdapter

/**
 * Lays the guide out on one timeline (R.dimen.epg_half_hour_width per half hour), keeps the
 * timeline and the attached program rows at one horizontal offset, in px from the timeline start,
 * and redraws the time marks once a minute.
 */
class EpgRefresher(private val resources: Resources) {

    var timelineStart = 0L
    /**
     * Pixels scrolled from the timeline start, shared by all listeners.
     */
    private var offset = 0
    /**
     * Set while replaying a scroll, so the scrollBy calls on the other lists do not come back here
     * and add dx again.
     */
    private var syncing = false
    /**
     * Minute index of the last redraw; -1 makes the first refresh always run.
     */
    private var lastMinute = -1L
    private val listeners = LinkedHashSet<AutoScrollListener>()

    /**
     * Follows one list: a scroll of it moves the others by as much. Entries are the row's
     * schedule; null means the timeline's half-hour cells.
     */
    inner class AutoScrollListener(val list: RecyclerView,
                                   private val entries: List<LiveChannel.IntervalEntry>?) : RecyclerView.OnScrollListener() {

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // A zero dx, as reported after a layout pass, moves nothing.
            if (syncing || dx == 0) return
            offset += dx
            syncing = true
            listeners.filter { it !== this }.forEach { it.list.scrollBy(dx, 0) }
            syncing = false
        }

        /**
         * Puts the cell under the current offset at the left edge, shifted by the part of it
         * already scrolled past.
         */
        fun align() {
            val layoutManager = list.layoutManager as LinearLayoutManager
            if (entries == null) {
                val width = resources.getDimensionPixelSize(R.dimen.epg_half_hour_width)
                // E.g. with 200 px cells, an offset of 450 gives cell 2 at -50, so 50 px of it
                // lies past the left edge.
                layoutManager.scrollToPositionWithOffset(offset / width, -(offset % width))
                return
            }
            // Rows are measured from the same origin as the offset, so a row padded by alignRows
            // lines up with the header.
            val origin = toPx(resources, timelineStart)
            for ((index, entry) in entries.withIndex()) {
                // Picks the first entry that ends past the offset, else the last one; e.g. stops
                // at 300 and 700 px with offset 450 choose the second entry, placed 150 px left of
                // the edge. An empty schedule leaves the list where it is.
                if (offset < toPx(resources, entry.stopTime) - origin || index == entries.size - 1) {
                    layoutManager.scrollToPositionWithOffset(index, (toPx(resources, entry.startTime) - origin - offset).toInt())
                    return
                }
            }
        }
    }

    /**
     * Registers and aligns at once, so a row that appears mid-scroll starts at the shared offset.
     */
    fun addScrollListener(list: RecyclerView, entries: List<LiveChannel.IntervalEntry>?): AutoScrollListener {
        val listener = AutoScrollListener(list, entries)
        listeners.add(listener)
        list.addOnScrollListener(listener)
        listener.align()
        return listener
    }

    /**
     * Null is accepted so callers may pass a listener that was never created.
     */
    fun removeScrollListener(listener: AutoScrollListener?) {
        listener ?: return
        listeners.remove(listener)
        listener.list.removeOnScrollListener(listener)
    }

    /**
     * Scrolls every list so that the given time shows a quarter hour from the left edge.
     */
    fun scrollToTime(time: Long) {
        // Clamped at zero so a time before the timeline start gives no negative offset; e.g. with
        // 200 px cells, now 10:40 and a 10:00 start, 10:25 lies about 167 px in.
        offset = maxOf(0L, toPx(resources, time - HALF_HOUR / 2) - toPx(resources, timelineStart)).toInt()
        listeners.forEach { it.align() }
    }

    /**
     * On the first call of each minute the time marks and the on-air programs are redrawn.
     */
    fun refresh(now: Long, times: TimesAdapter, channels: RecyclerView.Adapter<*>) {
        // Integer division by 60000 gives the minute index, so several ticks within one minute
        // cause one redraw.
        if (now / 60_000 == lastMinute) return
        lastMinute = now / 60_000
        times.notifyItemRangeChanged(0, times.itemCount, TimesAdapter.NOTIFY_ACTION_TIME_CHANGED)
        // Rows get SELECTION_UPDATED, so they take the partial-bind path rather than a full bind.
        channels.notifyItemRangeChanged(0, channels.itemCount, SELECTION_UPDATED)
    }

    companion object {
        const val HALF_HOUR = 30 * 60 * 1000L
        const val SELECTION_UPDATED = "SELECTION_UPDATED"

        /**
         * The position of an epoch time in px. Widths taken as differences of positions add up
         * along a row, so rows that start at the same time stay aligned.
         */
        @JvmStatic
        fun toPx(resources: Resources, time: Long): Long =
                Math.round(time.toDouble() * resources.getDimensionPixelSize(R.dimen.epg_half_hour_width) / HALF_HOUR)

        @JvmStatic
        fun getWidth(resources: Resources, entry: LiveChannel.IntervalEntry): Int =
                (toPx(resources, entry.stopTime) - toPx(resources, entry.startTime)).toInt()

        /**
         * The half hour at or before the earliest entry, or before now when that is earlier.
         */
        @JvmStatic
        fun getTimelineStart(channels: List<LiveChannel>, now: Long): Long {
            // Starting from now means a guide whose programs all begin later still shows the
            // current time.
            var start = now
            channels.forEach { channel -> channel.epg.getModifiedEntries().firstOrNull()?.let { start = minOf(start, it.startTime) } }
            // Floors to a multiple of HALF_HOUR counted in epoch millis; e.g. 10:10 becomes 10:00.
            return start - start % HALF_HOUR
        }

        /**
         * Puts a space before each row's first entry, so that every row starts at the timeline
         * start.
         */
        @JvmStatic
        fun alignRows(channels: List<LiveChannel>, start: Long) {
            // Changes each channel's entry list in place; a second call with the same start adds
            // nothing, since the first entry then begins at start.
            for (channel in channels) {
                val entries = channel.epg.getModifiedEntries()
                val first = entries.firstOrNull() ?: continue
                if (first.startTime > start) entries.add(0, LiveChannel.Space(start, first.startTime))
            }
        }

        /**
         * The half-hour marks from the start up to the last stop, and at least up to now.
         */
        @JvmStatic
        fun getTimes(channels: List<LiveChannel>, start: Long, now: Long): ArrayList<Long> {
            var end = now
            channels.forEach { channel -> channel.epg.getModifiedEntries().lastOrNull()?.let { end = maxOf(end, it.stopTime) } }
            val times = ArrayList<Long>()
            var time = start
            // The do-while always yields at least the start mark, even with no channels; e.g.
            // start 10:00 and end 11:10 give 10:00, 10:30 and 11:00.
            do {
                times.add(time)
                time += HALF_HOUR
            } while (time < end)
            return times
        }
    }
}
