/*
 * Narrow view of a video for ad requests; only the uid, duration and compatibility answer are
 * non-null.
 */
package co.cytero.core.api.model

/**
 * What the ads code reads of a video.
 */
interface ImaVideoItem {
    val itemAdsConfig: VideoItemAdsConfig?
    val itemsUid: String
    val sourceUid: String?
    val itemsDuration: Long
    val itemsDescription: String?
    val itemsTitle: String?
    val categoryName: String?
    val itemsAdsItem: AdsItem?
    val seriesUid: String?

    fun isAdsCompatible(): Boolean
}
