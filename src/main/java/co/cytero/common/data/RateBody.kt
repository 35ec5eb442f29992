/*
 * Request body for a rating that Gson serializes as isLike 1 or 0.
 */
package co.cytero.common.data

import com.google.gson.annotations.SerializedName

class RateBody(isLike: Boolean) {
    @SerializedName("isLike")
    val mLiked: Int = if (isLike) 1 else 0

    override fun equals(other: Any?): Boolean {
        return other is RateBody && other.mLiked == mLiked
    }

    /**
     * Matches equals, which compares only mLiked.
     */
    override fun hashCode(): Int {
        return mLiked
    }
}
