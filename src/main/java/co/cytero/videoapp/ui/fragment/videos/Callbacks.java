/*
 * Declares the events a video screen reports to its owner: playback requests such as stop, pause,
 * resume, toggle and seeking, plus changes of current item, surface and started state.
 */
package co.cytero.videoapp.ui.fragment.videos;

import co.cytero.videoapp.ui.view.VideoSurfaceView;

public interface Callbacks {

    void onStopCurrentVideoNeeded();
    void onAutoPauseNeeded();
    void onToggleVideoClick();
    void onCurrentVideoChanged(int position);
    void onPlaybackStateUpdateNeeded();
    void onVideoFragmentStarted();
    void onVideoSurfaceUpdate(int currentPosition, VideoSurfaceView videoSurfaceView);
    void onSeekBy(long delta);
    void onSeekTo(long position);
	void onResumeNeeded();
}
