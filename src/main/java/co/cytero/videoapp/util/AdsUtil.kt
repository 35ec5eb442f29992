/*
 * Substitutes playback and surface details into an ad tag URL template. The caller passes the
 * template together with the item, its group and the surface connector; the method walks a fixed
 * table of placeholder-to-value lambdas and rewrites the string once for each placeholder it
 * finds.
 */
package co.cytero.videoapp.util

import co.cytero.core.api.model.ImaVideoGroup
import co.cytero.core.api.model.ImaVideoItem
import co.cytero.videoapp.ads.IAdsSurfaceConnector
import java.net.URLEncoder

/**
 * Placeholders an ad tag URL may hold, from its builder or the source's extra params.
 */
object AdsUtil {
    const val CACHE_BUSTER = "[CACHEBUSTER]"
    const val WIDTH = "[WIDTH]"
    const val HEIGHT = "[HEIGHT]"
    const val VIDEO_ID = "[VIDEO_ID]"
    const val VIDEO_TITLE = "[VIDEO_TITLE]"
    const val VIDEO_DURATION = "[VIDEO_DURATION]"
    const val CATEGORY = "[CATEGORY]"
    const val CHANNEL_CODE = "[CHANNEL_CODE]"
    const val CHANNEL_TITLE = "[CHANNEL_TITLE]"

    /**
     * Each placeholder present is replaced by its URL-encoded value (empty when unknown); the
     * duration is in whole seconds. Values are read only for the placeholders the URL holds.
     */
    @JvmStatic
    fun replacePlaceHolders(url: String, videoItem: ImaVideoItem, surfaceConnector: IAdsSurfaceConnector, videoGroup: ImaVideoGroup): String {
        // mapOf keeps insertion order, so replacements run top to bottom; encoded values turn
        // brackets into %5B and %5D, so a value can never form a later placeholder.
        val values = mapOf<String, () -> Any?>(
                CACHE_BUSTER to { System.currentTimeMillis() },
                WIDTH to { surfaceConnector.videoSurfaceWidth },
                HEIGHT to { surfaceConnector.videoSurfaceHeight },
                VIDEO_ID to { videoItem.itemsUid },
                VIDEO_TITLE to { videoItem.itemsTitle },
                VIDEO_DURATION to { videoItem.itemsDuration / 1000 },
                CATEGORY to { videoItem.categoryName },
                CHANNEL_CODE to { videoGroup.channelsCode },
                CHANNEL_TITLE to { videoGroup.channelsTitle })
        var result = url
        for ((placeholder, value) in values) {
            if (result.contains(placeholder)) {
                // replace swaps every occurrence, and URLEncoder uses form encoding, so a title "A
                // B" becomes "A+B".
                result = result.replace(placeholder, URLEncoder.encode(value()?.toString() ?: "", "UTF-8"))
            }
        }
        return result
    }
}
