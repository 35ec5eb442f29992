/*
 * Contract a video row holder calls to read host state, such as the current index, the video
 * height and the casting device name.
 */
package co.cytero.videoapp.ui.fragment.videos.adapter;

public interface VideoViewCallbacks {
    void onVideoUpdated();

    int getCurrentVideoIndex();

    int getVideoHeight();

    boolean isLive();

    String getCastingDeviceName();
}
