/*
 * Binds one channel row of the program guide: a left panel with the channel logo, the zero-padded
 * channel number and a selection marker, plus a horizontal list of that channel's programs. A
 * click on the row and a click on any program cell both go to the ChannelCallback with the row's
 * position. The callback also decides whether the row is selected, and that choice sets the panel
 * color, the number color and the marker's visibility. A "SELECTION_UPDATED" payload refreshes
 * only the selected state and is passed on to every program cell. Attaching the row registers its
 * programs list with the callback for auto-scrolling, and detaching hands back the listener that
 * the callback returned.
 */
package co.cytero.videoapp.ui.adapter.epg.channels;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import co.cytero.core.api.model.LiveChannel;
import co.cytero.videoapp.R;
import co.cytero.videoapp.ui.adapter.epg.programs.ProgramsAdapter;
import co.cytero.videoapp.ui.fragment.epg.EpgRefresher;
import co.cytero.videoapp.util.ImageUtil;

import java.util.List;
import java.util.Locale;

public class EpgChannelViewHolder extends EpgRowViewHolder<LiveChannel> {
    private int textUnselectedColor;
    private int textSelectedColor;
    private RecyclerView programs;
    private TextView channelNumber;
    private LinearLayoutManager layoutManager;
    private ProgramsAdapter programsAdapter;
    private ChannelCallback channelCallback;
    /**
     * Holds the listener returned by addScrollListener on attach so that onViewDetached can pass
     * the same instance to removeScrollListener; it stays null until the first attach.
     */
    private EpgRefresher.AutoScrollListener autoScrollListener = null;
    private View leftPanel;
    private View selectionMark;
    private AppCompatImageView channelIcon;

    /**
     * Hooks provided by the host; position is the row's index in the channel list and is used both
     * for reporting clicks and for the selected check.
     */
    public interface ChannelCallback {
        void onChannelClicked(LiveChannel liveChannel, int position);

        boolean isSamePositionSelected(int position);

        EpgRefresher.AutoScrollListener addScrollListener(RecyclerView programs);

        void removeScrollListener(EpgRefresher.AutoScrollListener autoScrollListener);
    }

    public EpgChannelViewHolder(View view, ChannelCallback callback) {
        super(view);
        channelIcon = view.findViewById(R.id.channel_icon);
        channelNumber = view.findViewById(R.id.channel_number);
        programs = view.findViewById(R.id.programs);
        leftPanel = view.findViewById(R.id.left_panel);
        selectionMark = view.findViewById(R.id.selection_mark);
        
        // Both colors are resolved once per holder and shared with the programs adapter through
        // getTextColor, so the channel number and the program text use the same pair.
        textSelectedColor = ContextCompat.getColor(view.getContext(), R.color.epg_text_color);
        textUnselectedColor = ContextCompat.getColor(view.getContext(), R.color.epg_text_name_unselected);
        
        channelCallback = callback;

        layoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false);
        programs.setLayoutManager(layoutManager);
        // The anonymous subclass links the program strip back to this row. Its selection check and
        // its clicks read getAdapterPosition() at the moment of the call, so they follow the row
        // if it has moved since it was bound.
        programsAdapter = new ProgramsAdapter(view.getContext()) {

            @Override
            public boolean isSamePositionSelected() {
                return channelCallback.isSamePositionSelected(getAdapterPosition());
            }

            @Override
            public void onChannelClicked(LiveChannel channel) {
                channelCallback.onChannelClicked(channel, getAdapterPosition());
            }

            @Override
            public int getTextColor(boolean isSelected) {
                return isSelected ? textSelectedColor : textUnselectedColor;
            }
        };
        programs.setAdapter(programsAdapter);
    }

    @Override
    public void bind(LiveChannel liveChannel, int position) {
        ImageUtil.builder().setView(channelIcon)
                .setRawUrl(liveChannel.thumbnails.get())
                .setLogSubject("EpgChannelViewHolder")
                .show();
        // For example, channel number 7 is formatted as "007"; Locale.US keeps ASCII digits
        // whatever the device locale is.
        channelNumber.setText(String.format(Locale.US, "%03d", liveChannel.siteOptions.channelNumber));
        // The channel itself is passed along so that a click on any program cell reports this
        // channel.
        programsAdapter.setData(liveChannel, liveChannel.epg.modifiedEntries);

        // This listener captures the position given at bind time, unlike the program cells, which
        // read getAdapterPosition() when clicked.
        itemView.setOnClickListener(v -> {
            channelCallback.onChannelClicked(liveChannel, position);
        });

        refreshSelectedState(liveChannel, position);
    }

    /**
     * liveChannel is not read here; the selected state depends only on position.
     */
    private void refreshSelectedState(LiveChannel liveChannel, int position) {
        boolean isSelected = channelCallback.isSamePositionSelected(position);
        leftPanel.setBackgroundResource(isSelected ? R.color.epg_item_selected : R.color.epg_item_not_selected);
        channelNumber.setTextColor(isSelected ? textSelectedColor : textUnselectedColor);
        // INVISIBLE rather than GONE keeps the marker's space, so the row layout does not shift
        // when the selection changes.
        selectionMark.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void bindPayloads(LiveChannel liveChannel, int position, List<?> payloads) {
        // Any other payload is ignored: the row is updated only when this marker is present.
        if (payloads.contains("SELECTION_UPDATED")) {
            refreshSelectedState(liveChannel, position);
            // Sends the payload to every program cell so each one recolors; ProgramsAdapter has no
            // payload overload, so each cell goes through a full bind.
            programsAdapter.notifyItemRangeChanged(0, programsAdapter.getItemCount(), "SELECTION_UPDATED");
        }
    }

    @Override
    public void onViewAttached() {
        autoScrollListener = channelCallback.addScrollListener(programs);
    }

    @Override
    public void onViewDetached() {
        channelCallback.removeScrollListener(autoScrollListener);
    }
}
