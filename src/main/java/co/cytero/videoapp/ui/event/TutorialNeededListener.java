/*
 * Callback through which a screen asks its host to show the tutorial.
 */
package co.cytero.videoapp.ui.event;

public interface TutorialNeededListener {
    void onTutorialNeeded();
}
