/*
 * Whether a video has been set up and is playing or paused.
 */
package co.cytero.core.analytics

enum class VideoPlayingState {
    IDLE, INITIALIZED, PLAYING, PAUSED
}
