/*
 * Connects VideosFragment to the activity-scoped VideosViewModel and to MainActivity's router when
 * a video's info is requested.
 */
package co.cytero.videoapp.ui.fragment.videos;

import android.arch.lifecycle.ViewModelProviders;
import android.content.res.Configuration;
import android.support.v4.app.FragmentActivity;

import co.cytero.core.api.model.VideoGroup;
import co.cytero.core.api.model.VideoItem;
import co.cytero.videoapp.MainActivity;
import co.cytero.videoapp.util.AppSettings;
import co.cytero.videoapp.viewmodels.VideosViewModel;

/**
 * Opens the video info screen for the list and keeps the shared info-active state: set while the
 * info screen is open (MainActivity clears it when the screen returns), cleared by a rotation.
 */
public class VideosScreenController {
    private final VideosFragment mFragment;

    public VideosScreenController(VideosFragment fragment) {
        mFragment = fragment;
    }

    /**
     * Any configuration change, not only a rotation, clears the flag; a fragment that is not
     * attached to an activity skips it.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        FragmentActivity activity = mFragment.getActivity();
        if (activity != null) {
            ViewModelProviders.of(activity).get(VideosViewModel.class).setInfoActiveState(false);
        }
    }

    public void onVideoInfoClicked(VideoGroup videoGroup, VideoItem videoItem) {
        FragmentActivity activity = mFragment.getActivity();
        // Info is skipped when it is disabled in settings, when there is no group, or outside
        // MainActivity; none of the steps below run then.
        if (!AppSettings.isVideoInfoEnabled() || videoGroup == null || !(activity instanceof MainActivity)) {
            return;
        }
        // The list is paused and the flag raised before the router opens the info screen.
        mFragment.requestAutoPause();
        ViewModelProviders.of(activity).get(VideosViewModel.class).setInfoActiveState(true);
        ((MainActivity) activity).getRouter().showInfo(videoGroup, videoItem);
    }
}
