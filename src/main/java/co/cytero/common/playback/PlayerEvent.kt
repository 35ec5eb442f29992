/*
 * Open base for player events, whose eventType is the key onPlayerEvent filters subscriptions by.
 */
package co.cytero.common.playback

open class PlayerEvent(val eventType: EventType)
