/*
 * Each stream kind holds its MIME type string as code.
 */
package co.cytero.videoapp.playback.local

/**
 * Stream kind, with the content type a cast receiver is given.
 */
enum class ContentType(val code: String) {
    HLS("application/x-mpegURL"),
    DEFAULT("video/mp4")
}
