/*
 * Rating hooks of a video row: rate, unrate, or show a welcome screen.
 */
package co.cytero.videoapp.ui.fragment.videos.adapter;

import co.cytero.core.api.model.VideoItem;

public interface RateCallbacks {
    void showWelcomeScreen();
    void rate(VideoItem item, boolean liked, VideoViewHolder videoHolder);
    void unrate(VideoItem item);
}
