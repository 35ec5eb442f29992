/*
 * Feeds the guide's time ruler: each item is a long time value bound to one half-hour cell. A bind
 * with no payloads calls the holder's bind, while a bind that carries payloads goes to
 * bindPayloads so the holder can update in place.
 */
package co.cytero.videoapp.ui.adapter.epg.timeline;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import co.cytero.videoapp.R;

import java.util.ArrayList;
import java.util.List;

public class TimesAdapter extends RecyclerView.Adapter<TimeViewHolder> {
    public static final String NOTIFY_ACTION_TIME_CHANGED = "NOTIFY_ACTION_TIME_CHANGED";
    private final LayoutInflater inflater;
    private ArrayList<Long> times = new ArrayList<>();

    public TimesAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public TimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TimeViewHolder(inflater.inflate(R.layout.item_epg_timeline_half_hour, parent, false));
    }

    @Override
    public void onBindViewHolder(TimeViewHolder holder, int position) {
        holder.bind(times.get(position));
    }

    @Override
    public void onBindViewHolder(TimeViewHolder holder, int position, List<Object> payloads) {
        // With no payloads, the base method runs, which falls through to the two-argument
        // onBindViewHolder and a full bind.
        if(payloads.size() == 0){
            super.onBindViewHolder(holder, position, payloads);
        }else {
            holder.bindPayloads(times.get(position), payloads);
        }
    }

    @Override
    public int getItemCount() {
        return times.size();
    }

    /**
     * Replaces the list by reference and redraws every cell.
     */
    public void setData(ArrayList<Long> times) {
        this.times = times;
        notifyDataSetChanged();
    }
}
