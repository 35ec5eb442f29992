/*
 * A single call asks the local player to pause and passes a playback state.
 */
package co.cytero.videoapp.ads

import co.cytero.videoapp.util.PlaybackState

interface IPlaybackConnector {
    fun pauseLocalPlayer(state: PlaybackState)
}
