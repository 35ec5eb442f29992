/*
 * Kinds of player events; each PlayerEvent carries one so listeners can switch on it.
 */
package co.cytero.common.playback

enum class EventType {
    ERROR
}
