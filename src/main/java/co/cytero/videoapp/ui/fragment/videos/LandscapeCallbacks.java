/*
 * Hooks the landscape video screen calls on its host: share or add a moment, and show or hide
 * action bar buttons, instantly or animated.
 */
package co.cytero.videoapp.ui.fragment.videos;

import co.cytero.core.api.model.Moment;
import co.cytero.core.api.model.VideoItem;

public interface LandscapeCallbacks {
    void onShareMomentClick(VideoItem video, Moment moment);
    void onAddMomentClick(VideoItem video);
    void onChangeActionBarButtonsVisibility(boolean menuVisible, boolean rightContainerVisible);
    void onChangeActionBarButtonsVisibilityAnimated(boolean menuVisible, boolean rightContainerVisible);
}
