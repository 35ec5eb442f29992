/*
 * Guide cell for one program. It sizes itself to its interval, prints the title and the start and
 * stop times in the device format, and picks colors from the channel's selection and whether the
 * program is on air now.
 */
package co.cytero.videoapp.ui.adapter.epg.programs;

import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import co.cytero.core.api.model.LiveChannel;
import co.cytero.videoapp.R;

import java.text.Format;

/**
 * A program of the schedule: title and start - stop times. The program on air in the selected
 * channel is highlighted.
 */
public abstract class ProgramVH extends RecyclerView.ViewHolder implements IBinder {
    private final TextView mTitle;
    private final TextView mTime;

    public ProgramVH(View itemView) {
        super(itemView);
        mTitle = itemView.findViewById(R.id.program_title);
        mTime = itemView.findViewById(R.id.program_time);
    }

    protected abstract boolean isSelectedChannel();

    public abstract int getTextColor(boolean isSelected);

    @Override
    public void bind(LiveChannel.IntervalEntry entry, int position) {
        IBinder.setWidth(itemView, entry);
        Format format = DateFormat.getTimeFormat(itemView.getContext());
        // The entry is cast to LiveChannel.Entry for its title, so only such entries may be bound
        // here.
        mTitle.setText(((LiveChannel.Entry) entry).title);
        mTime.setText(format.format(entry.startTime) + " - " + format.format(entry.stopTime));

        long now = System.currentTimeMillis();
        boolean selected = isSelectedChannel();
        // Start is inclusive and stop is exclusive: with start 1000, stop 2000 and now 2000, the
        // program is not on air. The time is read once per bind, so the highlight only updates on
        // a rebind.
        boolean onAir = selected && entry.startTime <= now && now < entry.stopTime;
        itemView.setBackgroundResource(onAir ? R.color.epg_item_selected : R.color.epg_item_not_selected);
        mTitle.setTextColor(getTextColor(selected));
        mTime.setTextColor(getTextColor(selected));
    }
}
