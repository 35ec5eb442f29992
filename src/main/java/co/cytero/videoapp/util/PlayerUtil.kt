/*
 * Collects video formats from a track selector's current mapping and picks the one that fits a
 * requested height. getQuality gathers every format with a positive height across all renderers
 * and passes them to QualitySort. findQuality then looks for an exact height match and otherwise
 * falls back to the nearest lower height.
 */
package co.cytero.videoapp.util

import co.cytero.videoapp.playback.closedcaptions.CyteroTrackSelector

import com.google.android.exoplayer2.Format

import kotlin.jvm.JvmStatic

object PlayerUtil {

    @JvmStatic
    fun getQuality(trackSelector: CyteroTrackSelector?): List<Format>? {
        trackSelector?.currentMappedTrackInfo?.let {
            val qualities = mutableListOf<Format>()
            for (i in 0 until it.rendererCount) {
                    it.getTrackGroups(i)?.let { trackGroups ->
                        for (j in 0 until trackGroups.length) {
                            for (k in 0 until trackGroups[j].length) {
                                val format = trackGroups[j].getFormat(k)
                                // Audio and text formats carry no height, so only video formats
                                // get through.
                                if (format.height > 0) {
                                    qualities.add(format)
                                }
                            }
                        }
                    }
            }
            return QualitySort.sort(qualities)
        }

        // Null comes back when there is no selector or it has no mapped track info yet.
        return null
    }

    @JvmStatic
    fun findQuality(height: Int?, qualities: List<Format>?): Format? {
        var format = qualities?.firstOrNull { it.height == height }
        if (format != null) {
            return format
        } else {
            format = findWorseItem(height, qualities)
        }

        return format
    }

    private fun findWorseItem(height: Int?, qualities: List<Format>?): Format? {
        val sorted = qualities?.sortedByDescending { it.height }
        // With heights 1080, 720 and 480, a request for 900 gives 720. A null height is compared
        // against 0, so nothing is lower.
        val lowerFormat = sorted?.firstOrNull { it.height < height ?: 0 }
        val formatPosition = qualities?.indexOf(lowerFormat) ?: -1
        if (formatPosition != -1) {
            return qualities?.get(formatPosition)
        } else {
            // With no lower height, this falls back to the list's last item.
            return qualities?.lastOrNull()
        }
    }
}
