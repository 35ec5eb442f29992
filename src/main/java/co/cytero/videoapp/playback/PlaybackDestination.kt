/*
 * Two targets: playback on this device or on a cast receiver.
 */
package co.cytero.videoapp.playback

enum class PlaybackDestination {
    LOCAL, CAST
}
