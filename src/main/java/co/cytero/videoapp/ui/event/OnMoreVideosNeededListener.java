/*
 * Callback through which a screen asks its host for more videos.
 */
package co.cytero.videoapp.ui.event;

public interface OnMoreVideosNeededListener {
    void onMoreVideosNeeded();
}
