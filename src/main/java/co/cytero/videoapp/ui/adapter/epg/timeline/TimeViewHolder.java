/*
 * Timeline cell. bind prints the slot's start time in the device's format, and bindPayloads
 * recolors the cell by whether now falls in the half hour from that start.
 */
package co.cytero.videoapp.ui.adapter.epg.timeline;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.fragment.epg.EpgRefresher;

import java.util.List;

/**
 * A half-hour cell of the timeline, marked while the current time is in it.
 */
public class TimeViewHolder extends RecyclerView.ViewHolder {
    private final TextView mTime;

    public TimeViewHolder(View itemView) {
        super(itemView);
        mTime = itemView.findViewById(R.id.time);
    }

    public void bind(Long time) {
        mTime.setText(DateFormat.getTimeFormat(itemView.getContext()).format(time));
        // Full binds reuse the payload path so both color the cell the same way; the payloads
        // themselves are ignored.
        bindPayloads(time, null);
    }

    public void bindPayloads(Long time, List<Object> payloads) {
        long now = System.currentTimeMillis();
        // The slot is half-open: for a slot starting at t, now = t + HALF_HOUR already belongs to
        // the next slot. A null time throws when unboxed.
        boolean current = time <= now && now < time + EpgRefresher.HALF_HOUR;
        mTime.setTextColor(ContextCompat.getColor(itemView.getContext(),
                current ? R.color.epg_text_color : R.color.epg_text_name_unselected));
    }
}
