/*
 * Keeps the caption choice and pushes its language into the most recently registered track
 * selector. getSuitableSubtitles matches that choice against HLS subtitle entries.
 */
package co.cytero.videoapp.playback.closedcaptions

import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist

/**
 * Keeps the viewer's caption choice for the app's lifetime (track id and language; no language
 * means off) and applies it to the current player's track selector.
 */
class ClosedCaptionsManager {

    private var selector: CyteroTrackSelector? = null

    var ccId: String? = null
        private set

    var ccLanguage: String? = null
        private set

    fun setSelector(selector: CyteroTrackSelector) {
        this.selector = selector
    }

    fun changeCCSettings(id: String?, language: String?) {
        ccId = id
        ccLanguage = language
        // If no selector is set yet, the choice is only stored; a CyteroTrackSelector built later
        // reads it.
        selector?.setTextLanguage(language)
    }

    /**
     * The list's own entry for the choice: the same track id, else the first of the same language;
     * null when captions are off or none fits.
     */
    fun getSuitableSubtitles(subtitles: List<HlsMasterPlaylist.HlsUrl>): HlsMasterPlaylist.HlsUrl? {
        val language = ccLanguage ?: return null
        // Example: with id "s2" and language "en", the list [s1 fr, s3 en-US] has no id match, but
        // "en-US" starts with "en", so s3 is returned.
        return subtitles.firstOrNull { it.format.id == ccId }
                ?: subtitles.firstOrNull { it.format.language?.startsWith(language) == true }
    }
}
