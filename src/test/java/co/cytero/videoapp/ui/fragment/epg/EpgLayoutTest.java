package co.cytero.videoapp.ui.fragment.epg;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import co.cytero.core.api.model.LiveChannel;
import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.adapter.epg.programs.ProgramsAdapter;

/** The guide laid out on a fixed clock: one timeline start, leading spaces, half-hour marks, cell widths. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EpgLayoutTest {

    private static final long MIN = 60_000L;
    private static final long T0 = 1_700_001_000_000L / EpgRefresher.HALF_HOUR * EpgRefresher.HALF_HOUR;

    private static LiveChannel channel(long... startStopMinutes) {
        LiveChannel channel = new LiveChannel();
        for (int i = 0; i < startStopMinutes.length; i += 2) {
            LiveChannel.Entry entry = new LiveChannel.Entry();
            entry.title = "program " + i;
            entry.startTime = T0 + startStopMinutes[i] * MIN;
            entry.stopTime = T0 + startStopMinutes[i + 1] * MIN;
            channel.epg.entries.add(entry);
        }
        return channel;
    }

    @Test
    public void rowsStartTogetherAndCellsFollowTheirDurations() {
        LiveChannel first = channel(60, 120, 10, 40);
        LiveChannel second = channel(15, 75);
        List<LiveChannel> channels = Arrays.asList(first, second);
        long now = T0 + 50 * MIN;

        long start = EpgRefresher.getTimelineStart(channels, now);
        assertEquals(T0, start);
        EpgRefresher.alignRows(channels, start);
        List<LiveChannel.IntervalEntry> row = first.epg.getModifiedEntries();
        assertEquals(4, row.size());
        assertEquals(LiveChannel.Space.class, row.get(0).getClass());
        assertEquals(T0 + 10 * MIN, row.get(0).stopTime);
        assertEquals(LiveChannel.Space.class, row.get(2).getClass());
        assertEquals(T0 + 15 * MIN, second.epg.getModifiedEntries().get(0).stopTime);
        assertEquals(Arrays.asList(T0, T0 + 30 * MIN, T0 + 60 * MIN, T0 + 90 * MIN),
                EpgRefresher.getTimes(channels, start, now));

        Resources resources = RuntimeEnvironment.getApplication().getResources();
        int halfHour = resources.getDimensionPixelSize(R.dimen.epg_half_hour_width);
        assertEquals(4 * halfHour, rowWidth(first));
        assertEquals(Math.round(2.5 * halfHour), rowWidth(second));
    }

    private static int rowWidth(LiveChannel channel) {
        Application context = RuntimeEnvironment.getApplication();
        ProgramsAdapter adapter = new ProgramsAdapter(context) {
            @Override
            public int getTextColor(boolean isSelected) {
                return 0;
            }

            @Override
            public boolean isSamePositionSelected() {
                return false;
            }

            @Override
            public void onChannelClicked(LiveChannel liveChannel) {
            }
        };
        adapter.setData(channel, channel.epg.getModifiedEntries());
        FrameLayout parent = new FrameLayout(context);
        int width = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            width += holder.itemView.getLayoutParams().width;
        }
        return width;
    }
}
