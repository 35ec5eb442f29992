/*
 * Four fixed constants, one per screen change, from a back press to the activity's destruction.
 */
package co.cytero.videoapp.ads

/**
 * Screen events that stop the ads in progress.
 */
enum class UIEvent {
    BACK_PRESSED, VIDEO_CHANGED, CHROMECAST_CONNECTED, ACTIVITY_DESTROYED
}
