/*
 * Implemented by the host activity to receive picks from channel screens: a channel to play, with
 * an optional explicit queue, or a movie to open.
 */
package co.cytero.videoapp.ui.event;

import co.cytero.core.api.model.Category;
import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.VideoItem;

import java.util.ArrayList;

public interface ChannelSelectedListener {
    /**
     * A null queue means the channel's own items, starting at startIndex.
     */
    void onChannelSelected(Category category, Channel channel, int startIndex, ArrayList<VideoItem> queue);

    void onMovieSelected(Channel channel, VideoItem movie);
}
