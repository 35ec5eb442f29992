/*
 * A player event of type ERROR carrying the ExoPlayer failure, which may be null.
 */
package co.cytero.common.playback

import com.google.android.exoplayer2.ExoPlaybackException

class PlayerErrorEvent(val error: ExoPlaybackException?) : PlayerEvent(EventType.ERROR)
