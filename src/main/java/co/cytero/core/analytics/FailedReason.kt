/*
 * Playback failure causes; code is the number failedPlayback sends with a FAIL event.
 */
package co.cytero.core.analytics

enum class FailedReason(val code: Int) {
    UNPLAYBLE(0), PRIVATE(1), UNAUTHORIZED(2), GEOBLOCKING(3)
}
