/*
 * Supplies the cells of one channel's horizontal program strip from a list of interval entries,
 * each of which is either a program or a gap. getItemViewType maps Entry items to a program cell
 * and Space items to a spacer cell. Program cells ask the subclass for their selected state and
 * text color, and a click on any cell reports the channel last passed to setData. A subclass
 * provides the three abstract hooks; in the channel row they call through to the row's callback.
 */
package co.cytero.videoapp.ui.adapter.epg.programs;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import co.cytero.core.api.model.LiveChannel;
import co.cytero.videoapp.R;

import java.util.ArrayList;

public abstract class ProgramsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_PROGRAM = 1;
    private static final int VIEW_TYPE_SPACE = 2;
    private final LayoutInflater inflater;
    private ArrayList<LiveChannel.IntervalEntry> programs = new ArrayList<>();
    private LiveChannel mLiveChannel;

    public ProgramsAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_PROGRAM:
                // Program cells defer both selection and text color to this adapter's abstract
                // methods, so the owning row decides both.
                return new ProgramVH(inflater.inflate(R.layout.item_epg_program, parent, false)) {
                    @Override
                    protected boolean isSelectedChannel() {
                        return ProgramsAdapter.this.isSamePositionSelected();
                    }

                    @Override
                    public int getTextColor(boolean isSelected) {
                        return ProgramsAdapter.this.getTextColor(isSelected);
                    }
                };
            case VIEW_TYPE_SPACE:
                return new SpaceVH(inflater.inflate(R.layout.item_epg_space, parent, false));
        }
        return null;
    }

    public abstract int getTextColor(boolean isSelected);

    public abstract boolean isSamePositionSelected();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only holders that implement IBinder receive the interval entry; other holders only get
        // the click listener.
        if (holder instanceof IBinder) {
            ((IBinder) holder).bind(programs.get(position), position);
        }
        // A click on any cell, program or spacer, reports the whole channel rather than the single
        // program.
        holder.itemView.setOnClickListener(v -> onChannelClicked(mLiveChannel));
    }

    public abstract void onChannelClicked(LiveChannel liveChannel);

    @Override
    public int getItemCount() {
        return programs.size();
    }

    /**
     * Keeps the list it is given by reference rather than copying it, then redraws every cell.
     */
    public void setData(LiveChannel liveChannel, ArrayList<LiveChannel.IntervalEntry> programs) {
        this.mLiveChannel = liveChannel;
        this.programs = programs;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = programs.get(position);
        // Entry and Space are checked separately; an item of any other type falls back to the
        // default view type.
        if (item instanceof LiveChannel.Entry) {
            return VIEW_TYPE_PROGRAM;
        } else if (item instanceof LiveChannel.Space) {
            return VIEW_TYPE_SPACE;
        }
        return super.getItemViewType(position);
    }
}
