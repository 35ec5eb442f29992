/*
 * Kinds of content a user can share, each with its reported label.
 */
package co.cytero.common.analytics

/**
 * value is the "type" sent in ShareBody and the prefix of the Google Analytics category.
 */
enum class ShareType(val value: String) {
    VIDEO("Video"),
    MOMENT("Moment"),
    GIF("Gif")
}
