/*
 * Names the live-channel events reported, each with its wire string.
 */
package co.cytero.common.analytics

/**
 * event is the "type" sent in LiveChannelEventBody.
 */
enum class LiveChannelEventType(val event: String) {
    SKIP("skip")
}
