/*
 * Lets the playback manager ask its screen to move on to the next video.
 */
package co.cytero.common.playback

interface PlaybackManagerCallback {
    fun goToNextVideo()
}
