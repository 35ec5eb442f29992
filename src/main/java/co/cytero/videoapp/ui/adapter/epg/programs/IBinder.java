/*
 * Guide cell contract plus a static helper that sizes a cell to its interval; ProgramVH and
 * SpaceVH both call it first in bind.
 */
package co.cytero.videoapp.ui.adapter.epg.programs;

import android.view.View;
import android.view.ViewGroup;

import co.cytero.core.api.model.LiveChannel;
import co.cytero.videoapp.ui.fragment.epg.EpgRefresher;

/**
 * A program guide cell that shows one interval of the schedule.
 */
public interface IBinder {

    void bind(LiveChannel.IntervalEntry entry, int position);

    /**
     * Sizes the cell to its interval on the timeline's scale.
     */
    static void setWidth(View view, LiveChannel.IntervalEntry entry) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The width comes from EpgRefresher, given the resources and the entry.
        params.width = EpgRefresher.getWidth(view.getResources(), entry);
        view.setLayoutParams(params);
    }
}
