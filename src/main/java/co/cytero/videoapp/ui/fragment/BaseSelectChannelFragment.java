/*
 * Helpers for overlays that pass a chosen channel or video to the host; both overloads do nothing
 * unless the activity is a ChannelSelectedListener, so callers need not check the host.
 */
package co.cytero.videoapp.ui.fragment;

import co.cytero.core.api.model.Category;
import co.cytero.core.api.model.Channel;
import co.cytero.core.api.model.VideoItem;
import co.cytero.videoapp.ui.event.ChannelSelectedListener;

import java.util.ArrayList;

/**
 * Overlay that hands a picked channel or video to the host, when the host is a
 * ChannelSelectedListener.
 */
public abstract class BaseSelectChannelFragment extends BaseOverlayFragment {

    protected void sendChannelSelected(Category category, Channel channel, int startIndex, ArrayList<VideoItem> queue) {
        if (getActivity() instanceof ChannelSelectedListener) {
            ((ChannelSelectedListener) getActivity()).onChannelSelected(category, channel, startIndex, queue);
        }
    }

    /**
     * A movie or series opens its info; any other video plays as a queue of one.
     */
    protected void sendChannelSelected(Category category, Channel channel, VideoItem video) {
        if (!(getActivity() instanceof ChannelSelectedListener)) {
            return;
        }
        ChannelSelectedListener listener = (ChannelSelectedListener) getActivity();
        // A movie or series flag on either the channel or the video is enough, so a plain video
        // inside a series channel still opens info. Both arguments must be non-null.
        if (channel.isMovie() || channel.isSeries() || video.isMovie() || video.isSeries()) {
            listener.onMovieSelected(channel, video);
        } else {
            ArrayList<VideoItem> queue = new ArrayList<>();
            queue.add(video);
            // Start index 0 in a one-item queue plays exactly this video.
            listener.onChannelSelected(category, channel, 0, queue);
        }
    }
}
