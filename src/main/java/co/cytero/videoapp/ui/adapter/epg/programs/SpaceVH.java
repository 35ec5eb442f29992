/*
 * Guide cell for a gap in the schedule; it only takes the interval's width.
 */
package co.cytero.videoapp.ui.adapter.epg.programs;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import co.cytero.core.api.model.LiveChannel;

/**
 * An empty stretch of the schedule.
 */
public class SpaceVH extends RecyclerView.ViewHolder implements IBinder {

    public SpaceVH(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(LiveChannel.IntervalEntry entry, int position) {
        // There is nothing else to show, so setting the width is the whole bind.
        IBinder.setWidth(itemView, entry);
    }
}
