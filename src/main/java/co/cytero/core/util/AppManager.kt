/*
 * Holds the one app-wide PlaybackInfoState that every caller shares.
 */
package co.cytero.core.util

object AppManager {
    @JvmStatic
    val playbackInfoState = PlaybackInfoState()
}
