/*
 * Specializes CommonPlaybackManager with PlaybackManagerCallback as its callback type, and
 * supplies its own connector lookup and playback controls.
 */
package co.cytero.common.playback

class MobilePlaybackManager : CommonPlaybackManager<PlaybackManagerCallback>() {
    override fun getConnector(): PlaybackConnector {
        TODO("not implemented")
    }

    override fun play() {
        TODO("not implemented")
    }

    override fun pause() {
        TODO("not implemented")
    }

    override fun goToNextVideo() {
        TODO("not implemented")
    }
}
