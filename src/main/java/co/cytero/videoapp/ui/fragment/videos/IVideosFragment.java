/*
 * Defines what a video list screen exposes to the code that drives playback: layout control,
 * playback surfaces and state updates, queue and loading changes, and live chat, controls and
 * system UI. Callers push state into the screen through these methods. They read back the current
 * video view, ads container, orientation and whether the screen is attached.
 */
package co.cytero.videoapp.ui.fragment.videos;

import android.view.ViewGroup;
import android.view.Window;

import co.cytero.videoapp.playback.PlaybackDestination;
import co.cytero.videoapp.ui.view.VideoSurfaceView;
import co.cytero.videoapp.util.PlaybackState;

public interface IVideosFragment {

    void setSimulateLandscape(boolean simulate);

    void forceScrollToCurrentPosition();

    void gotoVideo(int position);

    void onOverlayOpened();

    void onOverlayClosed();

    // playback
    ViewGroup getCurrentAdsContainer();
    VideoSurfaceView getCurrentVideoView();
    void onPlaybackStateChanged(final PlaybackDestination destination, final PlaybackState playbackState);
    void onVideoPrepared();
    void onVideoCompleted();
    void setKeepScreenOn(boolean keepScreenOn);
    void refreshPosition(long position);
    void refreshDuration(long duration);
    void updateCastingMessage(boolean isConnected);
    void onParentalGateCompleted(boolean isSuccess, int parentalGateType);

    // model
    void onQueueCleared();
    void onVideosUpdate(int positionStart, int itemCount, int scrollPosition);
    void hideLoadingProgress();
    void setLoadingProgressVisible(boolean visible, boolean visibleOverScreen);
    void showLoadingProgress();
    void onVideoUpdated();

    // ui
    void showLiveChat();
    void showLiveChatIfNeed();
    void disableVideoControls();
    void enableVideoControls(boolean needsUserInteraction);
    boolean isCurrentLiveEvent();
    boolean hideLiveChatIfNeed();
    boolean isLandscape();
    void onAuthSuccess();
    void showSystemUiIfNeed(Window window);
    void setAdsMode(boolean isAdsMode);
    void refreshPositionWithDuration(final long position, final long duration);
    /**
     * Has the same signature as Fragment.isAdded, so an Android Fragment that implements this
     * interface already meets this method.
     */
    boolean isAdded();
}
