/*
 * Order matters: a constant inserted between two others shifts every ordinal comparison after it.
 */
package co.cytero.core.analytics

/**
 * The furthest action reported for the current video; declared in order, ordinals are compared.
 */
enum class VideoAction {
    IDLE, VIDEO_VIEW, VIDEO_SKIP, VIDEO_80_WATCHED, VIDEO_COMPLETED
}
