/*
 * States a player passes through, from idle and buffering to completed.
 */
package co.cytero.common.playback

/**
 * PREPARED is the first READY after a prepare.
 */
enum class PlayerState {
    IDLE, BUFFERING, READY, PREPARED, COMPLETED
}
