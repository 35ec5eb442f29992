/*
 * Shared log tag strings, inlined at compile time as const values.
 */
package co.cytero.core.util

object CoreLogTags {
    const val SEARCH_API = "SearchApi"
    const val YOUTUBE_API = "YouTubeApi"
}
